/*
 * Client for TCP framing over a non-blocking NIO channel, shared as a lazily created singleton.
 * initialize connects, registers the channel with a fresh selector for reads and starts a
 * SocketClientReadThread tagged with a new currentThreadId. sendMsg writes each message as a
 * 4-byte length header followed by its UTF-8 body. Connection state lives in the static
 * SocketBaseService.isSocketConnect. When a send cannot proceed, the listener gets CONNECT_FZ, or
 * FzClientService is started if there is no listener.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.Intent;

import com.jalvonex.quickwork.receiver.HeartReceiver;
import com.jalvonex.quickwork.util.NetworkUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class SocketClient
{
	private final static String TAG = SocketClient.class.getSimpleName();
	private SocketClientReadThread socketClientReadThread;

	private MessageListener messageListener;

	SocketChannel socketChannel;
	private String hostIp ;
	private int hostListenningPort ;
	private Selector selector;
	private ByteBuffer writeBuffer;

	private Context context;

	private static SocketClient client = null;

	/**
	 * Each successful initialize replaces it, and read threads holding an older id leave their
	 * loop after their next select.
	 */
	public static String currentThreadId;

	/**
	 * Creates the instance with the first context given; contexts passed on later calls are
	 * ignored.
	 */
	public static SocketClient getInstance(Context contexts)
	{
		if (client == null)
		{
			client = new SocketClient(contexts);
		}
		return client;
	}

	public SocketClient(Context context)
	{
		this.context = context;
	}

	public static boolean isSendIng = false;

	public void setMessageListener(MessageListener messageListener)
	{
		this.messageListener = messageListener;
	}

	public String getHostIp()
	{
		return hostIp;
	}

	public void setHostIp(String hostIp)
	{
		this.hostIp = hostIp;
	}

	public int getHostListenningPort()
	{
		return hostListenningPort;
	}

	public void setHostListenningPort(int hostListenningPort)
	{
		this.hostListenningPort = hostListenningPort;
	}

	/**
	 * Any failure, including a connect timeout, returns false without starting a read thread.
	 */
	public boolean initialize()
	{

		try
		{
			
			socketChannel= SocketChannel.open(new InetSocketAddress(hostIp,hostListenningPort));
			socketChannel.socket().setSoTimeout(1000*6);
			// Must come before register, since a selector accepts only non-blocking channels.
			socketChannel.configureBlocking(false);
			selector = Selector.open();
			socketChannel.register(selector,SelectionKey.OP_READ);
			socketChannel.socket().setKeepAlive(true);
		}catch (SocketTimeoutException e){
			return false;
		}catch (Exception e)
		{
			return false;
		}
		// Set before the read thread is built so that the thread's id matches the current one.
		currentThreadId = System.currentTimeMillis() + "";
		socketClientReadThread = new SocketClientReadThread(selector, messageListener,currentThreadId);
		return true;
	}
	
	
	/**
	 * Stops the read thread, then closes the channel and selector; IOException is ignored.
	 */
	public void close()
	{
		try
		{
			if (socketClientReadThread!=null)
			{
				socketClientReadThread.setStart(false);
			}
			if (socketChannel!=null)
			{
				socketChannel.close();
			}
			if (selector != null)
			{
				selector.close();
			}
		} catch (IOException e)
		{
		}
	}

	public void clearBuff(){
		
		if(writeBuffer!=null){
			writeBuffer.clear();
			writeBuffer=null;
		}
	}
	
	public static String CONNECT_AGAIN = "connect_again";
	public static String SEND_AGAIN = "sendagain@@";

	public static String CONNECT_FZ = "connectfz@@";

	/**
	 * Without a context or network it marks the link down and drops the message. If the link is
	 * down it also drops the message, after asking for a reconnect.
	 */
	public void sendMsg(String str)
	{

		long start = System.currentTimeMillis();

		if (context == null || !NetworkUtil.isNetworkAvailable(context))
		{
			SocketBaseService.isSocketConnect = false;
			return;
		}

		clearBuff();

		if (!SocketBaseService.isSocketConnect)
		{
			if (messageListener!=null)
			{
				messageListener.Message(CONNECT_FZ);
			} else
			{
				Intent in = new Intent(context, FzClientService.class);
				context.startService(in);
			}


		} else
		{
			try
			{
				// Frame: 4-byte length header followed by the UTF-8 body
				byte[] msgByte = str.getBytes("UTF-8");
				byte[] lenByte = ByteUtil.intToBytes(msgByte.length);
				byte[] byteSS = ByteUtil.byteMerger(lenByte, msgByte);

				writeBuffer = ByteBuffer.wrap(byteSS);
				// A non-blocking write may take only part of the buffer, so it loops until every
				// byte is written.
				while (writeBuffer.hasRemaining())
				{
					socketChannel.write(writeBuffer);
				}
				// Updated only after a whole frame is written.
				HeartReceiver.lastTime = System.currentTimeMillis();
			} catch (Exception e)
			{
				clearBuff();
				SocketBaseService.isSocketConnect = false;
				if (messageListener != null)
				{
					messageListener.Message(CONNECT_FZ);
				}

			} finally
			{
				clearBuff();
				long end = System.currentTimeMillis();
				// A write taking over 2 seconds is treated as a broken connection
				if (end - start > 2000)
				{
					SocketBaseService.isSocketConnect = false;
					clearBuff();
					if (messageListener != null)
					{
						messageListener.Message(CONNECT_FZ);
					}
				}
			}
		}
	}
}
