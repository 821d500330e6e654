/*
 * Runs the sign-up screen: the user types a nickname and password, picks one of twelve grades from
 * a grid, and then picks either a schooling system (first nine grades) or a subject track (last
 * three). Each choice is collected in reUser, where 3 in edu or wenli means nothing has been
 * picked yet. The header OK button validates the form and starts RegistTask, which posts the
 * encrypted password and the selections on a background thread. On a success status the returned
 * account is saved locally as the current user and MainActivity opens; otherwise a toast shows the
 * mapped error.
 */
package com.jalvonex.quickwork.ui;

import com.jalvonex.quickwork.config.Constant;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.LoginUser;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.DeviceUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.Sample;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Serves as the single click and focus listener for its own views, including every grade cell the
 * adapter inflates.
 */
public class RegistActivity extends ActivitySupport implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	protected static final String TAG = "RegistActivity";
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;

	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;

	@ViewInject(R.id.header_btn_ok)
	private Button regist_complete;

	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;

	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;

	@ViewInject(R.id.et_password)
	private EditText et_password;

	@ViewInject(R.id.gv_grade_item)
	private GridView gv_grade_item;

	public GridViewAdapter1 gridadapter1;

	private Intent intent;
	private LodingDialog loadingDialog;
	/**
	 * Non-null while a registration request is pending; postData starts no new task until this is
	 * reset to null in onPostExecute, the dialog's cancel handler or onDestroy.
	 */
	private RegistTask registtask;
	@ViewInject(R.id.sixandthree)
	private TextView sixandthree;
	@ViewInject(R.id.fiveandfour)
	private TextView fiveandfour;

	@ViewInject(R.id.ll_nickname)
	private LinearLayout ll_nickname;

	@ViewInject(R.id.ll_passwordname)
	private LinearLayout ll_passwordname;
	@ViewInject(R.id.ll_xue_zhi)
	private LinearLayout ll_xue_zhi;
	@ViewInject(R.id.ll_wen_li)
	private LinearLayout ll_wen_li;
	@ViewInject(R.id.tv_year_item)
	private TextView tv_year_item;
	@ViewInject(R.id.tv_li_ke)
	private TextView tv_li_ke;
	@ViewInject(R.id.tv_wen_ke)
	private TextView tv_wen_ke;
	@ViewInject(R.id.tv_bu_fen)
	private TextView tv_bu_fen;

	/**
	 * A cell's index in this array decides the inclass code in onClick: 0-5 become x1-x6, 6-8
	 * become c1-c3 and 9-11 become g1-g3.
	 */
	private static final String gradenames[] = { "一年级", "二年级", "三年级", "四年级",
			"五年级", "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三" };

	/**
	 * Trimmed snapshots taken when OK is pressed, read later by RegistTask to build the request.
	 */
	private String nickname;
	private String psw;

	private MainApplication app;
	private UserConfigManager dao;
	/**
	 * Holds the form state across clicks until the request is sent and the reply is stored.
	 */
	private User reUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.regist);
		ViewUtils.inject(this);
		app = getMainApplication();
		dao = UserConfigManager.getInstance(this);
		reUser = new User();
		// 3 marks edu and wenli as not chosen; the OK checks test for it and the request sends 0
		// in its place.
		reUser.setEdu(3);
		reUser.setWenli(3);
		gridadapter1 = new GridViewAdapter1();
		gv_grade_item.setAdapter(gridadapter1);
		init();
	}

	private void init() {
		loadingDialog = LodingDialog.createDialog(this);
		DeviceUtil deutil = new DeviceUtil(this);
		// This id goes into the request as the seed parameter.
		String id = deutil.getRegistId();
		reUser.setDeviceID(id);
		// Shows the password characters unmasked instead of as dots.
		et_password
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		header_tv_title.setText(getResources().getString(R.string.regist));
		gv_grade_item.setOnItemClickListener(this);
		et_nickname.setOnFocusChangeListener(this);
		et_password.setOnFocusChangeListener(this);
		ll_nickname.setOnClickListener(this);
		ll_passwordname.setOnClickListener(this);
		regist_complete.setVisibility(View.VISIBLE);
		regist_complete.setText(getResources().getString(R.string.complite));
		regist_complete.setOnClickListener(this);
		header_tv_back.setOnClickListener(this);
		sixandthree.setOnClickListener(this);
		fiveandfour.setOnClickListener(this);

		tv_li_ke.setOnClickListener(this);
		tv_wen_ke.setOnClickListener(this);
		tv_bu_fen.setOnClickListener(this);

		// Touching empty space moves focus onto the container so neither field keeps it, then
		// hides the keyboard.
		ll_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				closeInput();
				// Returning false leaves the touch unconsumed, so the container's children and
				// normal handling still receive it.
				return false;
			}
		});
	}

	private class GridViewAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return gradenames.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call; the position stored as the TextView tag is how
			// onClick later learns which grade was tapped.
			View view = View.inflate(RegistActivity.this,
					R.layout.regist_tv_gridview_item, null);
			TextView tv = (TextView) view.findViewById(R.id.textitem);
			tv.setTag(position);
			tv.setText(gradenames[position]);
			// Cells get the activity as their own click listener, so taps reach onClick's default
			// branch rather than onItemClick.
			view.setOnClickListener(RegistActivity.this);
			return view;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grade items are handled in onClick through their own click listener.
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard first, whatever was clicked.
		closeInput();
		switch (v.getId()) {

		case R.id.header_tv_back:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.header_btn_ok:
			// Checks run in order and stop at the first failure: empty nickname, empty password,
			// no grade, missing schooling system, missing track, then the length limits in
			// checkData.
			nickname = et_nickname.getText().toString().trim();
			reUser.setNickname(et_nickname.getText().toString().trim());
			reUser.setPassword(et_password.getText().toString().trim());
			psw = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				et_nickname.requestFocus();
				CustomToast.showToast(this, "请输入昵称", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(psw)) {
				et_password.requestFocus();
				CustomToast.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
				
			}else if(reUser.getInclass()==null){
				CustomToast.showToast(this, "请选择年级", Toast.LENGTH_SHORT);
				
			}else if("x1x2x3x4x5x6c1c2c3".contains(reUser.getInclass())&&reUser.getEdu()==3){
				CustomToast.showToast(this, "请选择学制", Toast.LENGTH_SHORT);
			}
			
			else if("g1g2g3".contains(reUser.getInclass())&&reUser.getWenli()==3){
				CustomToast.showToast(this, "请选择文理", Toast.LENGTH_SHORT);
			} 
			
			else {
				// Only a form passing the length limits reaches postData.
				if (checkData()) {
					StatService.onEvent(this, "login_mfgRegister_commit_id",
							"登录页-魔方号注册完成");
					postData();
				}
			}
			break;

		case R.id.ll_nickname:
			et_nickname.requestFocus();
			break;

		case R.id.ll_passwordname:
			et_password.requestFocus();
			break;
		// Schooling choices store edu 0 or 1; clearBg removes the other button's highlight first.
		case R.id.sixandthree:
			clearBg();
			reUser.setEdu(0);
			sixandthree.setBackgroundColor(getResources().getColor(
					R.color.nav_bg));
			sixandthree.setTextColor(Color.WHITE);
			break;
		case R.id.fiveandfour:
			clearBg();
			reUser.setEdu(1);
			fiveandfour.setBackgroundColor(getResources().getColor(
					R.color.nav_bg));
			fiveandfour.setTextColor(Color.WHITE);
			break;
		// Track choices store wenli 0, 1 or 2 after clearing all three highlights.
		case R.id.tv_li_ke:
			clearWenLiBg();
			reUser.setWenli(0);
			tv_li_ke.setBackgroundColor(getResources().getColor(R.color.nav_bg));
			tv_li_ke.setTextColor(Color.WHITE);
			break;
		case R.id.tv_wen_ke:
			clearWenLiBg();
			reUser.setWenli(1);
			tv_wen_ke.setBackgroundColor(getResources()
					.getColor(R.color.nav_bg));
			tv_wen_ke.setTextColor(Color.WHITE);
			break;
		case R.id.tv_bu_fen:
			clearWenLiBg();
			reUser.setWenli(2);
			tv_bu_fen.setBackgroundColor(getResources().getColor(R.color.nav_bg));
			tv_bu_fen.setTextColor(Color.WHITE);
			break;

		// Any other id is taken to be a grade cell: its root is a RelativeLayout whose first child
		// is the label TextView carrying the position tag.
		default:
			RelativeLayout ra = (RelativeLayout) v;

			TextView tv = (TextView) ra.getChildAt(0);
			// Resets the highlight of all twelve cells, so this relies on the grid holding twelve
			// cell children.
			for (int i = 0; i < 12; i++) {
				RelativeLayout rt = (RelativeLayout) gv_grade_item.getChildAt(i);
				TextView tv1 = (TextView)rt.getChildAt(0);
				tv1.setTextColor(Color.parseColor("#5f6065"));
				tv1.setSelected(false);
			}
			tv.setTextColor(Color.WHITE);
			tv.setSelected(true);
			int inclass = (Integer) tv.getTag();
			// Example: tapping position 7 takes the second branch and stores c2; position 10 takes
			// the third, stores g2 and swaps the schooling row for the track row.
			if (inclass < 6) {
				// Moving to a non-high-school grade discards any track choice, while an earlier
				// schooling choice is kept.
				clearWenLiBg();
				reUser.setWenli(3);
				tv_year_item.setText("学制");
				ll_xue_zhi.setVisibility(View.VISIBLE);
				ll_wen_li.setVisibility(View.GONE);
				reUser.setInclass("x" + (inclass + 1));
			} else if (inclass >= 6 && inclass < 9) {
				clearWenLiBg();
				reUser.setWenli(3);
				tv_year_item.setText("学制");
				ll_xue_zhi.setVisibility(View.VISIBLE);
				ll_wen_li.setVisibility(View.GONE);
				reUser.setInclass("c" + (inclass - 5));
			} else if (inclass >= 9) {
				// Moving to a high-school grade discards any schooling choice so edu returns to
				// the unset value.
				clearBg();
				reUser.setEdu(3);
				tv_year_item.setText("文理");
				ll_xue_zhi.setVisibility(View.GONE);
				ll_wen_li.setVisibility(View.VISIBLE);
				reUser.setInclass("g" + (inclass - 8));
			}

			break;
		}

	}
	private void clearBg() {
		sixandthree.setTextColor(Color.parseColor("#5f6065"));
		fiveandfour.setTextColor(Color.parseColor("#5f6065"));
		sixandthree.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
		fiveandfour.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
	}
	private void clearWenLiBg(){
		tv_li_ke.setTextColor(Color.parseColor("#5f6065"));
		tv_wen_ke.setTextColor(Color.parseColor("#5f6065"));
		tv_bu_fen.setTextColor(Color.parseColor("#5f6065"));
		tv_li_ke.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
		tv_wen_ke.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
		tv_bu_fen.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
	}

	/**
	 * Repeated OK taps while a request is pending, or taps without a connection, do nothing here.
	 */
	private void postData() {

		if (hasInternetConnected() && registtask == null) {
			registtask = new RegistTask();
			registtask.execute();
		}
	}

	/**
	 * Returns true only when the nickname is at most 20 by StringUtil.String_length and the
	 * password is 6 to 20 characters; otherwise it toasts and focuses the offending field.
	 */
	private boolean checkData() {
		boolean result = false;
		// Measures the untrimmed text, unlike the trimmed values checked in onClick.
		if (StringUtil.String_length(et_nickname.getText().toString()) > 20) {
			CustomToast.showToast(RegistActivity.this,
					"请保持您的昵称<20字节，一个汉字2个字节", Toast.LENGTH_SHORT);
			et_nickname.requestFocus();
		} else {
			// Example: "abc12" has length 5 and is rejected; a 20-character password passes.
			if (et_password.getText().toString().length() > 20
					|| et_password.getText().toString().length() < 6) {
				CustomToast.showToast(RegistActivity.this, "请保持您的密码在6-20之间！",
						Toast.LENGTH_SHORT);
				et_password.requestFocus();
			} else {
				result = true;
			}

		}

		return result;
	}

	/**
	 * Back always returns to LoginActivity, the same as the header back button.
	 */
	@Override
	public void onBackPressed() {
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops a running request so its result is not delivered to a destroyed screen.
		if (registtask != null && registtask.getStatus() == AsyncTask.Status.RUNNING) {
			registtask.cancel(true); // 如果Task还在运行，则先取消它
		}
		registtask = null;
		super.onDestroy();
	}

	class RegistTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
			// Cancelling the loading dialog also cancels the request and frees postData to start a
			// new one.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (registtask != null
							&& registtask.getStatus() == AsyncTask.Status.RUNNING) {
						registtask.cancel(true); // 如果Task还在运行，则先取消它
					}
					registtask = null;
					loadingDialog.dismiss();

				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			HttpResponse response = null;
			Map<String, String> params2 = new HashMap<String, String>();
			Sample sample = new Sample();
			// Only the encrypted form of the password leaves the device, keyed with
			// Constant.DES_KEY.
			String encrypt = sample.encrypt(psw, Constant.DES_KEY);
			params2.put("alias", nickname);
			params2.put("pwd", encrypt);
			params2.put("inclass", reUser.getInclass());
			// The unset value 3 is sent as 0; for example a high-school user always sends edu 0.
			params2.put("edu", (reUser.getEdu() == 3 ? 0 : reUser.getEdu())
					+ "");
			params2.put("wenli",
					(reUser.getWenli() == 3 ? 0 : reUser.getWenli()) + "");
			params2.put("seed", reUser.getDeviceID());

			response = HttpUtils
					.getInstance()
					.sendLogin(
							"http://user.example/Account/RegistAppSecurity",
							params2, false);
			if (response == null || response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			try {
				InputStream content = entity.getContent();
				// 从网络流转换为字符串
				return StringUtil.readStream(content);

			} catch (Exception e) {
				LogUtil.i(TAG, "解析网络出错");
				e.printStackTrace();
				// 记录错误日志
				LogUtil.e(TAG, "Exception", e);
				LogUtil.saveLog("BUG反馈_", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Resetting the task first lets the user retry after any failure below.
			loadingDialog.dismiss();
			registtask = null;
			if (result != null) {// 网络请求数据不为空
				try {
					JSONObject jsonobj = new JSONObject(result);

					String status = jsonobj.getString("status");
					// "1-001" is the only status treated as success; its result field holds the
					// account as JSON.
					if ("1-001".equals(status)) {
						String jsonvalue = jsonobj.getString("result");
						Gson gson = new Gson();
						LoginUser loginUser = gson.fromJson(jsonvalue,
								LoginUser.class);
						String P_id = loginUser.getP_id();
						String P_alias = loginUser.getP_alias();
						String P_photo = loginUser.getP_photo();

						// The value passed to dao.add is reUser's password run through DES
						// authcode in DECODE mode.
						DES des = DES.getInstance(Constant.DES_KEY);
						String password = des.authcode(reUser.getPassword(),
								"DECODE", Constant.DES_KEY);

						// Unset edu and wenli are stored as 0, matching what was sent.
						dao.add(P_id, password, P_alias, 1, "0",
								reUser.getInclass(),
								(reUser.getEdu() == 3 ? 0 : reUser.getEdu()),
								(reUser.getWenli() == 3 ? 0 : reUser.getWenli()),
								P_photo,
								System.currentTimeMillis() + "", "", 0, 0, "");
						// Marks the new account as current and reads it back, so the application
						// receives the stored record.
						dao.alterCurrentUser(P_id);
						User user = dao.queryByisCurrent();

						CustomToast.showToast(RegistActivity.this, "注册成功",
								Toast.LENGTH_SHORT);
						app.setUser(user);

						intent = new Intent(RegistActivity.this,
								MainActivity.class);
						// Opens the main screen on fragment 0 with a login flag, then closes this
						// screen.
						intent.putExtra("FRAG_WHICH", 0);
						intent.putExtra("login", true);
						startActivity(intent);
						finish();
					} else {// 请求失败
						CustomToast.showToast(RegistActivity.this,
								ErrorCode2Msg.getRegistError(status),
								Toast.LENGTH_SHORT);

					}
				} catch (Exception e) {
					e.printStackTrace();
					// 记录错误日志
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
					LogUtil.i(TAG, "网络错误");
					CustomToast.showToast(RegistActivity.this,
							R.string.server_net_error, Toast.LENGTH_SHORT);
				}
			} else {
				CustomToast.showToast(RegistActivity.this,
						R.string.server_net_error, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText textView = (EditText) v;
		if (hasFocus) {
			String hint = textView.getHint().toString();
			textView.setTag(hint);
			textView.setHint("");
		} else {
			String hint = textView.getTag().toString();
			textView.setHint(hint);
		}
	}
}
