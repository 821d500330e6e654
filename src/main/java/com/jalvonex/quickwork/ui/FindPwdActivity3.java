/*
 * Final step of password recovery: it takes a new password, checks that it is 6 to 20 characters
 * after trimming, and posts it encrypted together with userId and the mes token from
 * FindPwdActivity2. On status "1-001" it updates the locally stored user's password through
 * UserConfigManager and deletes that record if the update throws. It then opens LoginActivity and
 * finishes. onCreate runs initdata before initview, so the dao and the extras are ready before any
 * click can start UploadnewPwd.
 */
package com.jalvonex.quickwork.ui;

import com.jalvonex.quickwork.config.Constant;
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
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.Sample;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FindPwdActivity3 extends ActivitySupport implements
		View.OnFocusChangeListener, View.OnClickListener {

	public final static String TAG = "FindPwdActivity3";
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;

	/**
	 * Local user store; after a successful change UploadnewPwd looks up the saved user by userId
	 * here and updates it.
	 */
	private UserConfigManager dao;

	private Intent intent;

	private String userId;
	/**
	 * Token passed on by the previous step; double quotes are stripped from it before it is sent
	 * as guid.
	 */
	private String mes;

	@ViewInject(R.id.bt_newpsw_commit)
	private Button bt_newpsw_commit;
	@ViewInject(R.id.et_newpsw_num)
	private EditText et_newpsw_num;
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;

	private LodingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password3);
		ViewUtils.inject(this);
		initdata();
		initview();
	}

	/**
	 * 
	 * 初始化数据
	 */
	private void initdata() {
		dao = UserConfigManager.getInstance(this);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		mes = intent.getStringExtra("mes");
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initview() {
		loadingDialog = LodingDialog.createDialog(this);
		et_newpsw_num
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		et_newpsw_num.setOnFocusChangeListener(this);
		header_tv_back.setOnClickListener(this);
		bt_newpsw_commit.setOnClickListener(this);

		// Tapping outside the input clears its focus and hides the keyboard
		ll_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_newpsw_num.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hide the hint while focused, keeping it in the tag to restore later
		EditText et = (EditText) v;
		if (hasFocus) {
			String hint = et.getHint().toString();
			et.setTag(hint);
			et.setHint("");
		} else {
			String hint = et.getTag().toString();
			et.setHint(hint);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_newpsw_commit:
			// Length is checked on the trimmed text in chars: "abc12" (5) is rejected, while
			// "abc123" (6) and a 20-char entry pass.
			if ("".equals(et_newpsw_num.getText().toString().trim())) {
				CustomToast.showToast(this, "请输入新密码", Toast.LENGTH_SHORT);
			} else if (et_newpsw_num.getText().toString().trim().length() > 20
					|| et_newpsw_num.getText().toString().trim().length() < 6) {
				CustomToast.showToast(this, "请保持您的密码在6-20字节",
						Toast.LENGTH_SHORT);
			} else {
				if (hasInternetConnected())
					new UploadnewPwd().execute();
			}
			break;
		case R.id.header_tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	class UploadnewPwd extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Cancelling the dialog dismisses it and cancels the upload, so onPostExecute does not
			// run and no login screen opens.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					UploadnewPwd.this.cancel(true);
					loadingDialog.dismiss();
				}
			});
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			HashMap<String, String> requestParams = new HashMap<String, String>();
			Sample s = new Sample();
			// The password is encrypted with Sample under Constant.DES_KEY, and only that
			// ciphertext goes into the pwd parameter.
			String encrypt = s.encrypt(et_newpsw_num.getText().toString()
					.trim(), Constant.DES_KEY);
			requestParams.put("id", userId);
			requestParams.put("pwd", encrypt);
			// Every double quote is removed, so "\"abc\"" is sent as abc.
			requestParams.put("guid", mes.replace("\"", ""));
			String serverUrl = "https://user.service.example/Account/FindPwdChAppSecurity";
			HttpResponse response = HttpUtils.getInstance().sendVerifyHttpPost(
					serverUrl, requestParams, false);
			// Only the body of an HTTP 200 reply is returned; a null response, any other status or
			// a read error gives null.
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
			// 解析以及存取数据
			loadingDialog.dismiss();
			if (result != null) {
				// resultcode stays null if the body is not JSON or has no status field, and a null
				// code takes the error branch.
				String resultcode = null;
				try {
					JSONObject jsonObject = new JSONObject(result);
					resultcode = jsonObject.getString("status");

				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("1-001".equals(resultcode)) {

					// Only a user already stored locally is updated; when no user is found, the
					// flow goes straight to login.
					User user = dao.query(userId);

					if (user != null) {
						try {
							// The value written to the password column is des.authcode of the
							// trimmed input in "DECODE" mode under the same key.
							DES des = DES.getInstance(Constant.DES_KEY);
							String newpsw = des.authcode(et_newpsw_num.getText()
									.toString().trim(), "DECODE",
									Constant.DES_KEY);
							dao.updateByField("userId=?", userId,
									"password", newpsw);
						} catch (Exception e) {
							LogUtil.i(TAG, "存在该用户，修改失败");
							// A failed update deletes the local user record, so no record keeps
							// the old password.
							dao.delete(userId);
							e.printStackTrace();
							LogUtil.e(TAG, "Exception", e);
							LogUtil.saveLog("BUG反馈_", e);
						}
					}
					// Login opens whether or not a local record existed; the toast uses the
					// application context, which outlives this finished activity.
					intent = new Intent(FindPwdActivity3.this,
							LoginActivity.class);
					startActivity(intent);

					finish();

					CustomToast.showToast(getApplicationContext(),
							"修改密码成功，请用新密码登录", Toast.LENGTH_SHORT);

				} else {
					CustomToast
							.showToast(FindPwdActivity3.this,
									ErrorCode2Msg.getDefaultError(resultcode),
									0);
					LogUtil.i(TAG, "验证失败");
				}

			} else {

				// A null result, whether from a failed request or an unreadable body, shows the
				// generic server/network error string.
				CustomToast.showToast(getApplicationContext(),
						R.string.server_net_error, Toast.LENGTH_SHORT);
				LogUtil.i(TAG, "网络返回null");
			}
		}

	}
}
