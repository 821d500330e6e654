/*
 * Keeps one shared client that connects a socket channel to a set host and port, switches it to
 * non-blocking mode and registers it with a selector for reads, then starts a FzClientReadThread
 * on that selector. The host, port and listener must be set before initialize, because it reads
 * them and hands the listener to the new reader. Each initialize stamps a fresh currentThreadId,
 * so older reader threads leave their loop on their next pass. sendMsg writes length-prefixed
 * UTF-8 frames, and a failed send tells the listener CONNECT_AGAIN after 30 seconds; close stops
 * the reader and closes the channel and selector.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;

import com.jalvonex.quickwork.util.NetworkUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

public class FzClient {
	private static final String TAG = "FzClient";
	private static FzClient client = null;
	public static String currentThreadId;
	public static String CONNECT_AGAIN = "connect_again";
	public static String CONNECT_FZ="connectfz@@";
	public static String SEND_FAIL="send_fail_@@";
	
	/**
	 * Lazy and unsynchronized; only the context from the first call is kept.
	 */
	public static FzClient getInstance(Context context) {
		if (client == null)
			client = new FzClient(context);
		return client;
	}
	private String hostIp;
	private Context context;
	
	private int hostListenningPort;
	private MessageListener messageListener;
	private FzClientReadThread fzClientReadThread;// 用作读取服务端传过来的数据
	SocketChannel fzSocketChannel;
	private Selector selector;
	private Timer timer=new Timer();
	public FzClient(Context context){
		this.context = context;
	}
	/**
	 * 设置接收服务端消息的监听器
	 * @param messageListener
	 */
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}
	
	public String getHostIp() {
		return hostIp;
	}
	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}
	
	public int getHostListenningPort() {
		return hostListenningPort;
	}
	public void setHostListenningPort(int hostListenningPort) {
		this.hostListenningPort = hostListenningPort;
	}
	/**
	 * 初始化客户端socket链接
	 */
	public boolean initialize() {
		boolean success = true;  
		try {
			fzSocketChannel = SocketChannel.open(new InetSocketAddress(hostIp, hostListenningPort));
			while(fzSocketChannel ==null){
				fzSocketChannel = SocketChannel.open(new InetSocketAddress(hostIp, hostListenningPort));
			}
			//设置阻塞 超时 时间 5秒
			fzSocketChannel.socket().setSoTimeout(5000); 
			fzSocketChannel.configureBlocking(false);
			
			// 用作读取服务端传过来的数据 
            selector = Selector.open(); 
            fzSocketChannel.register(selector, SelectionKey.OP_READ); 
            
		} catch (SocketTimeoutException e) {
			// Any failure returns false before a reader thread is created, so nothing reads this
			// channel.
			return false;
		}catch (Exception e) {
			return false;
		}
		// The reader compares this stamp with currentThreadId on every loop, so a reader from an
		// earlier initialize stops.
		String threadId=System.currentTimeMillis()+"";
		currentThreadId=threadId;
		fzClientReadThread = new FzClientReadThread(selector,messageListener,threadId);
		return success;
	}
	/**
	 * 关闭客户端的相关Socket 通信Channel
	 */
	public void close() {
		try {	
			if(fzClientReadThread!=null){
				// Only clears the flag; the reader notices it after its current select returns.
				fzClientReadThread.setStart(false);
			}
			if(fzSocketChannel!=null){
				fzSocketChannel.close();
			}
			if (selector != null) {
				selector.close();
			}
		} catch (IOException ex) {
		}
	}

	private ByteBuffer writeBuffer;// 用作向服务端写入数据 

		/**
	 * 清除buff
	 */
	public void clearBuff(){
		if(writeBuffer != null){
			writeBuffer.clear();
			writeBuffer = null;
		}
	}
	/**
	 * 发送信息
	 * 
	 * @param message
	 */
	public void sendMsg(String message) {
		clearBuff();
		// Without a network the message is dropped, and no retry is scheduled.
		if(!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		try {
			byte[] msgByte=message.getBytes("UTF-8");
			// 前四个字节写入长度，保证服务器端 正确接收
			byte[] lenByte=ByteUtil.intToBytes(msgByte.length);
			byte[] byteSS =ByteUtil.byteMerger(lenByte, msgByte);
			// When the channel is not connected, the frame is silently not sent.
			if(fzSocketChannel.isConnected()){
				writeBuffer = ByteBuffer.wrap(byteSS);
				// A non-blocking write may take only part of the buffer, so it repeats until every
				// byte is written.
				while (writeBuffer.hasRemaining()) {
					fzSocketChannel.write(writeBuffer);
				}
			}
		} catch (Exception e) {
			clearBuff();
			if(messageListener!=null){
				// The CONNECT_AGAIN notice fires once, 30000 ms later, and the task then cancels
				// itself.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						messageListener.Message(CONNECT_AGAIN);
						{
							cancel();
						}
					}
				}, 30000);
			}	
		}finally{
			clearBuff();
		}
	}
	
}
