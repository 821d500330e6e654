/*
 * Shows the current user's profile and account settings, and sends each settings row to its own
 * screen. onCreate loads the current user from UserConfigManager, injects the views and asks the
 * server for the bind info, which can fill in the stored phone or QQ record. onResume calls
 * initData, so the shown fields are rebuilt from the local record each time the screen returns.
 * For a new avatar, the picker's result is decoded off the main thread and then uploaded by
 * ChangeHeadPicTask. Binding QQ runs a Tencent login whose openid goes to BindQQTask, and
 * docomplete stores it; the fields isbindqq and qqopenid are shared by these paths.
 */
package com.jalvonex.quickwork.ui.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.BindQQTask;
import com.jalvonex.quickwork.task.CheckVersionTask;
import com.jalvonex.quickwork.task.ICallBack;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.ui.VersionUpdateActivity;
import com.jalvonex.quickwork.ui.msg.MsgConfigActivity;
import com.jalvonex.quickwork.util.BackUtil;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICallBack, so the docomplete hook at the end of the class can store the QQ openid
 * after a bind.
 */
public class SettingsActivity extends ActivitySupport implements View.OnClickListener, ICallBack {
	private static final String TAG = "SettingsActivity";
	@ViewInject(R.id.saveFlowText)
	private TextView saveFlowText;
	@ViewInject(R.id.settings_rl_pwd)
	private RelativeLayout settings_rl_pwd;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.header_tv_back)
	private TextView header_iv_back;
	@ViewInject(R.id.tv_updatedesc)
	private TextView tv_updatedesc;
	@ViewInject(R.id.setting_tv_update)
	private RelativeLayout setting_tv_update;
	@ViewInject(R.id.settings_rl_update)
	private RelativeLayout settings_rl_update;// 检查版本
	@ViewInject(R.id.settings_rl_nickname)
	private RelativeLayout settings_rl_nickname;
	@ViewInject(R.id.settings_rl_info)
	private RelativeLayout settings_rl_info;
	@ViewInject(R.id.settings_rl_save)
	private RelativeLayout settings_rl_save;
	@ViewInject(R.id.settings_rl_helper)
	private RelativeLayout settings_rl_helper;
	@ViewInject(R.id.settings_rl_feedback)
	private RelativeLayout settings_rl_feedback;
	@ViewInject(R.id.settings_btn_exit)
	private Button settings_btn_exit;
	@ViewInject(R.id.settings_rl_grade)
	private RelativeLayout settings_rl_grade;
	/**
	 * A single Intent field that each click case overwrites before it starts the next screen.
	 */
	private Intent intent = null;
	@ViewInject(R.id.setting_iv_header)
	private CircleImageView setting_iv_header;
	@ViewInject(R.id.user_nickname)
	private TextView user_nickname;
	@ViewInject(R.id.user_nianji)
	private TextView user_nianji;
	@ViewInject(R.id.head_icon_dis)
	private TextView head_icon_dis;
	@ViewInject(R.id.user_Id)
	private TextView user_Id;
	@ViewInject(R.id.bang_text)
	private TextView bang_text;
	@ViewInject(R.id.bang_qq_text)
	private TextView bang_qq_text;
	@ViewInject(R.id.rl_bind_phone)
	private RelativeLayout rl_bind_phone;
	@ViewInject(R.id.rl_bind_qq)
	private RelativeLayout rl_bind_qq;
	private User user;
	private UserConfigManager userManager;
	private SharePreferenceUtil spUitl;
	/**
	 * smallPath and bm are written by the background decode in onActivityResult and read by
	 * ChangeHeadPicTask, which runs after it.
	 */
	private String smallPath;
	private Bitmap bm;
	/**
	 * Holds the avatar upload request so that the back key and onDestroy can cancel it; it is
	 * assigned once an upload starts and never set back to null.
	 */
	private HttpHandler handler;
	private LodingDialog lodingDialog;
	private BitmapUtils bitmapUtils;
	/**
	 * Kept so a second version-check click can tell whether the earlier task is still RUNNING.
	 */
	private CheckVersionTask setCheckVersionTask;
	/**
	 * When true, the QQ row ignores clicks and initData shows the bound label; it is set from the
	 * stored openid or from a server bind report.
	 */
	private boolean isbindqq;
	/**
	 * Set by the QQ login callback; both the bind-info response and docomplete write this value
	 * into the local user record.
	 */
	private String qqopenid;
	private BindQQTask bindqq;

	// QQ
	private String access_token;
	/**
	 * Static and created again on every onCreate from mAppid and the application context.
	 */
	public static Tencent mTencent;
	public static String mAppid = "YOUR_QQ_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		spUitl = new SharePreferenceUtil(this);
		mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
		userManager = UserConfigManager.getInstance(this);
		user = userManager.queryByisCurrent();
		// Views must be injected before initViews, because initViews dereferences every injected
		// field.
		ViewUtils.inject(this);
		initViews();

		// Relies on queryByisCurrent returning a user here, because this line dereferences it with
		// no null check.
		isbindqq = !StringUtil.isEmpty(user.getQQ_openId());
		getBindInfo("http://user.homework-app.example/Grzx/UserBindInfo");
	}

	/**
	 * Sends a GET only when a connection is present, and nothing happens on failure. A status of
	 * "1-001" means success, and the "result" field holds a JSON string that is parsed a second
	 * time.
	 */
	public void getBindInfo(final String url) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@SuppressLint("ShowToast")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					LogUtil.i("aaaa", result);
					try {
						JSONObject jsonobj = new JSONObject(result);
						String status = jsonobj.getString("status");
						if ("1-001".equals(status)) {
							JSONObject jsonvalue = new JSONObject(jsonobj.getString("result"));
							String P_phone = jsonvalue.getString("P_phone");
							String P_bindQQ = jsonvalue.getString("P_bindQQ");
							// Reads the current user again from the manager instead of using the
							// field, so that the check uses the freshest stored values.
							User user = UserConfigManager.getInstance(SettingsActivity.this).queryByisCurrent();
							if (user != null) {
								// 绑定手机
								if (StringUtil.isEmpty(user.getMobile()) && !StringUtil.isEmpty(P_phone) && StringUtil.doEmpty(P_phone).length() == 11) {
									userManager.updateByField("userId=?", user.getUserId() + "", "mobile", P_phone);
									bang_text.setText("手机号" + P_phone + "已绑定");
								}
								// 绑定qq
								if (!isbindqq && !StringUtil.isEmpty(P_bindQQ) && "1".equals(P_bindQQ)) {
									userManager.updateByField("userId=?", user.getUserId() + "", "QQ_openId", qqopenid);
									isbindqq = true;
									bang_qq_text.setText(R.string.set_has_bind_qq);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG, "error", e);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		}
	};

	private void initViews() {
		// The version line is the hint resource followed by the installed APK version.
		tv_updatedesc.setText(getResources().getString(R.string.hint_version) + getApkVersion());

		header_tv_title.setText(R.string.settings);

		header_iv_back.setVisibility(View.VISIBLE);
		header_iv_back.setText("我的");
		header_iv_back.setOnClickListener(this);
		settings_rl_pwd.setOnClickListener(this);
		settings_rl_update.setOnClickListener(this);
		setting_tv_update.setOnClickListener(this);
		settings_rl_nickname.setOnClickListener(this);
		settings_rl_info.setOnClickListener(this);
		settings_rl_save.setOnClickListener(this);
		settings_rl_helper.setOnClickListener(this);
		settings_rl_feedback.setOnClickListener(this);
		settings_btn_exit.setOnClickListener(this);
		rl_bind_phone.setOnClickListener(this);
		rl_bind_qq.setOnClickListener(this);
		settings_rl_grade.setOnClickListener(this);
		setting_iv_header.setOnClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;

		case R.id.setting_tv_update:
		// The header image and the update row both open the picker in head-icon mode, and request
		// code 3 is matched in onActivityResult.
		case R.id.setting_iv_header:
			StatService.onEvent(this, "set_headPic_id", "设置-头像");
			if (hasInternetConnected()) {
				intent = new Intent(SettingsActivity.this, SelectPicActivity.class);
				intent.putExtra("key_head_icon", true);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.settings_rl_nickname:
			StatService.onEvent(this, "set_name_id", "设置-修改昵称");
			intent = new Intent(SettingsActivity.this, AlternicknameActivity.class);
			intent.putExtra("userId", user.getUserId());
			intent.putExtra("nickname", user.getNickname());
			startActivity(intent);
			break;
		case R.id.settings_rl_grade:
			StatService.onEvent(this, "set_grade_id", "设置-修改年级");
			intent = new Intent(SettingsActivity.this, ChangeGradeActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_rl_pwd:
			StatService.onEvent(this, "set_password", "设置-修改密码");
			intent = new Intent(SettingsActivity.this, UpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_bind_phone:
			StatService.onEvent(this, "set_phone_id", "设置-绑定手机");
			intent = new Intent(SettingsActivity.this, BindPhoneActivity.class);
			startActivity(intent);
			break;
		// Starts a QQ login only when QQ is not yet bound and the device is online.
		case R.id.rl_bind_qq: {
			if (!isbindqq) {
				StatService.onEvent(this, "set_qq_id", "设置-绑定QQ");
				if (hasInternetConnected()) {
					onClickLogin();
				}
			}
		}
			break;
		case R.id.settings_rl_info:
			StatService.onEvent(this, "set_msg_id", "设置-消息设置");
			intent = new Intent(this, MsgConfigActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_rl_save:
			StatService.onEvent(this, "set_flow_id", "设置-省流量设置");
			intent = new Intent(SettingsActivity.this, SaveFlowActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_rl_helper:
			StatService.onEvent(this, "set_help_id", "设置-帮助");
			intent = new Intent(SettingsActivity.this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_rl_feedback:
			StatService.onEvent(this, "set_feedBack_id", "设置-反馈");
			intent = new Intent(SettingsActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_rl_update:
			StatService.onEvent(this, "set_update_id", "设置-检查版本更新");
			// A task that has finished or been cancelled no longer reports RUNNING, so a new check
			// is allowed; only a running task blocks a click, and it shows a toast.
			if (setCheckVersionTask != null && setCheckVersionTask.getStatus() == AsyncTask.Status.RUNNING) {
				CustomToast.showToast(SettingsActivity.this, "请不要重复检查", 0);
			} else if (hasInternetConnected()) {
				setCheckVersionTask = new CheckVersionTask(this, 1, new CheckVersionTask.CheckVersionListener() {
					@Override
					public void toGuidOrAutoLoginHandle() {
					}

					@Override
					public void updateNewVersion(VersonBean bean) {
						// Opens the update screen with the returned bean unless that screen is
						// already running, so it is never stacked twice.
						if (!BackUtil.isActivityRunning(SettingsActivity.this,
								VersionUpdateActivity.class.getName())) {
							Intent in = new Intent(SettingsActivity.this, VersionUpdateActivity.class);
							in.putExtra("bean", bean);
							startActivity(in);
						}
					}
				});
				setCheckVersionTask.execute();
			}
			break;
		// Logging out stops all three push clients, clears notifications and services through
		// mainApplication, then opens LoginActivity with CLEAR_TOP and closes this screen.
		case R.id.settings_btn_exit: {
			PushManager.stopWork(getApplicationContext());
			XGPushManager.unregisterPush(this);
			MiPushClient.unregisterPush(this);
			mainApplication.outCurrentClearNotiAndService();
			intent = new Intent(SettingsActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			finish();
			break;
		}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled pick leaves the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3: {

				// 获得数据为缩略图smallPath
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						smallPath = data.getStringExtra("key_upload_pic_path");
						bm = BitmapFactory.decodeFile(smallPath);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (hasInternetConnected()) {
							lodingDialog = getProgressDialog();
							lodingDialog.show();
							ChangeHeadPicTask();
							// Sets tag 1 on the header view after starting an upload.
							setting_iv_header.setTag(1);
						}
					}
				}.execute();
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * With no valid session it starts a login with the "all" scope; with a valid session the click
	 * only logs out and binds nothing.
	 */
	private void onClickLogin() {
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					try {
						qqopenid = values.getString("openid");
						// Any earlier bind task is cancelled first, so only the newest openid is
						// sent.
						if (bindqq != null) {
							bindqq.cancel(true);
						}
						bindqq = new BindQQTask(SettingsActivity.this);
						bindqq.execute(qqopenid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			mTencent.login(this, "all", listener);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		} else {
			mTencent.logout(this);
		}
	}

	/**
	 * Does nothing for an empty path or a file that does not exist, and any exception while
	 * deleting is caught and printed.
	 */
	public static void deleteTempFile(String path) {
		File pathFile = null;
		try {
			if (StringUtil.notEmpty(path)) {
				pathFile = new File(path);
			}
			if (pathFile != null && pathFile.exists()) {
				pathFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once an upload has started, handler stays non-null, so each later back key cancels it,
		// finishes the screen and skips the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && handler != null) {
			handler.cancel(true);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request or task still in flight so their callbacks do not update this screen
		// after it is gone.
		if (handler != null) {
			handler.cancel(true);
		}
		if (setCheckVersionTask != null) {
			setCheckVersionTask.cancel(true);
		}
		if (bindqq != null) {
			bindqq.cancel(true);
		}
		bindqq = null;
	};

	/**
	 * Casts each login response to JSONObject and passes it to doComplete, which subclasses
	 * override; errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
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

	@Override
	protected void onResume() {
		super.onResume();
		initData();

	}

	private void initData() {
		// Reloads the user on every resume, so changes saved in child screens (nickname, grade,
		// phone) appear here.
		userManager = UserConfigManager.getInstance(this);
		user = userManager.queryByisCurrent();
		if (user != null) {
			String defaultHeadIcon = "http://pic2.homework-app.example/img/photo/boydef.gif";
			// 头像
			if (StringUtil.notEmpty(user.getP_photo())) {
				bitmapUtils.display(setting_iv_header, StringUtil.BigConvertSmall(StringUtil.replaceSpace(user.getP_photo())));
			}
			// The hint says a photo is already set only when the photo URL is not empty and
			// differs from the default image URL.
			if (StringUtil.notEmpty(user.getP_photo()) && !user.getP_photo().equals(defaultHeadIcon)) {// 有头像
				head_icon_dis.setText(R.string.set_click_head);
			} else {
				head_icon_dis.setText(R.string.first_upload_head_photo);
			}
			// 真实的id
			user_Id.setText(user.getUserId());
			user_nickname.setText(user.getNickname());
			if (!StringUtil.isEmpty(user.getMobile())) {
				bang_text.setText(StringUtil.doEmpty(user.getMobile()) + "已绑定");
			}
			// An 11-character phone is masked: 13812345678 gives "138" plus "****" plus
			// substring(7) "5678", which replaces the plain text set just above.
			if (!StringUtil.isEmpty(user.getMobile()) && StringUtil.doEmpty(user.getMobile()).length() == 11) {
				String phone = StringUtil.doEmpty(user.getMobile());
				bang_text.setText("手机号" + phone.substring(0, 3) + "****" + phone.substring(7) + "已绑定");
			}

			// The grade code "x0" leaves the grade label unchanged; any other code is mapped to a
			// display string, and a null code would throw here.
			if (!user.getInclass().equals("x0")) {
				user_nianji.setText(StringUtil.getGradeValueByCode(user.getInclass()));
			}
			if (!StringUtil.isEmpty(user.getQQ_openId())) {
				bang_qq_text.setText(R.string.set_has_bind_qq);
			}
		}
		// Data-saving mode has priority over image display, and auto is shown only when both are
		// off.
		if (spUitl != null) {
			if (spUitl.getIsSaveModeStatus()) {
				saveFlowText.setText(R.string.savemode);
			} else if (spUitl.getIsShowImgStatus()) {
				saveFlowText.setText(R.string.showimage);
			} else {
				saveFlowText.setText(R.string.set_auto_save);
			}
			// Also shows the bound label when bind-info set isbindqq but the stored openid is
			// still empty.
			if (isbindqq) {
				bang_qq_text.setText(R.string.set_has_bind_qq);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void ChangeHeadPicTask() {
		RequestParams fileParams = new RequestParams();
		File answerFile = null;
		// A File is made only when the decode produced a bitmap; otherwise the dialog is dismissed
		// and nothing is sent.
		if (bm != null) {
			answerFile = new File(smallPath);
		}
		if (answerFile == null) {
			lodingDialog.dismiss();
		} else {
			// The image is sent as the multipart field "file" in a POST, and the returned handler
			// is kept so it can be cancelled.
			fileParams.addBodyParameter("file", answerFile);
			handler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "http://user.homework-app.example/Grzx/UploadUserPhoto", fileParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							lodingDialog.dismiss();
							// validateSession from the base class decides whether the body is
							// parsed; when it returns false only the dialog dismiss has happened.
							if (validateSession(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									String status = jsonObject.getString("status");
									if ("1-001".equals(status)) {
										JSONObject jObject = jsonObject.getJSONObject("result");
										// A missing "state" key throws here, which sends the
										// response to the error toast in the catch block.
										jObject.getString("state");
										String photoUrl = jObject.getString("photoUrl");
										// 上传成功
										CustomToast.showToast(SettingsActivity.this, R.string.upload_head_icon_sucess, 0);
										if (StringUtil.notEmpty(photoUrl)) {
											bitmapUtils.display(setting_iv_header, StringUtil.replaceSpace(photoUrl));
											// Saves the new URL in the local record, so the next
											// initData shows the same photo.
											savedata(StringUtil.replaceSpace(photoUrl));
											head_icon_dis.setText(R.string.set_click_head);
										}
									} else {
										CustomToast.showToast(SettingsActivity.this, R.string.upload_head_icon_erro, 0);
									}
									lodingDialog.dismiss();
									deleteTempFile(smallPath);
								} catch (JSONException e) {
									e.printStackTrace();
									CustomToast.showToast(SettingsActivity.this, R.string.upload_head_icon_erro, 0);
									deleteTempFile(smallPath);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							lodingDialog.dismiss();
							CustomToast.showToast(SettingsActivity.this, "上传头像失败", 0);
							deleteTempFile(smallPath);
						}
					});
			// The bitmap only showed that the file decoded, so it is recycled as soon as the
			// request is queued.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
				bm = null;
			}
		}
	}

	/**
	 * Returns what updateByField reports for the P_photo change of the current user.
	 */
	private int savedata(String data) {
		int ret = -1;
		ret = userManager.updateByField("userId=?", user.getUserId() + "", "P_photo", data);
		return ret;
	}

	@Override
	public void docomplete() {
		userManager.updateByField("userId=?", user.getUserId() + "", "QQ_openId", qqopenid);
		bang_qq_text.setText(R.string.set_has_bind_qq);

	}
}
