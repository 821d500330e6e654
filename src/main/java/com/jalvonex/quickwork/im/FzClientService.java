/*
 * Android service that switches between two socket connections and keeps heartbeats going. On
 * start it calls initConnectFz1 with a ConnectAgainTask and the handler. Handler message 1 carries
 * either CONNECT_AGAIN, which closes FzClient and reconnects it, or a longer reply holding an IP
 * and port, which closes FzClient and connects SocketClient there. Message 2 carries text from the
 * socket: CONNECT_FZ falls back to FzClient, anything else goes to MsgReceiveUtil. Message 3 sends
 * a heartbeat only for the current connection and the logged-in user; onDestroy cancels pending
 * work and closes all sockets.
 */
package com.jalvonex.quickwork.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.util.NetworkUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.Map;
import java.util.TimerTask;

/**
 * IM 服务  监听服务
 * 1：心跳：客户端与服务器建立长连接后，启动定时器发送心跳信息
 * 2：接收信息：从服务器接收IM信息
 */
@SuppressLint("NewApi")
public class FzClientService extends SocketBaseService {
	private static final String TAG = "FzClientService";
	private Context context=this;
	private MainApplication application;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate(); 
		this.application=MainApplication.getInstance();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//连接FZ
		initConnectFz1(new ConnectAgainTask(),handler);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Dropping queued message 1 stops a reconnect from running after the service is gone.
		handler.removeMessages(1);  
		isTaskIng=false;
		if(handler!=null){
			handler.removeMessages(1);  
		}
		if(hearTask!=null){
			hearTask.cancel();
			hearTask=null;
		}
		closeAllSocket();
		isSocketConnect=false;
		super.onDestroy();
	}
 
	/**
	 * The no-argument Handler binds to the creating thread's looper, so socket callbacks posted
	 * here run on the service's thread.
	 */
	public Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 重新链接  需要建立 心跳
				  String msjson =msg.getData().getString("msg");
				  if(StringUtil.notEmpty(msjson)){
					 if(msjson.equals(FzClient.CONNECT_AGAIN)){
						 if(NetworkUtil.isNetworkAvailable(context)){
				    		   //关闭FZ连接后重连
				    		fzClient.clearBuff();
				    		fzClient.close();
				    		reFzConnectThread(new ConnectAgainTask());
				    	  }
					 }else{
						 // Only text longer than 12 characters is parsed as an address; shorter
						 // text is ignored.
						 if(msjson.length()>12){
							  //关闭FZ连接  连接EC
				    		  closeFzConnect();
				    		  Map map=MsgApendUtil.getIpAndSocket(msjson);
				    		  if(handler!=null){
									// Drops any queued reconnect so it cannot reopen FzClient
									// while SocketClient connects.
									handler.removeMessages(1);  
							  }
							  connectSocket((String) map.get("ip"), (Integer)map.get("port"));
						   }
					  }
				  }
				break;
			case 2:
				// 通过长连接接收到消息
				String tempJson =msg.getData().getString("msg");
				if(StringUtil.notEmpty(tempJson)){
					// CONNECT_FZ is what handleFail posts when the SocketClient connection fails,
					// so this falls back to FzClient.
					if(tempJson.equals(FzClient.CONNECT_FZ)){
						
						if(NetworkUtil.isNetworkAvailable(context)){
				    		   //关闭FZ连接后重连
				    		fzClient.clearBuff();
				    		fzClient.close();
				    		reFzConnectThread(new ConnectAgainTask());
				    	  }
					}else{
					  MsgReceiveUtil.receive(tempJson, context,"0","1");  //EC数据   1
					}
				}	
				break;
			case 3:
				String threadId=msg.getData().getString("threadId");
				String uid = msg.getData().getString("userId");
				// Heartbeat ticks from an earlier connection carry an old thread id and are
				// skipped, as are ticks for a different user.
				if(msgCurrentThreadId!=null&&msgCurrentThreadId.equals(threadId)){
					if(application.getUser_2()!=null &&uid!=null &&application.getUser_2().getUserId().equals(uid)){
						MsgSendUtil.getInstance(context).getHeart(uid,NetworkUtil.getNetType(context)+"", versionCode);
					}
				}
			break;
		  default:
			break;
		 }
	 }
	
   };
	/**
	 * 连接FZ 后  初始化 连接EC的代码
	 */
    private void connectSocket(String ip,int port){
    	// Stops the previous heartbeat before a new connection starts its own.
    	if(hearTask!=null){
    		hearTask.cancel();
    		hearTask=null;
    	}
		initSocket(ip, port);
		String threadId=System.currentTimeMillis()+"";
		// Stamps the connection; heartbeat messages carrying another stamp are ignored.
		msgCurrentThreadId=threadId;
		connetSocket(ip, port,threadId,new CallBackConectSocket() {
			@Override
			public void handleSuccess() {
				//建立成功 发送心跳
				 setUpTime(msgCurrentThreadId,user.getUserId(),handler);  
				 //并启动定时器 进行心跳包发送和接收相关处理
				 startAlarmTime(context, msgCurrentThreadId,user.getUserId());
			}
			
			@Override
			public void handleFail() {
				// Clearing the stamp makes any heartbeat still queued for this connection do
				// nothing.
				msgCurrentThreadId=null;
				isSocketConnect=false;
				if(hearTask!=null){
		    		hearTask.cancel();
		    	}
				// 连接EC失败
				Message  message =handler.obtainMessage();
				message.what=2;
				message.getData().putString("msg", FzClient.CONNECT_FZ);
				handler.sendMessage(message);
			}
		});
    }
    
    
	/**
	 * 初始化Socket 客户端
	 */
    protected void initSocket(String ip,int port){
    	socketclient = SocketClient.getInstance(context);
    	socketclient.clearBuff();
    	socketclient.setHostIp(ip);
    	socketclient.setHostListenningPort(port);
    	// Reposts each message from the socket reader thread as message 2, so handling runs on the
    	// handler's thread.
    	socketclient.setMessageListener(new MessageListener() {
			@Override
			public void Message(String msgJson) {
				// 通过长连接接收到消息
				Message  message =handler.obtainMessage();
				message.what=2;
				message.getData().putString("msg", msgJson);
				handler.sendMessage(message);
			}
		});
    }
   
   /**
    * Posts a single CONNECT_AGAIN after removing queued ones, so at most one reconnect is pending,
    * then cancels itself.
    */
   class ConnectAgainTask extends TimerTask{
		  @Override
			public void run() {
				// 通知重新连接
				isTaskIng=false;
				handler.removeMessages(1);  
				Message message =handler.obtainMessage();
				message.what=1;
				message.getData().putString("msg", FzClient.CONNECT_AGAIN);
				handler.sendMessage(message);
				cancel();
			}
		  
	  };
	  
	  interface CallBackConectSocket
		{
			public void handleSuccess();
			public void handleFail();
		}
	  
}
