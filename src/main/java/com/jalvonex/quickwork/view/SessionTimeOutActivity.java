/*
 * Screen shown when a session times out. On create it sets up the views and starts a
 * SessionOutLoginTask to log in again. The task's listener finishes the screen on success, or on
 * failure hides the progress bar and shows the login box. The box's buttons either go to
 * LoginActivity or stop push work and exit the application. Back presses and key events do not run
 * the default activity handling.
 */
package com.jalvonex.quickwork.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.android.pushservice.PushManager;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.task.SessionOutLoginTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.LoginActivity;

/**
 * 自动登录管理类
 * 
 */
public class SessionTimeOutActivity extends ActivitySupport implements View.OnClickListener{

	private SessionOutLoginTask autologin;
	private ProgressBar progressBar;
	private View loginBox;
	private LinearLayout ll_container1;
	private LinearLayout ll_container2;
	private Button reLoginBtn;
	private Button exitBtn;
	private Button reloginButton;
	private Button exitButton;
	private SessionOutLoginTask.SessionTimeOutLinster outLinster;
	protected MainApplication mainApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_time_out);
		
		if(!this.hasInternetConnected()){
			finish();
		}
		
		mainApplication = MainApplication.getInstance();
		initView();
		initLinster();
	}

	/**
	 * On success the listener closes this screen; on failure it replaces the progress bar with the
	 * login box.
	 */
	private void initLinster() {
		outLinster = new SessionOutLoginTask.SessionTimeOutLinster(){

			@Override
			public void loginSuccess() {
				finish();
			}

			@Override
			public void loginFaill() {
				progressBar.setVisibility(View.GONE);
			
				loginBox.setVisibility(View.VISIBLE);
				
			}
			
		};
		// A task already held is cancelled before a new one is created and executed.
		if (autologin == null) {
			autologin = new SessionOutLoginTask(this, System.currentTimeMillis()-2000, true, outLinster);
			autologin.execute();
		}else{
			autologin.cancel(true);
			autologin = new SessionOutLoginTask(this, System.currentTimeMillis()-2000, true, outLinster);
			autologin.execute();
		}
		
	}

	private void initView() {
		loginBox = findViewById(R.id.login_box);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	
		reLoginBtn = (Button) findViewById(R.id.relogin_btn);
		exitBtn = (Button) findViewById(R.id.exit_btn);
		reLoginBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
	}

	/**
	 * Left empty, so back does not leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the activity's default key handling is skipped.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Cancels the login task, if there is one, and drops the reference before destroy.
		if (autologin != null)
			autologin.cancel(true);
		
		autologin = null;
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.relogin_btn:
			mainApplication.outCurrentClearNotiAndService();
			
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP removes the activities above an existing LoginActivity in the task instead
			// of stacking another one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.exit_btn:
			// Exit stops push service work, has the application clear notifications and services,
			// and then exits.
			PushManager.stopWork(this.getApplicationContext());
			mainApplication.outCurrentClearNotiAndService();
			mainApplication.exit();
			break;
		default:
			break;
		}
	}

}
