/*
 * Declares what the app's activities share: access to the application object and the loading
 * dialog, toasts, package, screen and device info, network, GPS and SD-card checks, session
 * validation of JSON replies, clearing a notification and starting or stopping a service.
 */
package com.jalvonex.quickwork.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.view.LodingDialog;

/**
 * FindPwdActivity2 runs validateSession on the raw reply before parsing it, and both recovery
 * screens check hasInternetConnected before each request.
 */
public interface IActivitySupport {

	/**
	 * 返回MainApplication
	 */
	public MainApplication getMainApplication();

	/**
	 * 获取进度条
	 */
	public LodingDialog getProgressDialog();

	/**
	 * 显示消息提示框
	 * 
	 * @param msg
	 */
	public void showToast(String msg);

	/**
	 * 设置并显示消息提示框
	 * 
	 * @param message
	 * @param show_time
	 */
	public void showToast(String message, int show_time);

	/**
	 * 获取PackageInfo
	 * 
	 * @param context
	 */
	public PackageInfo getPackageInfo(Context context);

	/**
	 * 验证网络连接
	 */
	public boolean validateInternet();

	/**
	 * 判断session是否有效
	 */
	public boolean validateSession(String jsondata);

	/**
	 * 获取手机屏幕宽度
	 */
	public int getPhoneWith();

	/**
	 * 获取手机唯一标识
	 */
	public String getPhoneInfo();

	/**
	 * 获取apk版本号
	 */
	public String getApkVersion();

	/**
	 * 检查是否能连接网络
	 */
	public boolean hasInternetConnected();

	public AlertDialog showAlertDialog(View view);

	public boolean hasLocationGPS();

	public boolean hasLocationNetWork();

	public void showEorrorOnEditText(EditText editText);

	public boolean checkSDCard();

	public boolean checkStoragePathAndSetBaseApp();

	/**
	 * 
	 * 清除状态栏中指定的通知
	 * 
	 * @param notiQid
	 */
	public void clearNotifyWithNotiQid(String notiQid);

	public void startService();

	public void stopService();

}
