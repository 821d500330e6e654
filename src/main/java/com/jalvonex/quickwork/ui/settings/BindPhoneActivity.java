/*
 * Binds a phone number to the current account in two network steps. "Get code" checks the number
 * and locks the phone field. It then runs MyTask, which starts a 60-second countdown on bttimer
 * and posts the number to the code-sending endpoint. "Commit" checks the number and code and
 * proceeds only once nextclickable is set. CheckVarrify then posts the code, and on status "1-001"
 * it stores the number as the current user's mobile in the local store. Both tasks return the body
 * only for HTTP 200, and null shows a network error.
 */
package com.jalvonex.quickwork.ui.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BindPhoneActivity extends ActivitySupport implements View.OnFocusChangeListener, View.OnClickListener {
	public static final String TAG="BindPhoneActivity";	
	@ViewInject(R.id.et_phone_num)
	private EditText et_phone_num;
	@ViewInject(R.id.et_getcheck_num)
	private EditText et_getcheck_num;
	@ViewInject(R.id.bt_get_checknum)
	private Button bt_get_checknum;
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	@ViewInject(R.id.bttimer)
	private Button bttimer;

	/**
	 * Obtained from getProgressDialog; shown in onClick before CheckVarrify runs and dismissed by
	 * CheckVarrify.onPostExecute.
	 */
	private LodingDialog lodingDialog;
	private UserConfigManager userConfigManager;
	/**
	 * Set true by MyTask's background step when a code is first requested. Nothing in this class
	 * resets it, so commit stays enabled for the rest of the activity's life.
	 */
	private boolean nextclickable;
	private Timer timer;
	private MyTimerTask mytimertask;
	/**
	 * Countdown start in whole seconds, shared by MyTask (which sets it) and MyTimerTask (which
	 * reads it).
	 */
	private long starttime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_bind_phone);
		ViewUtils.inject(this);
		lodingDialog=getProgressDialog();
		userConfigManager=UserConfigManager.getInstance(this);
		initview();
	}

	private void initview() {
		header_tv_title.setText("绑定手机");
		// HideReturnsTransformationMethod shows the code as plain text rather than masked.
		et_getcheck_num.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		et_phone_num.setOnFocusChangeListener(this);
		et_getcheck_num.setOnFocusChangeListener(this);
		bt_get_checknum.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		header_tv_back.setOnClickListener(this);
		ll_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				// Hides the keyboard for both fields, since either may own it; returning false
				// leaves the touch unconsumed.
				imm.hideSoftInputFromWindow(et_getcheck_num.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_phone_num.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cast holds because only the two EditTexts register this listener.
		EditText textView = (EditText) v;
		if (hasFocus) {
			String hint = textView.getHint().toString();
			// The hint is stashed in the tag on focus and restored from it on blur. Blur reads the
			// tag, so it relies on an earlier focus having set it, and getHint() must be non-null.
			textView.setTag(hint);
			textView.setHint("");
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(textView, 0);
		} else {
			String hint = textView.getTag().toString();
			textView.setHint(hint);
		}
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.bt_get_checknum:
			// trim removes only outer spaces, so "138 0000 0000" still has length 13 and is
			// rejected; exactly 11 characters are required.
			if (et_phone_num.getText().toString().trim().length() != 11) {
				CustomToast.showToast(this,R.string.tellphone,0);
				et_phone_num.requestFocus();
				return;
			}
			if(hasInternetConnected()){
				// Locking the field keeps the number that gets the code the same as the one later
				// saved as mobile; nothing in this class unlocks it.
				et_phone_num.setFocusable(false);
				et_phone_num.setEnabled(false);
				new MyTask().execute();
			}
			break;
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.btn_commit:
			if (et_phone_num.getText().toString().trim().length() != 11) {
				CustomToast.showToast(this,R.string.tellphone,0);
				et_phone_num.requestFocus();
				return;
			}
			if (StringUtil.isEmpty(et_getcheck_num.getText().toString().trim())) {
				CustomToast.showToast(this,R.string.yanzhegnma_empty,0);
				et_getcheck_num.requestFocus();
				return;
			}
			// Before any code has been requested, nextclickable is false and commit does nothing,
			// with no toast.
			if (nextclickable) {
				if( !StringUtil.isEmpty(et_getcheck_num.getText().toString().trim()) ){
						if(hasInternetConnected()){
							// Non-cancelable so the dialog can't be dismissed while the check is
							// in flight.
							lodingDialog.setCancelable(false);
							lodingDialog.show();
							new CheckVarrify().execute();
						}
				}else{
					CustomToast.showToast(this,R.string.yanzhegnma_empty,0);
				}
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	class CheckVarrify extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> postParams = new HashMap<String, String>();
			// Only the code is sent; the phone number is used solely for the local update
			// afterwards.
			postParams.put("code", et_getcheck_num.getText().toString().trim());
			HttpResponse response = HttpUtils.getInstance().sendHttpPost("https://user.sample-host.example/Account/BingPhones", postParams, false);
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					try {
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG, "Exception", e);
						LogUtil.saveLog("BUG反馈_", e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			lodingDialog.dismiss();
			if (result != null) {
				if(validateSession(result)){
					try {
						JSONObject jsonObject=new JSONObject(result);
						String status=jsonObject.getString("status");
						if("1-001".equals(status)){
							// Looks up the current user to get the key; appending "" turns the
							// userId into the String that updateByField takes.
							User user=UserConfigManager.getInstance(BindPhoneActivity.this).queryByisCurrent();
							userConfigManager.updateByField("userId=?", user.getUserId()+"", "mobile", et_phone_num.getText().toString().trim());
							CustomToast.showToast(BindPhoneActivity.this,R.string.bangding_sucess, 0);
							finish();
						}else{
							CustomToast.showToast(BindPhoneActivity.this,R.string.bangding_error, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.showToast(BindPhoneActivity.this,R.string.bangding_error, 0);
					}
				}
			} else {
				CustomToast.showToast(BindPhoneActivity.this, R.string.server_net_error, 0);
			}
		}
	}
	
	class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the countdown starts even if the
			// request then fails.
			starttime = System.currentTimeMillis() / 1000;
			bt_get_checknum.setVisibility(View.GONE);
			bttimer.setVisibility(View.VISIBLE);
			timer = new Timer();
			mytimertask = new MyTimerTask();
			// First tick at once, then every 1000 ms.
			timer.schedule(mytimertask, 0, 1000);
		}
		@Override
		protected String doInBackground(String... params) {
			// Set on the background thread before the request is sent, so it doesn't depend on the
			// server's answer.
			nextclickable = true;
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("phone", et_phone_num.getText().toString().trim());
			HttpResponse response = HttpUtils.getInstance().sendHttpPost("https://user.sample-host.example/Account/SendPhoneCodes", postParams, false);
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					try {
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG, "Exception", e);
						LogUtil.saveLog("BUG反馈_", e);
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if(validateSession(result)){
					try {
						JSONObject jsonObject=new JSONObject(result);
						String status=jsonObject.getString("status");
						if("1-001".equals(status)){
							CustomToast.showToast(BindPhoneActivity.this, R.string.get_yzm_sucess,0);
						}else{
							CustomToast.showToast(BindPhoneActivity.this, R.string.get_yzm_error, 0);
						}
					} catch (Exception e) {
						// A parse failure here is only printed; no toast is shown.
						e.printStackTrace();
					}
				}
			} else {
				CustomToast.showToast(BindPhoneActivity.this, R.string.server_net_error, 0);
			}
		}
	}
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so view updates are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Whole seconds left: with starttime 1000 and the clock at 1015, 1000 + 60 -
					// 1015 = 45 is shown; from 1060 onward the else branch runs.
					long havetime = starttime + 60 - System.currentTimeMillis()/ 1000;
					if (havetime > 0) {
						bttimer.setText("   "+ havetime + "   ");
					} else {
						// Stops the timer and task and swaps the buttons back, so a new code can
						// be requested and a fresh Timer is created.
						if (timer != null) {
							timer.cancel();
						}
						if (mytimertask != null) {
							mytimertask.cancel();
						}
						timer = null;
						bttimer.setVisibility(View.GONE);
						bt_get_checknum.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
