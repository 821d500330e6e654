/*
 * Second step of password recovery: it shows the bound phone number, asks the server to send a
 * verification code, runs a 60-second countdown before another code can be requested, and then
 * checks the code the user typed. userId, phonenum and mes arrive as intent extras.
 * GetPhoneVerifyTask posts userId and mes, starts a Timer that drives MyTimerTask, and sets
 * nextclickable so the commit button is accepted. CheckVerify posts userId with the trimmed code.
 * On status "1-001" with a result longer than 10 characters, it hands userId and that result (as
 * mes) to FindPwdActivity3.
 */
package com.jalvonex.quickwork.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FindPwdActivity2 extends ActivitySupport implements View.OnClickListener,
		View.OnFocusChangeListener {
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	public final static String TAG = "FindPwdActivity2";
	private LodingDialog loadingDialog;
	@ViewInject(R.id.tv_bind_phone)
	private TextView tv_bind_phone;
	private Intent intent;
	@ViewInject(R.id.et_check_num)
	private EditText et_check_num;
	@ViewInject(R.id.bt_get_checknum)
	private Button bt_get_checknum;
	@ViewInject(R.id.bttimer)
	private Button bttimer;

	@ViewInject(R.id.bt_commit)
	private Button bt_commit;
	private String phonenum;
	private String userId;
	private String mes;
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;

	/**
	 * Epoch seconds at which the latest code request began; MyTimerTask counts 60 seconds down
	 * from this value.
	 */
	private long starttime;
	private MyTimerTask mytimertask;

	/**
	 * A new Timer is created on each code request and this field is set to null when the countdown
	 * ends; onDestroy cancels it if it is still present.
	 */
	private Timer timer;
	/**
	 * Stays false until a code request has reached its background step, so commit is refused with
	 * a prompt before then; nothing in this class sets it back to false.
	 */
	private boolean nextclickable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password2);
		ViewUtils.inject(this);
		// Fills userId, phonenum and mes from the extras; a missing extra leaves its field null.
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		phonenum = intent.getStringExtra("phonenum");
		mes = intent.getStringExtra("mes");
		initview();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Values saved by onSaveInstanceState replace a field only when it holds an empty string;
		// otherwise the value from the intent is kept.
		if ("".equals(userId)) {
			userId = savedInstanceState.getString("userId");
		}
		if ("".equals(phonenum)) {
			phonenum = savedInstanceState.getString("phonenum");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initview() {
		loadingDialog = LodingDialog.createDialog(this);
		header_tv_back.setText("返回");
		header_tv_back.setOnClickListener(this);
		header_tv_title.setText("找回密码");
		tv_bind_phone.setText(phonenum);
		// Shows the code as plain text instead of masked characters.
		et_check_num
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		bt_get_checknum.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		et_check_num.setOnFocusChangeListener(this);

		// Tapping outside the input clears its focus and hides the keyboard
		ll_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The container is made focusable so it can take focus from et_check_num, which
				// fires onFocusChange and restores the hint; returning false lets the touch
				// continue to other handlers.
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_check_num.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_checknum:
			// Every accepted tap starts a new request and a new countdown; the button itself is
			// hidden while the countdown runs.
			if (hasInternetConnected())
				new GetPhoneVerifyTask().execute();
			break;
		case R.id.bt_commit:

			// Checks run in order: first that a code was requested, then that the trimmed input is
			// not empty, and only then the network.
			if (nextclickable == false) {
				CustomToast.showToast(this, "请先获取验证码", Toast.LENGTH_SHORT);
				return;
			}
			if (et_check_num.getText().toString().trim().equals("")) {
				CustomToast.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
				return;
			}
			if (hasInternetConnected())
				new CheckVerify().execute();
			break;

		case R.id.header_tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("phonenum", phonenum);
		outState.putString("userId", userId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hide the hint while focused, keeping it in the tag to restore later
		EditText et = (EditText) v;
		if (hasFocus) {
			// The hint is parked in the view's tag so the focus-lost branch can put it back.
			String hint = et.getHint().toString();
			et.setTag(hint);
			et.setHint("");
		} else {
			String hint = et.getTag().toString();
			et.setHint(hint);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops a countdown that is still running so MyTimerTask no longer posts view updates
		// after destruction.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	class GetPhoneVerifyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Recorded before the request is sent, so the countdown is measured from the tap, not
			// from the server's reply.
			starttime = System.currentTimeMillis() / 1000;
			bt_get_checknum.setVisibility(View.GONE);
			bttimer.setVisibility(View.VISIBLE);

			timer = new Timer();
			mytimertask = new MyTimerTask();
			// The first tick runs immediately and later ticks follow once per second; each tick
			// switches to the UI thread before touching views.
			timer.schedule(mytimertask, 0, 1000);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Set before the request is sent, so commit becomes allowed even if this request
			// fails.
			nextclickable = true;

			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("id", userId);
			requestParams.put("mes", mes);
			String serverUrl = "https://user.service.example/Account/SendCodeApps";

			// Posts id and mes; only the body of an HTTP 200 reply is returned, and a null
			// response, any other status or a read error gives null.
			HttpResponse response = HttpUtils.getInstance().sendVerifyHttpPost(
					serverUrl, requestParams, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");

					// Only status "1-001" counts as the code being sent; any other status is
					// turned into a message by ErrorCode2Msg and shown as a toast.
					if ("1-001".equals(status)) {
						LogUtil.i(TAG, "服务器已经发送验证码");
					} else {
						CustomToast
								.showToast(FindPwdActivity2.this,
										ErrorCode2Msg.getDefaultError(status),
										0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(FindPwdActivity2.this,
							"解析网络出错", 0);
				}

			} else {
				// A null result is only logged; the countdown keeps running.
				LogUtil.i(TAG, "网络返回值为null");

			}
		}
	}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Seconds left of the 60-second resend countdown
					long nowtime = System.currentTimeMillis() / 1000;
					// Example: a request at 1000 s and a tick at 1045 s give 1000 + 60 − 1045 = 15
					// on the button; at 1060 s the value is 0 and the else branch runs.
					long havetime = starttime + 60 - nowtime;
					if (havetime > 0) {
						bttimer.setText("   " + havetime + "   ");
					} else {
						// Cancelling and dropping the timer and showing the request button again
						// lets the next request build a fresh Timer.
						timer.cancel();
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

	class CheckVerify extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog dismisses it and cancels the task with interruption, so
			// AsyncTask skips onPostExecute.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					CheckVerify.this.cancel(true);
				}
			});

			loadingDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("id", userId);
			// The code is trimmed the same way onClick trimmed it when checking for empty input.
			requestParams.put("code", et_check_num.getText().toString().trim());
			String serverUrl = "https://user.service.example/Account/CheckPhoneCodes";

			HttpResponse response = HttpUtils.getInstance().sendVerifyHttpPost(
					serverUrl, requestParams, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			// 解析以及存取数据
			if (result != null) {
				// The raw reply must pass validateSession before it is parsed; if it fails,
				// nothing further happens here.
				if (validateSession(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");

						if ("1-001".equals(status)) {
							String mes = jsonObject.getString("result");
							// The next screen opens only when the result is longer than 10
							// characters; a shorter result with a success status shows nothing.
							if (mes.length() > 10) {
								intent = new Intent(FindPwdActivity2.this,
										FindPwdActivity3.class);
								intent.putExtra("userId", userId);
								intent.putExtra("mes", mes);
								startActivity(intent);
							}
						} else {
							CustomToast
									.showToast(FindPwdActivity2.this,
											ErrorCode2Msg
													.getDefaultError(status),
											0);
							LogUtil.i(TAG, "验证失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.showToast(FindPwdActivity2.this,
								"解析网络出错", 0);
					}

				}
			}
		}

	}
}
