/*
 * Login screen for the app, supporting both account-and-password sign-in and QQ sign-in through
 * the Tencent SDK. onCreate injects the views, loads saved accounts to prefill the form, wires the
 * listeners and creates the Tencent instance. Each login path starts a LoginTask, which posts to
 * the server off the UI thread and passes the reply to updateorAddUser. That method saves or
 * updates the local user record and returns a code. onPostExecute maps the code to one of three
 * outcomes: open MainActivity, fetch the QQ profile with GetQQInfoTask, or show an error. The
 * isQQLogin flag, set before each task starts, chooses the endpoint and how the user row is
 * written.
 */
package com.jalvonex.quickwork.ui;

import com.jalvonex.quickwork.config.Constant;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.LoginListAdapter;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.Sample;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app登陆界面
 * 
 * */
@SuppressLint("ShowToast")
public class LoginActivity extends ActivitySupport implements
		View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String TAG = "LoginActivity";
	/**
	 * Shared by the click handler and the tasks; reassigned before each navigation.
	 */
	private Intent intent = null;

	@ViewInject(R.id.et_mfgnum)
	private EditText et_mfgnum;

	@ViewInject(R.id.et_psw)
	private EditText et_psw;

	@ViewInject(R.id.login_btn_login)
	private Button login_btn_login;

	@ViewInject(R.id.iv_qq_login)
	private TextView iv_qq_login;

	@ViewInject(R.id.login_btn_register)
	private TextView login_btn_register;

	@ViewInject(R.id.login_tv_forget)
	private TextView login_tv_forget;

	@ViewInject(R.id.ib_down)
	private ImageView ib_down;

	@ViewInject(R.id.loading_box)
	private RelativeLayout loadbox;

	@ViewInject(R.id.rl_container)
	private FrameLayout rl_container;

	/**
	 * Account dropdown, created lazily on first open by initListView and reused after that.
	 */
	private PopupWindow pw;

	/**
	 * Inflated once in initViews and shared by every dropdown opening.
	 */
	private View loginwindow;

	private AnimationDrawable animationDrawable;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;

	private UserConfigManager dao;
	/**
	 * At most five saved accounts feed the dropdown. It stays null when the store returns an empty
	 * list; the arrow is hidden then, so the dropdown cannot be opened.
	 */
	private List<User> userlist1;
	private GetQQInfoTask getqqInfo;
	private MainApplication app;

	// 腾讯QQ
	public static String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static instance, created in onCreate; it must exist before onClickLogin runs.
	 */
	public static Tencent mTencent;
	/**
	 * Set by the QQ login callback and read later by LoginTask, updateorAddUser and GetQQInfoTask.
	 */
	private String qqopenid;
	private String access_token;
	/**
	 * Decides which endpoint LoginTask calls and whether the stored user gets a password or a QQ
	 * openid.
	 */
	private boolean isQQLogin;
	private DES des;
	/**
	 * Starts as a generic message; updateorAddUser replaces it with the server's mapped error
	 * before returning -2.
	 */
	private String errorCode = "未知错误";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Injection must come first, because initdata and initViews both use the injected fields.
		ViewUtils.inject(this);// 注解

		initdata();// 初始化数据
		initViews();// 初始化控件

		mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
	}

	private LoginTask logintask;

	// 数据准备
	private void initdata() {
		app = getMainApplication();
		dao = UserConfigManager.getInstance(this);
		try {
			// If this throws, des stays null, and the prefill and dropdown paths that call
			// authcode would then fail.
			des = DES.getInstance(Constant.DES_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<User> list = dao.findAll();
		if (list != null) {
			if (list.size() == 0) {
				ib_down.setVisibility(View.INVISIBLE);
			} else {
				// Caps the list at five; with eight saved accounts, the first five in findAll
				// order are kept.
				if (list.size() > 5) {
					userlist1 = list.subList(0, 5);
				} else {
					userlist1 = list;
				}
				// The first stored account prefills the form; its stored password is run through
				// authcode in ENCODE mode before display.
				et_mfgnum.setText(userlist1.get(0).getUserId());
				String authcodepsw = des.authcode(userlist1.get(0).getPassword(), "ENCODE",
						Constant.DES_KEY);
				et_psw.setText(authcodepsw);// 设置上一次登录的账号
			}
		} else {
			userlist1 = new ArrayList<User>();
		}
	}

	private void initViews() {
		if (loginwindow == null) {
			loginwindow = getLayoutInflater().inflate(
					R.layout.login_select_listview, null);
		}
		// 拦截加载框上的点击
		loadbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		et_mfgnum.setOnFocusChangeListener(this);
		et_psw.setOnFocusChangeListener(this);

		et_psw.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 当keyCode等于KEYCODE_ENTER，且当前是keyDown动作时触发 
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {  
                	String fmgnum = et_mfgnum.getText().toString();
					String psw = et_psw.getText().toString();
					// When a field is empty, focus moves to the first empty one with a toast, and
					// the method falls through to return false.
					if (TextUtils.isEmpty(fmgnum) || TextUtils.isEmpty(psw)) {
						if (TextUtils.isEmpty(fmgnum)) {
							et_mfgnum.requestFocus();
							CustomToast.showToast(LoginActivity.this,
									getResources().getString(
											R.string.login_input_count1),
									0);
						} else if (TextUtils.isEmpty(psw)) {
							et_psw.requestFocus();
							CustomToast.showToast(LoginActivity.this,
									getResources().getString(
											R.string.login_input_psw1),
									0);
						}
					} else {
						if (hasInternetConnected()) {
							// A task that is still running blocks a second one, so repeated Enter
							// presses send only one request.
							if (logintask != null
									&& logintask.getStatus() == AsyncTask.Status.RUNNING) {
								return false;
							}
							isQQLogin = false;
							logintask = new LoginTask() {};
							logintask.execute();

						}
						// A filled form consumes Enter even when offline, so no request is sent in
						// that case.
						return true;
					}
                }  
                return false;
			}
		});
		login_tv_forget.setOnClickListener(this);
		login_btn_login.setOnClickListener(this);
		iv_qq_login.setOnClickListener(this);
		login_btn_register.setOnClickListener(this);
		ib_down.setOnClickListener(this);
		// Any touch on the background takes focus from the fields and hides the keyboard.
		// Returning false lets the touch keep propagating.
		rl_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_container.setFocusable(true);
				rl_container.setFocusableInTouchMode(true);
				rl_container.requestFocus();
				forceCloseInput(et_mfgnum);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_down:// 选择帐号
			showSelectNumberDialog();
			forceCloseInput(et_mfgnum);
			break;
		case R.id.login_btn_login:// 登录
			StatService.onEvent(this, "login_mfgLogin_id", "登录页-魔方号登录");
			isQQLogin = false;
			String fmgnum = et_mfgnum.getText().toString();
			String psw = et_psw.getText().toString();
			if (TextUtils.isEmpty(fmgnum) || TextUtils.isEmpty(psw)) {
				if (TextUtils.isEmpty(fmgnum)) {
					et_mfgnum.requestFocus();
					CustomToast.showToast(
							LoginActivity.this,
							getResources().getString(
									R.string.login_input_count1), 0);
					// Each early break skips forceCloseInput, so the keyboard stays open for the
					// focused empty field.
					break;
				} else if (TextUtils.isEmpty(psw)) {

					et_psw.requestFocus();
					CustomToast.showToast(LoginActivity.this,
							getResources().getString(
									R.string.login_input_psw1), 0);
					break;
				}
			} else {
				if (hasInternetConnected()) {
					if (logintask != null
							&& logintask.getStatus() == AsyncTask.Status.RUNNING) {
						// Returning here also skips closing the keyboard while the earlier request
						// is still running.
						return;
					}
					logintask = new LoginTask() {
					};
					logintask.execute();
				}
			}
			forceCloseInput(et_psw);
			break;
		case R.id.login_btn_register: // 注册
			StatService.onEvent(this, "login_mfgRegister_id", "登录页-魔方号注册");
			intent = new Intent(this, RegistActivity.class);
			if (intent != null) {
				startActivity(intent);
			}
			// The login screen closes once registration opens.
			finish();
			break;
		case R.id.login_tv_forget:// 忘记密码
			StatService.onEvent(this, "login_forget_pwd_id", "登录页-忘记密码按钮");
			intent = new Intent(this, FindPwdActivity1.class);
			startActivity(intent);
			break;
		case R.id.iv_qq_login:
			if (hasInternetConnected()) {
				CustomToast.showToast(this, "请求QQ中", Toast.LENGTH_LONG);
				StatService.onEvent(this, "login_QQLogin", "登录页-QQ登录");
				CustomToast.showToast(this, "请求QQ中", Toast.LENGTH_LONG);
				isQQLogin = true;
				// The fields are cleared and unfocused before the QQ flow, so the form shows no
				// account while QQ sign-in is in progress.
				et_mfgnum.setText("");
				et_psw.setText("");
				et_mfgnum.clearFocus();
				et_psw.clearFocus();
				onClickLogin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 定义下拉框
	 */
	@SuppressLint("NewApi")
	private void showSelectNumberDialog() {
		// The list is re-bound on every opening, so it reflects the current userlist1.
		ListView listView = (ListView) loginwindow.findViewById(R.id.list);
		ListView mListView = initListView(listView);
		if (mListView != null) {
			// A transparent selector and no divider give the list items a plain look.
			mListView.setSelector(new ColorDrawable(0));
			mListView.setDivider(null);
			pw.showAsDropDown(et_mfgnum, 0, 0);
		}

	}

	private void onClickLogin() {
		// An existing session is logged out first, so login always starts a new authorization.
		if (mTencent.isSessionValid()) {
			mTencent.logout(this);
		}
		IUiListener listener = new BaseUiListener() {
			@Override
			public void onError(UiError e) {
				CustomToast.showToast(LoginActivity.this, R.string.qq_error, 0);
			}
			@Override
			public void onCancel() {
				CustomToast.showToast(LoginActivity.this, R.string.qq_error, 0);
			}
			@Override
			protected void doComplete(JSONObject values) {
				try {
					// A missing key throws JSONException, which is only printed, so the user sees
					// no message in that case.
					qqopenid = values.getString("openid");
					access_token = values.getString("access_token");
					if (qqopenid != null && !qqopenid.equals("")) {
						// Any earlier task is cancelled before a new QQ-based LoginTask starts
						// with the received openid.
						if (logintask != null) {
							logintask.cancel(true);
						}
						logintask = new LoginTask() {
						};
						logintask.execute();
					} else {
						CustomToast.showToast(LoginActivity.this,
								R.string.qq_error, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		mTencent.login(this, "all", listener);
        Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
	}

	/**
	 * Casts the SDK response to JSONObject and passes it to doComplete; the default handlers do
	 * nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			JSONObject jsonResponse = (JSONObject) response;
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * 填充登录帐号下拉框详情
	 * 
	 * @param lv
	 * @return
	 */
	private ListView initListView(ListView lv) {
		lv.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gray_square_bottom_corner_bg));
		lv.setOnItemClickListener(this);
		// The popup width is taken from the account field at first opening and kept afterwards.
		if (pw == null) {
			pw = new PopupWindow(loginwindow, et_mfgnum.getWidth(),
					LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
		}
		// A new adapter is built on each opening; it receives the popup, store and both fields.
		lv.setAdapter(new LoginListAdapter(userlist1, this, pw, dao,
				et_mfgnum, et_psw));
		return lv;
	}

	/**
	 * 登陆后设置登陆用户信息，如果存在更新，否则添加新用户，赋值
	 * 
	 * @param result
	 * @return 2:成功，1：获取QQ信息补全资料，-1：服务器连接失败，-2：登录异常，-3.解析登录用户失败
	 */
	private int updateorAddUser(String result) {
		// Returns -1 for a null reply and 2 when status is "1-001". For any other status it
		// returns 1 if this is a QQ login and the status is "3-013", and -2 otherwise. Any parse
		// or storage exception leaves the default -3.
		int i = -3;
		if (result == null) {
			return -1;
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
				String P_inclass = obj.getString("P_inclass");
				// A user row found by P_id is updated field by field; otherwise a new row is
				// added.
				User user = dao.query(P_id);
				// 设置新的User值，如果数据库存在值，就先从数据库获取User再更新
				String password;
				if (user != null) { // 存在更新，不存在添加
					// The typed password is run through authcode in DECODE mode so it can be
					// compared with the stored value.
					String enpsw = des.authcode(et_psw.getText().toString().trim(), "DECODE",
							Constant.DES_KEY);
					// The stored password changes only for account logins whose value differs.
					if (!enpsw.equals(user.getPassword()) && isQQLogin == false) {
						dao.updateByField("userId=?", user.getUserId(),
								"password", enpsw);
					}
					if (!P_alias.equals(user.getNickname())) {
						dao.updateByField("userId=?", user.getUserId(),
								"nickname", P_alias);
					}
					if (!P_photo.equals(user.getHead_icon_path())) {
						dao.updateByField("userId=?", user.getUserId(),
								"head_icon_path", P_photo);
					}
					if (!P_inclass.equals(user.getInclass())) {
						dao.updateByField("userId=?", user.getUserId(),
								"inclass", P_inclass);
					}
					// The login time is stored as a millisecond string, for example
					// "1700000000000".
					dao.updateByField("userId=?", user.getUserId(), "logintime",
							System.currentTimeMillis() + "");

					// login_type is set to 0 for account logins and 1 for QQ logins, which also
					// record the openid.
					if (isQQLogin == false) {
						dao.updateByFieldInt("userId=?", user.getUserId(),
								"login_type", 0);
					} else {
						dao.updateByFieldInt("userId=?", user.getUserId(),
								"login_type", 1);
						dao.updateByField("userId=?", user.getUserId(),
								"QQ_openId", qqopenid);
					}

				} else {
					if (isQQLogin == false) {
						password = des.authcode(et_psw.getText().toString().trim(), "DECODE",
								Constant.DES_KEY);
						dao.add(P_id, password, P_alias, 1, "0", P_inclass, 1,
								0, P_photo, System.currentTimeMillis() + "", "",
								0, 0, "");
					} else {
						// QQ-created users are stored with a null password and the current openid.
						password = null;
						dao.add(P_id, password, P_alias, 1, "0", P_inclass, 1,
								0, P_photo, System.currentTimeMillis() + "",
								qqopenid, 1, 0, "");
					}
				}
				// The row is marked as current first, then read back into the application as the
				// active user.
				dao.alterCurrentUser(P_id);
				app.setUser(dao.queryByisCurrent());
				i = 2;
			} else {
				if (isQQLogin && "3-013".equals(status)) {
					i = 1;
				} else {
					errorCode = ErrorCode2Msg.getLoginError(status);
					i = -2;
				}

			}

		} catch (Exception e) {
			LogUtil.e(TAG, "Exception", e);
		}
		return i;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cast holds because this listener is registered only on the two EditTexts.
		EditText textView = (EditText) v;
		if (hasFocus) {
			String hint = textView.getHint().toString();
			// On focus the hint is kept in the view tag and cleared; on blur the tag restores it,
			// so focus must come before blur.
			textView.setTag(hint);
			textView.setHint("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		} else {
			String hint = textView.getTag().toString();
			textView.setHint(hint);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled so that no callback runs against a destroyed screen.
		if (logintask != null) {
			logintask.cancel(true);
		}
		logintask = null;
		if (getqqInfo != null) {
			getqqInfo.cancel(true);
		}
		getqqInfo = null;
	}

	/**
	 * 异步：登录
	 * 
	 */
	class LoginTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String result = null;
			if (isQQLogin == false) {
				Sample s = new Sample();
				// The password is encrypted with Sample and the key before it is sent. The account
				// and password are read from the fields at run time.
				String encrypt = s.encrypt(et_psw.getText().toString().trim(),
						Constant.DES_KEY);
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("id", et_mfgnum.getText().toString().trim());
				params2.put("pwd", encrypt);
				HttpResponse response = HttpUtils.getInstance().sendLogin(
						"http://user.homework-service.example/Account/LoginAppSecurity", params2, false);
				// Only status 200 bodies are read; anything else leaves result null, which
				// updateorAddUser maps to -1.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					try {
						result = EntityUtils.toString(response.getEntity(),
								"UTF-8");
					} catch (Exception e) {

					}
				}
			} else {
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("openId", qqopenid);
				HttpResponse response = HttpUtils.getInstance().sendLogin(
						"http://user.homework-service.example/Account/AppQqLogin", params2, false);
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					try {
						result = EntityUtils.toString(response.getEntity(),
								"UTF-8");

					} catch (Exception e) {

					}
				}
			}
			// The database writes in updateorAddUser run here, on the background thread.
			return updateorAddUser(result);
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 2:
				// push_left_out,push_left_in用于界面跳页动画切换
				intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("login", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);// 跳页动画切换
				finish();
				// Clears the reference after navigation, so a later click is not blocked by a
				// finished task.
				logintask = null;
				break;
			case 1: // QQ不绑定：在主线程取QQ资料
				// The overlay stays visible here; GetQQInfoTask closes it when the profile fetch
				// ends.
				if (getqqInfo != null) {
					getqqInfo.cancel(true);
				}
				getqqInfo = new GetQQInfoTask();
				getqqInfo.execute();
				break;
			case -1:
				closeDialog();
				CustomToast.showToast(LoginActivity.this,
						getResources().getString(R.string.server_net_error), 0);
				break;
			case -2:
				closeDialog();
				// Shows the message that updateorAddUser set from the server status.
				CustomToast.showToast(LoginActivity.this,errorCode, 0);
				break;
			// An unparsable reply shows the same network message as a null reply.
			case -3:
				closeDialog();
				CustomToast.showToast(LoginActivity.this,
						getResources().getString(R.string.server_net_error), 0);
				break;
			default:
				closeDialog();
				break;
			}
		}
	}

	/*
	 * 点击下拉列表事件
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes userlist1 directly, matching the list handed to the adapter.
		String number = userlist1.get(position).getUserId();
		String psw = userlist1.get(position).getPassword();
		String authcodepsw = des.authcode(psw, "ENCODE", Constant.DES_KEY);
		et_psw.setText(authcodepsw);
		et_mfgnum.setText(number);
		pw.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back exits the app: it finishes the screen, calls app.exit and kills the process.
		finish();
		app.exit();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
		super.onBackPressed();
	}
	private void showDialog() {
		loadbox.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	private void closeDialog() {
		loadbox.setVisibility(View.GONE);
		animationDrawable.stop();
	}
	/**
	 * Fetches the QQ user profile with the stored token, app id and openid, then opens
	 * CompleteInfoActivity.
	 */
	class GetQQInfoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("oauth_consumer_key", mAppid);
			map.put("openid", qqopenid);
			String url = "https://graph.qq.com/user/get_user_info";
			HttpResponse response = HttpUtils.getInstance()
					.sendHttpQQAccessGet(url, map, false);
			// Non-200 or failed responses return null, and onPostExecute then shows nothing.
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					String resultcode = EntityUtils.toString(
							response.getEntity(), "UTF-8");
					return resultcode;
				} catch (Exception e) {
					LogUtil.i(TAG, getResources().getString(
							R.string.login_net_error));
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the overlay in every case, ending the loading state that LoginTask left on
			// for code 1.
			closeDialog();
			if (result != null) {
				try {
					StatService.onEvent(LoginActivity.this,
							"login_QQRegister_id", "登录页-QQ注册");
					JSONObject jsobobj = new JSONObject(result);
					String nickname = jsobobj.getString("nickname");
					String figureurl_qq_2 = jsobobj
							.getString("figureurl_qq_2");
					// The QQ nickname, avatar URL and openid go to CompleteInfoActivity; this
					// screen stays open underneath.
					Intent in = new Intent(LoginActivity.this,
							CompleteInfoActivity.class);
					in.putExtra("nickname", nickname);
					in.putExtra("figureurl_qq_2", figureurl_qq_2);
					in.putExtra("qqopenid", qqopenid);
					startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(LoginActivity.this,
							R.string.qq_error, 0);
				}
			}
		}

	}
}
