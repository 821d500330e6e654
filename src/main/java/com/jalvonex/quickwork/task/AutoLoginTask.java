/*
 * Logs in again as the stored current user, either with the saved password or with a QQ openId. On
 * success it refreshes that user's stored profile, marks them current and moves on; on failure it
 * opens the login screen. The constructor loads the user and the DES helper, doInBackground makes
 * the request, and onPostExecute parses the JSON reply on the UI thread.
 */
package com.jalvonex.quickwork.task;

import com.jalvonex.quickwork.config.Constant;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.Sample;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AutoLoginTask extends AsyncTask<String, Integer, String> {
	public static final String TAG = "AutoLoginTask";
	private ActivitySupport context;
	private User user;
	private UserConfigManager userManager;
	private long starttime;
	/**
	 * Returned when there is no current user, so onPostExecute goes straight to login without
	 * showing a network error toast.
	 */
	private final String TO_LOGIN = "to_login";
	private boolean isfromsession;

	private DES des;

	public AutoLoginTask(ActivitySupport context, long starttime,
			boolean isfromsession) {
		this.starttime = starttime;
		this.context = context;
		this.isfromsession = isfromsession;
		userManager = UserConfigManager.getInstance(context);
		user = userManager.queryByisCurrent();
		des = DES.getInstance(Constant.DES_KEY);
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Keeps the screen up for at least two seconds from starttime. For example, if the task
	 * started 500 ms ago, it sleeps 1500 ms. The sleep runs on the UI thread, because only
	 * onPostExecute calls this.
	 */
	private void toLogin() {
		long currenttime = System.currentTimeMillis();
		if (currenttime - starttime < 2000) {
			try {
				Thread.sleep(2000 - (currenttime - starttime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Intent ii = new Intent(context, LoginActivity.class);
		ii.putExtra("clear_psw", true);
		context.startActivity(ii);
		context.finish();
	}

	@Override
	protected String doInBackground(String... params) {
		if (user == null)
			return TO_LOGIN;
		// Login type 0 sends the saved password, first encoded with authcode and then encrypted
		// again with Sample.
		if (user.getLogin_type() == 0) { // 表中有用户且是系统用户
			HttpResponse sendHttpPost;
			String result;
			Map<String, String> params1 = new HashMap<String, String>();
			String psw = user.getPassword();
			String ss = des.authcode(psw, "ENCODE", Constant.DES_KEY);
			String encrypt = new Sample().encrypt(ss, Constant.DES_KEY);
			params1.put("id", user.getUserId());
			params1.put("pwd", encrypt);
			sendHttpPost = HttpUtils.getInstance().sendLogin(
					"http://account.example/Account/LoginAppSecurity", params1, false);
			if (sendHttpPost != null) {
				try {
					result = EntityUtils.toString(sendHttpPost.getEntity(),
							"UTF-8");
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A type 0 login whose request failed falls through here, skips this branch and returns
		// null below.
		if (user.getLogin_type() == 1) { // 表中有用户且是QQ用户
			HttpResponse sendHttpPost;
			String result;
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("openId", user.getQQ_openId());
			sendHttpPost = HttpUtils.getInstance().sendLogin(
					"http://account.example/Account/AppQqLogin", params1, false);
			if (sendHttpPost != null) {
				try {
					result = EntityUtils.toString(sendHttpPost.getEntity(),
							"UTF-8");
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null also covers a login type that is neither 0 nor 1, and it leads to a network error
		// toast.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			CustomToast.showToast(context, R.string.server_net_error,
					Toast.LENGTH_SHORT);
			toLogin();
		} else if (result.equals(TO_LOGIN)) {
			toLogin();
		} else {
			String status;
			try {
				JSONObject jsonobj = new JSONObject(result);
				status = jsonobj.getString("status");
				// Status 1-001 means success. The nested result must hold all four P_ fields, or
				// getString throws and the catch sends the user to login.
				if ("1-001".equals(status)) {
					String jsonvalue = jsonobj.getString("result");
					JSONObject obj = new JSONObject(jsonvalue);
					String P_id = obj.getString("P_id");
					String P_alias = obj.getString("P_alias");
					String P_photo = obj.getString("P_photo");
					String P_inclass = obj.getString("P_inclass");
					// Each field is written back only when it differs from the stored value, and
					// only if a row for P_id already exists.
					User user = userManager.query(P_id);
					if (user != null) {
						if (!P_alias.equals(user.getNickname())) {
							userManager.updateByField("userId=?",
									user.getUserId(), "nickname", P_alias);
						}
						if (!P_photo.equals(user.getHead_icon_path())) {
							userManager.updateByField("userId=?",
									user.getUserId(), "head_icon_path", P_photo);
						}
						if (!P_inclass.equals(user.getInclass())) {
							userManager.updateByField("userId=?",
									user.getUserId(), "inclass", P_inclass);
						}
					}
					userManager.alterCurrentUser(P_id);
					// The user is read again after the updates, so the application-wide copy
					// carries the new fields.
					context.getMainApplication().setUser(userManager.query(P_id));
					// When the task is called from a session check, the screen is only finished
					// and MainActivity is not opened.
					if (!isfromsession) {
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("login", true);
						context.startActivity(intent);
					}
					context.finish();
				} else {
					CustomToast.showToast(context,
							ErrorCode2Msg.getLoginError(status),
							Toast.LENGTH_SHORT);
					if (context != null) {
						context.finish();
					}
					toLogin();
				}
			} catch (Exception e) {
				e.printStackTrace();
				toLogin();
			}
		}
	}
}
