/*
 * Logs the current stored user back in and reports the outcome through SessionTimeOutLinster. The
 * constructor loads the current user once. doInBackground chooses a password login for login_type
 * 0 or a QQ openId login for login_type 1 and returns the raw reply body. On status "1-001",
 * onPostExecute copies changed profile fields into local storage, marks the user current, and
 * refreshes the application's user. It then opens MainActivity unless isfromsession is set and
 * calls loginSuccess. Null results, the no-user marker, other statuses and parse errors call
 * loginFaill, so the listener must not be null.
 */
package com.jalvonex.quickwork.task;

import com.jalvonex.quickwork.config.Constant;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.Sample;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @ClassName: SessionOutLoginTask
 * @Description: 登录
 * 
 */

public class SessionOutLoginTask extends AsyncTask<String, Integer, String> {

	public static final String TAG = "AutoLoginTask";

	private ActivitySupport context;
	private long starttime;

	private UserConfigManager userManager;
	private User user;
	private DES des;
	private SessionTimeOutLinster linster;
	/**
	 * Returned when there is no current user, so onPostExecute can tell that case apart from a
	 * server reply.
	 */
	private final String TO_LOGIN = "to_login";
	/**
	 * When true, a successful login does not open MainActivity; only the listener is told.
	 */
	private boolean isfromsession;

	public SessionOutLoginTask(ActivitySupport context, long starttime,
			boolean isfromsession, SessionTimeOutLinster linster) {
		this.starttime = starttime;
		this.context = context;
		this.isfromsession = isfromsession;
		userManager = UserConfigManager.getInstance(context);
		user = userManager.queryByisCurrent();// 当前用户的
		des = DES.getInstance(Constant.DES_KEY);
		this.linster = linster;
	}

	@Override
	protected void onPreExecute() {

	}

	private void showToast() {
		CustomToast.showToast(context, R.string.server_net_error,
				Toast.LENGTH_SHORT);
	}

	@Override
	protected String doInBackground(String... params) {

		// The user is the one captured in the constructor, not re-read here.
		if (user == null) {
			return TO_LOGIN;
		}

		if (user.getLogin_type() == 0) {
			Map<String, String> params2 = new HashMap<String, String>();
			String password = user.getPassword();
			// The stored password goes through DES authcode with "ENCODE" and then through
			// Sample.encrypt with the same key; that second result is sent as pwd.
			String psw = des.authcode(password, "ENCODE", Constant.DES_KEY);

			Sample sample = new Sample();
			String encrypt = sample.encrypt(psw, Constant.DES_KEY);

			params2.put("id", user.getUserId());
			params2.put("pwd", encrypt);

			HttpResponse response = HttpUtils.getInstance().sendLogin(
					"http://account.example/Account/LoginAppSecurity", params2, false);
			// The HTTP status is not checked here, so any readable body is returned and judged
			// later by its JSON status.
			if (response != null) {
				try {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (user.getLogin_type() == 1) {
			// QQ login sends only the stored openId, with no password.
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("openId", user.getQQ_openId());

			HttpResponse response = HttpUtils.getInstance().sendLogin(
					"http://account.example/Account/AppQqLogin", params1, false);
			if (response != null) {
				try {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Login types other than 0 and 1, null responses and failed reads all end here, which
		// leads to loginFaill.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			linster.loginFaill();
		} else {
			// Checked after the null test so the marker string is never parsed as JSON.
			if (result.equals(TO_LOGIN)) {
				linster.loginFaill();
				return;
			}

			try {
				JSONObject jsonobj = new JSONObject(result);
				String status = jsonobj.getString("status");
				if ("1-001".equals(status)) {
					String jsonvalue = jsonobj.getString("result");
					JSONObject obj = new JSONObject(jsonvalue);
					String P_id = obj.getString("P_id");
					String P_alias = obj.getString("P_alias");
					String P_photo = obj.getString("P_photo");
					String P_inclass = obj
							.getString("P_inclass");

					// This local user shadows the field and is looked up by the id the server
					// returned; each changed field is written with its own updateByField call, and
					// nothing is written if no local row exists.
					User user = userManager.query(P_id);
					if (user != null) {
						if (!(P_alias.equals(user.getNickname()))) {
							userManager.updateByField(
									"userId=?",
									user.getUserId(),
									"nickname",
									P_alias);
						}
						if (!(P_photo.equals(user.getHead_icon_path()))) {
							userManager.updateByField(
									"userId=?",
									user.getUserId(),
									"head_icon_path",
									P_photo);
						}
						if (!(P_inclass.equals(user.getInclass()))) {
							userManager
									.updateByField(
											"userId=?",
											user.getUserId(),
											"inclass",
											P_inclass);

						}
					}
					// The user is marked current before being re-queried, so the application
					// receives the row after the field updates above.
					userManager.alterCurrentUser(P_id);
					context.getMainApplication().setUser(userManager.query(P_id));
					if (!isfromsession) {
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("login", true);
						context.startActivity(intent);
					}
					linster.loginSuccess();

				} else {
					linster.loginFaill();
				}
			} catch (Exception e) {
				// Any exception, including a missing JSON key or one thrown by the steps above,
				// reports failure.
				linster.loginFaill();
			}
		}
	}

	/**
	 * Both callbacks are invoked from onPostExecute, on the UI thread.
	 */
	public interface SessionTimeOutLinster {
		void loginSuccess();

		void loginFaill();

	}
}
