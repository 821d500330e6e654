/*
 * Splash screen that saves screen and status bar sizes, configures StatService, then checks
 * storage and network before starting a version check. goToLogin runs when the check says to
 * continue or when the update screen returns. It opens the guide on first launch, or otherwise
 * starts auto-login with the recorded start time. The guide path waits so the splash stays for at
 * least two seconds.
 */
package com.jalvonex.quickwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.task.AutoLoginTask;
import com.jalvonex.quickwork.task.CheckVersionTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.VersionUpdateActivity;
import com.jalvonex.quickwork.util.BackUtil;

/**
 * 欢迎启动页面
 * 
 */
public class WelcomeActivity extends ActivitySupport {

	public final static String TAG = "WelcomeActivity";
	private AutoLoginTask autoLoginTask;
	private boolean isFirstlogin;
	private SharedPreferences sp;
	private long starttime;
	private CheckVersionTask checkVersionTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		// 把手机屏幕高宽存储起来
		sp = getSharedPreferences("device_info", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("screen_height", getPhoneHeight());
		edit.putInt("screen_width", getPhoneWith());
		edit.putInt("status_height", getStatusHight());
		// commit writes synchronously, so the sizes are stored before the steps below run.
		edit.commit();

		starttime = System.currentTimeMillis();

		// 百度统计
		StatService.setSessionTimeOut(30);
		// 发送策略，间隔时间
		StatService.setLogSenderDelayed(5);
		StatService.setDebugOn(false);

		// 检查可用手机存储空间
		if (checkStoragePathAndSetBaseApp()) {

			// This must run before the version check, because goToLogin reads isFirstlogin.
			initdata();

			// 网络未连接,弹出对话框提示
			if (!validateInternet())
				return;

			checkVersionTask = new CheckVersionTask(this, 0,
					new CheckVersionTask.CheckVersionListener() {

						@Override
						public void toGuidOrAutoLoginHandle() {
							goToLogin();

						}

						@Override
						public void updateNewVersion(VersonBean bean) {
							// The update screen starts only if it is not already running, and its
							// result comes back to onActivityResult under UpdateReqCode.
							boolean runResult = BackUtil.isActivityRunning(
									WelcomeActivity.this,
									VersionUpdateActivity.class.getName());
							if(!runResult)
							{
								Intent in = new Intent(WelcomeActivity.this,
										VersionUpdateActivity.class);
								in.putExtra("bean", bean);
								startActivityForResult(in, UpdateReqCode);
							}
						}
					});
			checkVersionTask.execute();
		}
	}

	private void goToLogin() {
		if (isFirstlogin) {
			toGuide();// 跳转到引导页
		} else {
			autoLoginTask = new AutoLoginTask(WelcomeActivity.this, starttime,
					false);
			autoLoginTask.execute();
		}
	}

	/**
	 * Request code 2014 ties the update screen's result to onActivityResult, where any result code
	 * continues to login.
	 */
	private int UpdateReqCode = 2014;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UpdateReqCode) {

			goToLogin();
		}

	}

	/** 初始化杂项数据 */
	private void initdata() {
		// 判断是否第一次登陆
		isFirstlogin = spUtil.getisFirst();
		MainApplication.getInstance().setPhoneInfo(getPhoneInfo());
	}

	/** 跳转到引导页 */
	private void toGuide() {
		
		long currenttime = System.currentTimeMillis();
		// Sleeps out the rest of two seconds on the calling thread: after 500 ms it sleeps 1500
		// ms, and after two seconds or more it does not wait.
		if (currenttime - starttime < 2000) {
			try {
				Thread.sleep(2000 - (currenttime - starttime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, GuideViewActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the version check if one was started, even when it has not finished.
		if(checkVersionTask != null)
		checkVersionTask.cancel(true);
	}
	
	
}
