/*
 * Lets the current user change their password and keeps the locally stored user record in step
 * with the server. onCreate loads the current user from UserConfigManager, and the same user
 * object later supplies the key for the database update. Tapping save runs a series of input
 * checks; only when all pass and a connection exists does it show a loading dialog and start
 * MyTask. MyTask encrypts both passwords and posts them off the UI thread, then on the UI thread
 * reads the JSON status. On "1-001" it writes the new password into the local database and closes
 * the screen.
 */
package com.jalvonex.quickwork.ui.settings;

import com.jalvonex.quickwork.config.Constant;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.Sample;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的Activity
 */
public class UpdatePwdActivity extends ActivitySupport implements View.OnFocusChangeListener, View.OnClickListener {
	protected static final String TAG = "UpdatePwdActivity";
	
	@ViewInject(R.id.header_tv_back) 
	private TextView header_iv_back;
	
	@ViewInject(R.id.header_btn_ok)
	private Button header_btn_ok;
	
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	
	@ViewInject(R.id.tv_userId)
	private TextView tv_userId; // 学号/电话
	
	@ViewInject(R.id.oldpassword)
	private EditText oldpassword; // 原密码
	
	@ViewInject(R.id.newpassword1)  
	private EditText newpassword1; // 新密码
	
	@ViewInject(R.id.newpassword2)
	private EditText newpassword2; // 再次输入的密码
	
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container; // 点击空白区域键盘收缩
	
	/**
	 * dao supplies the current user here and the password update in onPostExecute; lodingDialog is
	 * created on each submit and dismissed when MyTask finishes.
	 */
	private UserConfigManager dao;
	private User user;
	private LodingDialog lodingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_update_pwd);
		// Fills the @ViewInject fields from the layout, so it must run after setContentView and
		// before initViews touches any of them.
		ViewUtils.inject(this);
		dao = UserConfigManager.getInstance(this);
		// user must be non-null, since initViews shows its id and onPostExecute updates the row
		// matching that id.
		user = dao.queryByisCurrent();
		initViews();
	}
	
	private void initViews() {
		header_iv_back.setVisibility(View.VISIBLE);
		header_iv_back.setText("个人资料");
		header_tv_title.setText(R.string.hint_update_pwd);
		header_btn_ok.setVisibility(View.VISIBLE);
		header_btn_ok.setText(R.string.hint_btn_save);
		
		tv_userId.setText(user.getUserId());
		
		oldpassword.setOnFocusChangeListener(this);
		newpassword1.setOnFocusChangeListener(this);
		newpassword2.setOnFocusChangeListener(this);
		header_iv_back.setOnClickListener(this);
		header_btn_ok.setOnClickListener(this);
		
		// A touch on the blank container takes focus away from the EditTexts, so their hints come
		// back through onFocusChange, and hides the keyboard. Returning false lets the touch keep
		// propagating.
		ll_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				closeInput();
				return false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// finish is called before super.onBackPressed, and both close this Activity.
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back: // 头部返回键, 直接返回
			finish();
			break;
			
		case R.id.header_btn_ok: // 头部确定按钮, 联网上传到后台, 同时更新本地数据库
			// Checks run in order and the first failure shows a toast, focuses its field and
			// breaks out of the switch without submitting anything.
			if (TextUtils.isEmpty(oldpassword.getText().toString().trim())) {
				CustomToast.showToast(this, "请输入旧密码", Toast.LENGTH_SHORT);
				oldpassword.requestFocus();
				break;
			}
			// Length is measured before trimming: "abc" (3) and a 21-character entry are rejected,
			// while "abcdef" (6) passes.
			if (newpassword1.getText().toString().length() > 20 || newpassword1.getText().toString().length() < 6) {
				CustomToast.showToast(this, "请保持您的密码在6-20之间！", Toast.LENGTH_SHORT);
				newpassword1.requestFocus();
				break;
			}
			// Because the length check runs first, this only catches a 6–20 character entry made
			// up entirely of whitespace.
			if (TextUtils.isEmpty(newpassword1.getText().toString().trim())) {
				CustomToast.showToast(this, "请输入新密码", Toast.LENGTH_SHORT);
				newpassword1.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(newpassword2.getText().toString().trim())) {
				CustomToast.showToast(this, "请再次输入新密码", Toast.LENGTH_SHORT);
				newpassword2.requestFocus();
				break;
			}
			// Both entries are compared after trimming, so "secret1 " and "secret1" count as
			// equal.
			if (!newpassword1.getText().toString().trim().equals(newpassword2.getText().toString().trim())) {
				CustomToast.showToast(this, "两次新密码不一致", Toast.LENGTH_SHORT);
				newpassword2.requestFocus();
				break;
			}
			if (hasInternetConnected()) {
				lodingDialog = getProgressDialog();
				lodingDialog.show();
				new MyTask().execute();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText textView = (EditText) v;
		if (hasFocus) {
			// 得到原始的提示信息, 隐藏Hint, 并记录原始Hint值, 等待失去焦点后恢复
			String hint = textView.getHint().toString();
			textView.setTag(hint);
			textView.setHint("");
			// 弹出键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0, null);

		} else {
			// 取出记录的Hint值恢复
			String hint = textView.getTag().toString();
			textView.setHint(hint);
		}
	}
	
	class MyTask extends AsyncTask<String, Integer, String> {
		/**
		 * Captured when MyTask is constructed on the UI thread at tap time. The same value is both
		 * uploaded and stored locally.
		 */
		final String newpsw = newpassword1.getText().toString().trim();
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			Sample s = new Sample();
			
			String key = Constant.DES_KEY;
			String encrypt1 = s.encrypt(newpsw, key);
			// The old password, unlike newpsw, is read from the field when doInBackground runs.
			String encrypt2 = s.encrypt(oldpassword.getText().toString().trim(), key);
			map.put("pwd", encrypt1);
			map.put("opwd", encrypt2);
			
			HttpResponse httpResponse = HttpUtils.getInstance().sendHttpPost("http://user.example/User/UpdatePwdAppSecurity", map, false);
			// A null response, a non-200 status or a failure reading the body all return null,
			// which onPostExecute reports as a network error.
			if (httpResponse != null) {
				StatusLine status = httpResponse.getStatusLine();
				if (status.getStatusCode() == 200) {
					try {
						return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG, "Exception", e);// 记录日志
						LogUtil.saveLog("BUG反馈_", e);//保存日志
					}
				}
			}
			return null;
		}
		@SuppressLint("ShowToast")
		protected void onPostExecute(String result) {
			lodingDialog.dismiss();
			String status = null;
			if (result != null) {
				// If validateSession rejects the response, nothing further is shown to the user.
				if (validateSession(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// If parsing fails, status stays null and the else branch shows
						// ErrorCode2Msg.getDefaultError(null).
						status = jsonObject.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ("1-001".equals(status)) {// 网络修改成功后, 修改数据库
						try {
							DES des = DES.getInstance(Constant.DES_KEY);
							// The value saved in the password column is whatever DES.authcode
							// returns for newpsw with the "DECODE" argument.
							String encodePwd = des.authcode(newpsw,"DECODE", Constant.DES_KEY);
							int i = dao.updateByField("userId=?", user.getUserId(), "password", encodePwd);
							// i is the count of rows updated. Zero throws into the catch below, so
							// the user sees the same re-login toast as for any DES or database
							// exception.
							if (i != 0) {
								CustomToast.showToast(UpdatePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT);
								lodingDialog.dismiss();
								finish();
							}else {
								LogUtil.i(TAG, "网络修改成功了，但是本地数据库修改失败");
								throw new RuntimeException("UpdatePwdActivity网络修改成功了，但是本地数据库修改失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(TAG, "Exception", e);// 记录日志
							LogUtil.saveLog("BUG反馈_", e);//保存日志
							CustomToast.showToast(UpdatePwdActivity.this, "密码已修改，但本地保存失败，请重新登录", Toast.LENGTH_SHORT);
							// The screen closes even when the local save fails, because the server
							// already holds the new password.
							finish();
						}
					} else {// 网络修改失败, Toast提示用户修改失败以及失败代码
						CustomToast.showToast(UpdatePwdActivity.this, ErrorCode2Msg.getDefaultError(status), Toast.LENGTH_SHORT);
					}
				}
			} else {
				CustomToast.showToast(getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT);
				LogUtil.i(TAG, "网络返回null");
				return;
			}
		}
	}

}
