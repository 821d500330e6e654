/*
 * Loads a native library when the class is first initialized and exposes a native init that takes
 * a callback file path and a cache directory. Callers reach it through one lazily created
 * instance.
 */
package com.h3c.avoidUninstall;

import android.util.Log;

public class QuickWorkAvoidUninstall {
	private static final String libSoName="hello-jni";
	 private static final String TAG =
	            "QuickWorkAvoidUninstall";
	 private static QuickWorkAvoidUninstall instance;
	 public static QuickWorkAvoidUninstall getInstance(){
		 if(instance==null){
			 instance = new QuickWorkAvoidUninstall();
		 }
		 return instance;
	 }
	 private int mObserverProcessPid =-1;
	static{
		 try {
			 Log.d(TAG, "load lib --> uninstalled_observer");
			 // A load failure is only logged, so the class still initializes, and a later call to
			 // init would then fail.
			 System.loadLibrary(libSoName);
	        } catch (UnsatisfiedLinkError ulink){
	        	Log.i("HVnative====",
	                    "Can not load library");
	        	ulink.printStackTrace();
	            
	        }
	 }

	public native int init(String callBackFilePath, String cacheDir);

}
