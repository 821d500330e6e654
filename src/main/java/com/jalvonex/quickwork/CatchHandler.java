/*
 * Installs itself as the default handler for uncaught exceptions. When a thread dies, it saves and
 * logs the throwable, shows a custom centered toast from a new looper thread, waits four seconds,
 * then exits the application and kills the process. init must run before any crash, because it
 * stores the application and the context that the handler uses later. The single instance is
 * created eagerly in a static field.
 */
package com.jalvonex.quickwork;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalvonex.quickwork.util.LogUtil;

/**
 * 全局捕获异常。 
 * 
 */
public class CatchHandler implements Thread.UncaughtExceptionHandler {
	// 系统默认的UncaughtException处理类
		private Thread.UncaughtExceptionHandler mDefaultHandler;
		// CatchHandler实例
		private static CatchHandler mCatchHandler = new CatchHandler();
		private Context mContext;

		/** 保证只有一个CatchHandler实例 */
		private CatchHandler() {

		}

		/** 获取CatchHandler实例 ,单例模式 */
		public static CatchHandler getInstance() {
			return mCatchHandler;
		}
		private MainApplication application;
		/** 
		 * 当UncaughtException发生时会转入该函数来处理 
		 */  
		public void uncaughtException(Thread thread, java.lang.Throwable ex) {  
		        try {  
		            //保存日志
		        	LogUtil.saveLog("BUG反馈_",ex);
		        	LogUtil.e("CatchHandler", "Exception", ex);
		        	handleException(ex);
		        	
		            // The sleep gives the toast thread time to show before the process is killed;
		            // an interrupt simply ends the wait early.
		            Thread.sleep(4000);  
		        } catch (InterruptedException e2) {  
		        }  
		      //退出整个应用
		        application.exit();
		        android.os.Process.killProcess(android.os.Process.myPid());
			    System.exit(1);	
		}  
		
		
		/** 
		 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成. 
		 *  
		 * @param ex 
		 * @return true:如果处理了该异常信息;否则返回false. 
		 */  
		private boolean handleException(Throwable ex) {  
		    if (ex == null) {  
		        return false;  
		    }  
		    // 使用Toast来显示异常信息  
		    new Thread() {  
		        @Override  
		        public void run() {  
		            // A Toast needs a thread with a Looper, so this thread prepares one and then
		            // loops, which lets the toast appear while the crashed thread sleeps.
		            Looper.prepare();  
		           LayoutInflater inflater = LayoutInflater.from(mContext);
		           View view1 = inflater.inflate(R.layout.view_bengkui, null); 
		           Toast help_toast1 = new Toast(mContext);              // 自定义提示框
		           help_toast1.setGravity(Gravity.CENTER, 0, 0);
		 		   help_toast1.setDuration(Toast.LENGTH_LONG);
		 		   help_toast1.setView(view1);
		 		   help_toast1.show();
		            Looper.loop();  
		        }  
		  
		    }.start();  
		  
		    return true;  
		} 
		
		/**
		 * 初始化。 
		 * 把当前对象设置成Android应用框架中默认的未捕捉异常处理器。 
		 * @param mainApplication
		 */
		public void init(MainApplication mainApplication) {
			application=mainApplication;
			mContext = mainApplication.getApplicationContext();
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		
}
