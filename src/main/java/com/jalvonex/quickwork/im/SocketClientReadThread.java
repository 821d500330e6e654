package com.jalvonex.quickwork.im;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * Starts its own thread in the constructor. It reassembles length-prefixed frames from the
 * selector and hands each body to the listener.
 */
public class SocketClientReadThread implements Runnable
{
	private MessageListener messageListener;
	private Selector selector;
	private boolean isStart = true;
	private String threadId;
	
	private byte[] tempByte = new byte[0];
	private byte[] headByte = new byte[4];
	
	public SocketClientReadThread(Selector selector,MessageListener messageListener, String threadid)
	{
		this.selector = selector;
		this.messageListener = messageListener;
		this.threadId = threadid;
		new Thread(this).start();
	}

	/**
	 * isStart is checked only at the top of the loop, so the thread stops once the current
	 * select() returns.
	 */
	public void setStart(boolean isStart)
	{
		this.isStart = isStart;
		synchronized (this)
		{
			this.notify();
		}
	}

	@Override
	public void run()
	{
		try {
			// The loop also ends when select() returns 0, or when a newer connection has replaced
			// SocketClient.currentThreadId.
			while (isStart && selector.isOpen() && selector.select() >0 && threadId.equals(SocketClient.currentThreadId)){
				for(SelectionKey sk : selector.selectedKeys()){
					if(sk.isReadable()){
						try { 
							SocketChannel sc = (SocketChannel)sk.channel();
							// Each read takes at most 1024 bytes. Longer frames build up in
							// tempByte across reads.
							ByteBuffer buffer = ByteBuffer.allocate(1024);		
							if(sc.read(buffer) < 0){
								// The peer closed the connection: stop this thread and ask for a new
								// relay exchange (CONNECT_FZ is what FzClientService reconnects on).
								isStart = false;
								sc.close();
								this.messageListener.Message(FzClient.CONNECT_FZ);
							}
							buffer.flip();
							if(buffer.remaining()>0){	
								Charset charset = Charset.forName("UTF-8");
								byte[] ALLByte = new byte[buffer.remaining()];
								System.arraycopy(buffer.array(), 0, ALLByte, 0, buffer.remaining());
								// Prepend bytes left over from the previous read
								byte[] effectByte;
								if(tempByte!=null && tempByte.length>0){
									effectByte = ByteUtil.byteMerger(tempByte, ALLByte);
								}
								else{
									effectByte = ByteUtil.byteMerger(new byte[0], ALLByte);
								}
								// Four bytes or fewer cannot hold a header and a body, so they are
								// kept for the next read.
								if(effectByte.length<=4){
									tempByte = effectByte;
									selector.selectedKeys().remove(sk);
									break;
								}else{
									// Each frame is a 4-byte length header followed by the body
									byte[] temp=null;
									while(effectByte.length>4){
										tempByte = null;
										int bodyLen=0;
										System.arraycopy(effectByte, 0, headByte, 0, 4);
										// Example: a header giving 10 with 15 bytes in hand yields
										// one 10-byte body, and 1 byte is carried over.
										bodyLen = ByteUtil.bytesToInt(headByte, 0);
										if(bodyLen<0)
										{
											// This is caught by the handler below, which drops the
											// buffered bytes. It does not reach the outer
											// CONNECT_FZ path.
											throw new IOException("invalid frame length: " + bodyLen);
										}
										// For an incomplete body, the header is kept too, so the
										// frame is parsed again once more bytes arrive.
										if(effectByte.length-4<bodyLen)
										{
											break;
										}
										byte[] bodyBytes = new byte[bodyLen];
										System.arraycopy(effectByte, 4,bodyBytes, 0, bodyLen);
										String bodyStr = new String(bodyBytes,"UTF-8");


										messageListener.Message(bodyStr);
										temp = new byte[effectByte.length-4-bodyLen];
										System.arraycopy(effectByte, 4+bodyLen,temp, 0, temp.length);
										effectByte = temp;
									}
									tempByte = effectByte;
								}
								sk.interestOps(SelectionKey.OP_READ); 
							}
						} catch (Exception e) {
							// After any error, the buffered bytes are dropped, so the next read
							// starts a new frame.
							tempByte = new byte[0];
						}					
					}
					try{
						// Keys stay in the selected set until removed, so each handled key is
						// removed before the next select().
						selector.selectedKeys().remove(sk);
					}catch(Exception e){
					}
				}
			}
		} 
		catch (IOException e) {
			// Only an IOException from the selector loop itself reaches here and reports
			// CONNECT_FZ.
			this.messageListener.Message(FzClient.CONNECT_FZ);
		}
	}	
}
