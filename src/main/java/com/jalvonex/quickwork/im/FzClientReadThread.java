/*
 * Reads length-prefixed frames on its own thread, started by the constructor, and hands each
 * decoded UTF-8 payload to the listener. Bytes from each read are added to a buffer kept across
 * reads, so a frame split over several reads is delivered once it is whole. The loop ends when the
 * flag is cleared, the selector closes, select returns 0, or FzClient.currentThreadId moves to a
 * newer connection. End of stream, a bad length or a failed delivery sends CONNECT_AGAIN to the
 * listener and ends the thread.
 */
package com.jalvonex.quickwork.im;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;

public class FzClientReadThread implements Runnable{
	private Selector selector;
	private boolean isStart=true;
	private MessageListener messageListener;
	private String threadId;
	/**
	 * Sized for one largest frame: 4 length bytes plus 1024 payload bytes.
	 */
	private ByteBuffer pending = ByteBuffer.allocate(1024 + 4);
	public FzClientReadThread(Selector selector,MessageListener messageListener,String threadid) {
		this.selector=selector;
		this.messageListener=messageListener;
		this.threadId=threadid;
		new Thread(this).start();
	}
	
	public void setStart(boolean isStart){
    	this.isStart=isStart;
    	// The run loop does not wait on this monitor; the cleared flag takes effect at the next
    	// loop check.
    	synchronized (this) {
			this.notify();
		}
    }
	
	public void run() {
		try {
			while (isStart&&selector.isOpen()&&selector.select() > 0&&threadId.equals(FzClient.currentThreadId)){ 
				@SuppressWarnings("rawtypes")
				Iterator it = selector.selectedKeys().iterator(); 
				while (it.hasNext()) { 
					SelectionKey sk = (SelectionKey) it.next();
					boolean readable;
					try {
						readable = sk.isReadable();
					} catch (Exception e) {
						continue;
					}
					boolean k=false;
			        if (readable) {               
			            SocketChannel sc = (SocketChannel) sk.channel(); 
			            // Each read appends to the bytes kept from earlier reads; every complete frame
			            // (4 length bytes then the payload) is delivered and the rest is kept.
			            ByteBuffer buffer = pending; 
			            // A return of -1 means the server closed the stream, which leads to
			            // CONNECT_AGAIN.
			            if(sc.read(buffer)<0){
			                throw new java.io.EOFException();
			            }
			            buffer.flip(); 
			            Charset.forName("UTF-8"); 
			            // Needs at least the four length bytes; k turns true only when a delivery
			            // fails.
			            while(!k&&buffer.remaining()>=4){
			            int start=buffer.position();
			            byte[] ALLByte= buffer.array();
			            if(ALLByte==null||ALLByte.length<=4){
			                return ;
			            }
			            // 总长度  前四个字节 为 长度值
			            byte[] lenthbyte=new byte[4];
			            for (int i = 0; i < 4; i++) {
				            lenthbyte[i]=ALLByte[start+i];
			            }
			            int lengthSrc =ByteUtil.bytesToInt(lenthbyte,0);
			            // A length outside 1..1024 ends the whole thread and requests a reconnect.
			            if(lengthSrc>1024||lengthSrc<=0){
			                throw new java.io.IOException("frame length " + lengthSrc);
			            }else{
			                // An incomplete frame stays buffered; for example length 10 with 8
			                // bytes left needs 14, so the loop waits for the next read.
			                if(buffer.remaining()<4+lengthSrc){
			                    break;
			                }
			                // Moves past the whole frame before delivery, so the next pass starts
			                // at the following frame.
			                buffer.position(start+4+lengthSrc);
			                if(lengthSrc>0){
			                	try {
			                		byte[] resultBytes = new byte[lengthSrc];
					                // Copies lengthSrc bytes starting after the prefix; e.g.
					                // length 10 takes bytes 4..13 of the frame.
					                System.arraycopy(ALLByte, start+4, resultBytes, 0, lengthSrc);
					                String	srt2 =new String(resultBytes, "UTF-8");
						            messageListener.Message(srt2);
						            sk.interestOps(SelectionKey.OP_READ);
						            k=false;
			                	} catch (Exception e) {
			                		// 处理失败则取消该通道的注册
			                		k=true;
			                	}
			                }
			            }
			            }
			            // Shifts any unread partial frame to the front so the next read appends
			            // after it.
			            buffer.compact();
			        }
					// A failed delivery cancels the key and throws, ending the thread with
					// CONNECT_AGAIN.
					if(k){
						sk.cancel();
						k=false;
						throw new java.io.IOException("frame not handled");
					}
					try {
						// Removed from the selected set so the next select reports the key again
						// only when it is newly readable.
						selector.selectedKeys().remove(sk);
					} catch (Exception e2) {
					}
				}
			}
		} catch (Exception e) {
			messageListener.Message(FzClient.CONNECT_AGAIN);
		}
	}
	
	
	
	
}
