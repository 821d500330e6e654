/*
 * Lets the user change their nickname. The screen fills the text field with the nickname from the
 * launching Intent and shows a clear icon while typing adds text. On save it checks the input
 * before starting MyTask. MyTask posts the trimmed text to the update endpoint off the UI thread
 * and reads the JSON "status" back on the UI thread. When the status is "1-001" and
 * validateSession passes, it writes the new nickname into the local user record through
 * UserConfigManager, keyed by the Intent's userId.
 */
package com.jalvonex.quickwork.ui.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AlternicknameActivity extends ActivitySupport implements View.OnClickListener {
	public static final String TAG="AlternicknameActivity";	
	@ViewInject(R.id.header_btn_ok)
	private Button header_btn_ok;

	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;

	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.et_alternick)
	private EditText et_alternick;
	@ViewInject(R.id.delete)
	private ImageView delete;
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	
	/**
	 * Local user store, written only after the server accepts the change.
	 */
	private UserConfigManager dao;
	private String nickname;
	private String userId;
	/**
	 * Built from the Intent extras; only its userId is read later, as the key for the local
	 * update.
	 */
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_alter_nickname);
		ViewUtils.inject(this);
		dao=UserConfigManager.getInstance(this);
		user=new User();
		Intent dataintent=getIntent();
		nickname=dataintent.getStringExtra("nickname");
		userId=dataintent.getStringExtra("userId");
		user.setUserId(userId);
		user.setNickname(nickname);
		et_alternick.setText(nickname);
		ll_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moves focus off the EditText onto the container and hides the keyboard;
				// returning false leaves the touch unconsumed for other handlers.
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(et_alternick.getWindowToken(), 0);
				return false;
			}
		});
		et_alternick.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// count is the number of characters just inserted, not the total length, so a pure
				// deletion (count 0) hides the icon and any insertion shows it, however much text
				// remains.
				if(count==0){
					delete.setVisibility(View.GONE);
				}else{
					delete.setVisibility(View.VISIBLE);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Puts the cursor after the prefilled nickname; an EditText's text is normally Spannable,
		// so the branch is expected to run.
		CharSequence text = et_alternick.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			 Selection.setSelection(spanText, text.length());
		}		
		header_btn_ok.setVisibility(View.VISIBLE);
		header_btn_ok.setText("保存");
		header_tv_title.setText("修改昵称");
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("个人资料");
		delete.setOnClickListener(this);
		header_tv_back.setOnClickListener(this);
		header_btn_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.header_btn_ok:
			// The empty check runs on the trimmed text, so input made only of spaces counts as
			// empty.
			if (et_alternick.getText().toString().trim().equals("")) {
				CustomToast.showToast(this,R.string.input_name, 0);
				et_alternick.requestFocus();
			} else if (StringUtil.String_length(et_alternick.getText().toString()) > 20) {
				CustomToast.showToast(this,R.string.name_length,0);
				et_alternick.requestFocus();
			} else {
				if (hasInternetConnected()) {
					// A new task is created per save, so its newnick field captures the text as it
					// is at this click.
					new MyTask().execute();
				}
			}
			break;
		case R.id.delete:
			// Setting empty text fires onTextChanged with count 0, which hides the clear icon.
			et_alternick.setText("");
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
	class MyTask extends AsyncTask<String, Integer, String> {
		/**
		 * Initialised when the task is constructed on the UI thread, so the background request
		 * never reads the view.
		 */
		final String newnick=et_alternick.getText().toString().trim();
		LodingDialog lodingDialog=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lodingDialog=LodingDialog.createDialog(AlternicknameActivity.this);					
			lodingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> params2 = new HashMap<String, String>();
			// The request carries a type of "2" alongside the new nickname as "content".
			params2.put("type","2");
			params2.put("content", newnick);
			HttpResponse response=HttpUtils.getInstance().sendHttpPost("https://user.sample-host.example/User/UpdateInfoApps", params2, false);
			// A null response, a non-200 status or a failed body read all end in null, which
			// onPostExecute reports as a server error.
			if(response!=null){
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
		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, so it closes on every outcome.
			if(lodingDialog!=null){
				lodingDialog.dismiss();
				lodingDialog=null;
			}
			if (result == null) {
				CustomToast.showToast(AlternicknameActivity.this, R.string.server_error, 1000);
			} else {
				// status stays null when the body isn't JSON or lacks "status" (getString throws),
				// and then the "1-001" branch is skipped.
				String status=null;
				try {
					JSONObject jsonObject=new JSONObject(result);
				    status=jsonObject.getString("status");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if("1-001".equals(status)){
					if(validateSession(result)){
						// Only when the server reports "1-001" and the session check passes. Zero
						// updated rows shows a save-failed toast and closes the screen.
						int updateByField=dao.updateByField("userId=?", user.getUserId(), "nickname", newnick);
						if(updateByField==0){
							LogUtil.i(TAG, "网络修改成功了，但是本地数据库修改失败");
							CustomToast.showToast(AlternicknameActivity.this, "昵称已修改，但本地保存失败，请重新登录", 0);
							finish();
						}else{
							CustomToast.showToast(AlternicknameActivity.this,R.string.name_amend_sucess, 0);
							finish();
						}
					}else{
						// When validateSession rejects the body, no further toast is shown here.
						return;
					}
				}
				// These checks compare the whole raw body, not the JSON status; a body of exactly
				// "-1" or "-2" selects a specific error toast.
				if (result.equals("-1")) {
					CustomToast.showToast(AlternicknameActivity.this, R.string.name_amend_error, 0);
				} else if (result.equals("-2")) {
					CustomToast.showToast(AlternicknameActivity.this, R.string.params_error, 0);
				}else{
					if(lodingDialog!=null){
						lodingDialog.dismiss();
						lodingDialog=null;
					}
				}
			}
		}
	}
}
