/*
 * Shows the signed-in user's profile page, lets the user replace their head picture, and opens the
 * screens for the user's questions, answers, fans, follows, diary, beans and settings. Each time
 * it is shown, it first fills the page from the locally stored current user and then fetches fresh
 * data from the server. The server reply is written back to the local store, published to the
 * application, announced by broadcast, and then rendered. A head picture change goes through three
 * steps: picker result, bitmap decode in the background, then a multipart upload. After the upload
 * finishes, the user info is refreshed.
 */
package com.jalvonex.quickwork.ui.user;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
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
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.ui.settings.SettingsActivity;
import com.jalvonex.quickwork.ui.studygod.XBDiaryActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.RefreshScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields marked with ViewInject are bound by ViewUtils.inject in onCreateView, so they are
 * null until that has run.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyCenterFrag extends BaseFragment implements View.OnClickListener {

	protected static final String TAG = "MyCenterFrag";
	private View v;
	@ViewInject(R.id.right_mycenter_img)
	private ImageView iv_setting;
	@ViewInject(R.id.iv_vipgrade)
	private ImageView iv_vipgrade;
	@ViewInject(R.id.iv_myhonoricon)
	private ImageView iv_myhonoricon;
	/**
	 * Set in onActivityCreated; initview and initData read it, so they must run after that point.
	 */
	private Context context;
	@ViewInject(R.id.rl_myques)
	private RelativeLayout rl_myques;
	@ViewInject(R.id.rl_myas)
	private RelativeLayout rl_myas;
	@ViewInject(R.id.rl_myfans)
	private RelativeLayout rl_myfans;
	@ViewInject(R.id.rl_myat)
	private RelativeLayout rl_myat;
	@ViewInject(R.id.rl_mydiary)
	private RelativeLayout rl_mydiary;
	@ViewInject(R.id.rl_myBeans)
	private RelativeLayout rl_myBeans;
	@ViewInject(R.id.iv_userheadimg)
	private CircleImageView iv_userheadimg;
	private TextView tv_mine;
	/**
	 * user holds the locally stored current user, and user2 holds the most recent server reply
	 * parsed into a User.
	 */
	private User user, user2;
	private UserConfigManager daoUser;
	/**
	 * Decoded head picture. ChangeHeadPicTask only uses it to check that the decode worked,
	 * because the file at smallPath is what gets uploaded.
	 */
	private Bitmap bm;

	private Intent intent;

	@ViewInject(R.id.tv_myfansnum)
	private TextView tv_myfansnum;
	@ViewInject(R.id.tv_myquesnum)
	private TextView tv_myquesnum;
	@ViewInject(R.id.tv_myasnum)
	private TextView tv_myasnum;
	@ViewInject(R.id.tv_myatnum)
	private TextView tv_myatnum;
	@ViewInject(R.id.tv_user_nick_name)
	private TextView tv_user_nick_name;
	@ViewInject(R.id.tv_adoptrate)
	private TextView tv_adoptrate;
	@ViewInject(R.id.tv_mybeans)
	private TextView myBeansTextView;
	@ViewInject(R.id.userLevel)
	private TextView userLevel;
	@ViewInject(R.id.textView_user_exp)
	private TextView textView_user_exp;
	private String smallPath;

	private MsgReceiver msgReceiver;
	@ViewInject(R.id.login_relative)
	private RelativeLayout login_relative;

	private LodingDialog lodingDialog;

	private HttpUtils httpUtils;

	/**
	 * Starts at 1, which maps to drawable level 0 until the server supplies P_qaclass.
	 */
	private int vipgrade = 1;

	@ViewInject(R.id.progressBar_user_level)
	private ProgressBar progressBar_user_level;
	@ViewInject(R.id.pro_bar)
	private ProgressBar pro_bar;
	/**
	 * Only the head picture upload is stored here, so onDestroy cancels that request and not user
	 * info requests.
	 */
	private HttpHandler handler;

	@ViewInject(R.id.scrollview1)
	private RefreshScrollView mScrollView;

	private BitmapUtils bitmapUtils;

	private String filepath;

	private Animation loadingAnim;

	/**
	 * True while a user info request is in flight. Every exit path of GetUserInfo resets it,
	 * including early returns, failures and the offline branch.
	 */
	private boolean isLoadDataIng = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent layout and the content layout are injected into the same fragment so fields
		// from both get bound. The content view is then placed into the refresh scroll view at
		// index 1.
		v = inflater.inflate(R.layout.user_center_parent, null);
		ViewUtils.inject(this, v);
		View layv = inflater.inflate(R.layout.user_center, null);
		ViewUtils.inject(this, layv);
		mScrollView.addChild(layv, 1);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtils.inject(v);

		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("action_click_tab_center");
		// Only senders holding Constant.APP_BROADCAST_PERMISSION can reach this receiver.
		// onDestroy unregisters it.
		getActivity().registerReceiver(msgReceiver, intentFilter1, Constant.APP_BROADCAST_PERMISSION, null);

		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		context = getActivity();
		daoUser = UserConfigManager.getInstance(context);
		initview();

	}

	/**
	 * Does nothing when offline or when no current user is stored. Otherwise it renders the cached
	 * user at once and then asks the server for fresh data.
	 */
	public void initData() {
		user = daoUser.queryByisCurrent();

		if (this.hasInternetConnected() && user != null) {
			initdata(user);
			GetUserInfo("http://api.example/Iteration/User/GetUserInfo");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Maps the 1-based grade to a 0-based drawable level; for example, vipgrade 3 selects level 2.
	 * Values of 0 or below leave the image as it is.
	 */
	protected void setVipgrade() {
		if (vipgrade > 0) {
			iv_vipgrade.getDrawable().setLevel(vipgrade - 1);
		}
	}

	/**
	 * Fields that are empty in the given user keep their previous text, so a partial reply does
	 * not blank the page. The numeric fields must hold integer strings, because parseInt throws on
	 * anything else.
	 */
	private void initdata(User user) {

		// A rank name is shown only for a non-negative level; a missing level or a negative one
		// hides the label.
		if (StringUtil.notEmpty(user.getP_xblevel())
				&& Integer.parseInt(user.getP_xblevel()) >= 0) {
			userLevel.setVisibility(View.VISIBLE);
			userLevel.setText(StudyGodCode.getRankName(user.getP_xblevel()));
		} else {
			userLevel.setVisibility(View.GONE);
		}

		if (StringUtil.notEmpty(user.getNickname())) {
			tv_user_nick_name.setText(user.getNickname());
		}
		if (StringUtil.notEmpty(user.getP_adopt())) {
			Integer.valueOf(user.getP_adopt());
		}

		if (StringUtil.notEmpty(user.getP_qct())) {
			tv_myquesnum.setText(user.getP_qct());
		}
		if (StringUtil.notEmpty(user.getP_act())) {
			tv_myasnum.setText(user.getP_act());
			Integer.valueOf(user.getP_act());
		}
		if (StringUtil.empty(user.getP_adopt())) {
			tv_adoptrate.setText("采纳率:0%");
		} else {
			tv_adoptrate.setText("采纳率:" + user.getP_adopt() + "%");
		}
		if (StringUtil.notEmpty(user.getP_photo())) {
			bitmapUtils.display(iv_userheadimg, StringUtil
					.BigConvertSmall(StringUtil.replaceSpace(user.getP_photo())));
		}
		if (StringUtil.notEmpty(user.getP_funs())) {
			tv_myfansnum.setText(user.getP_funs());
		}
		if (StringUtil.notEmpty(user.getP_atts())) {
			tv_myatnum.setText(user.getP_atts());
		}
		if (StringUtil.notEmpty(user.getP_bean())) {
			myBeansTextView.setText(user.getP_bean());
		}

		// 初始化用户等级
		if (StringUtil.notEmpty(user.getP_qaclass())) {
			vipgrade = Integer.parseInt(user.getP_qaclass());
			setVipgrade();
		}

		// The bar runs from qamin to qamax. For example, with qamin 100, qamax 300 and wdexp 180,
		// the max is 200, the progress is 80, and the text reads 180/300.
		if (StringUtil.notEmpty(user.getP_qamax())
				&& StringUtil.notEmpty(user.getP_qamin())) {
			textView_user_exp.setText(user.getP_wdexp() + "/"
					+ user.getP_qamax());
			progressBar_user_level.setMax(Integer.parseInt(user.getP_qamax())
					- Integer.parseInt(user.getP_qamin()));
			progressBar_user_level.setProgress(Integer.parseInt(user
					.getP_wdexp()) - Integer.parseInt(user.getP_qamin()));
		}
	}

	private void initview() {
		httpUtils = HttpUtils.getInstance();
		loadingAnim = AnimationUtils.loadAnimation(context,
				R.anim.round_loading);
		tv_mine = (TextView) v.findViewById(R.id.title);
		iv_setting.setImageResource(R.drawable.setting);
		iv_setting.setPadding(5, 5, 5, 5);
		iv_setting.setVisibility(View.VISIBLE);
		tv_mine.setText("我的");
		rl_myques.setOnClickListener(this);
		rl_myas.setOnClickListener(this);
		rl_myfans.setOnClickListener(this);
		rl_myat.setOnClickListener(this);
		rl_mydiary.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_userheadimg.setOnClickListener(this);
		rl_myBeans.setOnClickListener(this);

		// Pull to refresh records the stat event only when no load is running. It still calls
		// GetUserInfo, and when there is no user it ends the refresh at once so the spinner stops.
		mScrollView
				.setonRefreshListener(new RefreshScrollView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!isLoadDataIng) {
							StatService.onEvent(getActivity(),
									"myInfo_fresh_id", "我的信息-刷新");
						}
						// 刷新数据
						if (user == null) {
							mScrollView.onRefreshComplete();
							return;
						}
						GetUserInfo("http://api.example/Iteration/User/GetUserInfo");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The request codes matter in onActivityResult. Code 3 means a head picture result, and
		// every other code triggers a page refresh.
		switch (v.getId()) {
		// 头像图标

		case R.id.iv_userheadimg:
			StatService.onEvent(getActivity(), "myInfo_headPic_id", "我的信息-头像");
			if (hasInternetConnected()) {
				// A head picture change starts only when online, so no picture is chosen that
				// cannot be uploaded.
				intent = new Intent(context, SelectPicActivity.class);
				intent.putExtra("key_head_icon", true);
				startActivityForResult(intent, 3);
			}
			break;
		// 学霸日记
		case R.id.rl_mydiary:
			StatService.onEvent(getActivity(), "myMsg_xbDiary", "我的-学霸日记");
			intent = new Intent(getActivity(), XBDiaryActivity.class);
			intent.putExtra("isSelf", true);
			startActivity(intent);
			break;

		// 我的魔豆
		case R.id.rl_myBeans:
			StatService.onEvent(getActivity(), "myInfo_myBean_id", "我的信息-我的魔豆");
			intent = new Intent(getActivity(), MyMobeanActivity.class);
			startActivity(intent);
			break;
		// 我的提问
		case R.id.rl_myques:
			StatService
					.onEvent(getActivity(), "myInfo_myQuestion_id", "我的信息-我的提问");
			intent = new Intent(getActivity(), UserQuesActivity.class);
			startActivityForResult(intent, 1);
			break;

		// 我的回答
		case R.id.rl_myas:
			StatService
					.onEvent(getActivity(), "myInfo_myAnswer_id", "我的信息-我的回答");
			intent = new Intent(getActivity(), UserAnswerActivity.class);
			// Reads user directly, so this row needs a stored current user.
			intent.putExtra("key_m_id", user.getUserId());
			intent.putExtra("user", user);
			startActivityForResult(intent, 2);
			break;

		// 我的粉丝
		case R.id.rl_myfans:
			StatService.onEvent(getActivity(), "myInfo_myFans_id", "我的信息-我的粉丝");
			intent = new Intent(getActivity(), MyFansActivity.class);
			startActivityForResult(intent, 4);
			break;

		// 我的关注
		case R.id.rl_myat:
			StatService.onEvent(getActivity(), "myInfo_myAttention_id", "我的信息-我的关注");
			intent = new Intent(getActivity(), MyAttentionActivity.class);
			startActivityForResult(intent, 5);
			break;

		// 设置
		case R.id.right_mycenter_img:
			StatService.onEvent(getActivity(), "myInfo_set_id", "我的信息-设置");
			intent = new Intent(getActivity(), SettingsActivity.class);
			startActivityForResult(intent, 6);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code 0 is Activity.RESULT_CANCELED, so a cancelled picker does nothing. The
		// image file is decoded off the main thread, and the dialog and upload are started on the
		// main thread in onPostExecute.
		if (requestCode == 3) {
			if (resultCode != 0) {

				new AsyncTask<String, Integer, String>() {

					@Override
					protected String doInBackground(String... arg0) {
						// Both smallPath and bm are shared fields that ChangeHeadPicTask reads
						// next, so the decode must finish before the upload begins.
						smallPath = data
								.getStringExtra("key_upload_pic_path");
						bm = BitmapFactory.decodeFile(smallPath);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (hasInternetConnected()) {
							try {
								lodingDialog = getProgressDialog();
								lodingDialog.show();
								// Exceptions from showing the dialog or starting the upload are
								// dropped here, leaving the page unchanged.
								ChangeHeadPicTask();
							} catch (Exception e) {

							}
						}
					}
				}.execute();

			}
		} else {
			// Results from the question, answer, fan, follow and settings screens all land here
			// and reload the page.
			initData();// 从其他页面跳转回来，刷新界面
		}
	}

	private void ChangeHeadPicTask() {

		RequestParams fileParams = new RequestParams();

		File answerFile = null;

		// A null bitmap means the file at smallPath could not be decoded. In that case nothing is
		// sent, and only the dialog is closed.
		if (bm != null)
			answerFile = new File(smallPath);

		if (answerFile == null) {

			lodingDialog.dismiss();
			return;
		}

		fileParams.addBodyParameter("file", answerFile);

		handler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				"http://account.example/Grzx/UploadUserPhoto", fileParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						// A reply status of 1-001 means success. After that, the new photo URL is
						// shown and stored locally, and a full user info reload follows only when
						// state is "1".
						if (validateSession(result)) {
							try {
								JSONObject jsonObject;
								jsonObject = new JSONObject(result);

								String status = jsonObject.getString("status");
								if ("1-001".equals(status)) {
									JSONObject jObject = jsonObject
											.getJSONObject("result");
									String state = jObject.getString("state");
									String photoUrl = jObject
											.getString("photoUrl");

									CustomToast
											.showToast(
													getActivity(),
													R.string.upload_head_icon_sucess,
													0);
									if (StringUtil.notEmpty(photoUrl)) {
										bitmapUtils
												.display(
														iv_userheadimg,
														StringUtil.replaceSpace(photoUrl));
										savedata(StringUtil
												.replaceSpace(photoUrl));
									}
									if ("1".equals(state)) {
										GetUserInfo("http://api.example/Iteration/User/GetUserInfo");
									}
								} else {
									CustomToast
											.showToast(
													getActivity(),
													R.string.upload_head_icon_erro,
													0);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The dialog is closed and the temporary picture is deleted on every
						// reply, whether it succeeded or failed, so the temporary file does not
						// outlive the request.
						lodingDialog.dismiss();
						deleteTempFile(smallPath);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomToast.showToast(getActivity(),
								R.string.upload_head_icon_erro, 0);
						lodingDialog.dismiss();
						deleteTempFile(smallPath);
					}

				});
		// The bitmap can be recycled right after the request is queued, because the upload reads
		// the file rather than the bitmap.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
	}

	/**
	 * Writes the given value into the P_photo column of the stored row for the current userId. It
	 * returns the count that updateByField returns.
	 */
	private int savedata(String grade) {
		return dao.updateByField("userId=?", user.getUserId() + "", "P_photo",
				grade);
	}

	/**
	 * The caller must make sure user is not null, because the uid parameter is taken from it.
	 */
	public void GetUserInfo(String url) {
		isLoadDataIng = true;
		pro_bar.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");

		params.addQueryStringParameter("uid", user.getUserId());
		// A new random UUID makes every request URL distinct.
		params.addQueryStringParameter("t", UUID.randomUUID().toString());

		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							pro_bar.setVisibility(View.GONE);
							String result = responseInfo.result;

							// When validateSession rejects the reply, nothing is parsed. The flag
							// and the refresh spinner are still reset.
							if (!validateSession(result)) {
								isLoadDataIng = false;
								mScrollView.onRefreshComplete();
								return;
							}
							try {
								JSONObject ob = new JSONObject(result);
								String status = ob.getString("status");
								if (status == null) {
									isLoadDataIng = false;
									mScrollView.onRefreshComplete();
									return;
								}
								if (status != null
										&& !"1-001".equals(status)) {
									CustomToast.showToast(getActivity(),
											ErrorCode2Msg
													.getDefaultError(status), 0);
									isLoadDataIng = false;
									mScrollView.onRefreshComplete();
									return;
								} else {
									String resultJson = ob.getString("result");
									LogUtil.i("ting", "result ===== "
											+ resultJson);
									try {
										Gson gson = new Gson();
										user2 = gson.fromJson(resultJson,
												User.class);

										// The diary row only ever becomes visible here and is
										// never hidden again. Once shown, it stays visible for the
										// life of the view.
										if ("1".equals(user2.getP_isb())) {
											rl_mydiary.setVisibility(View.VISIBLE);
										}

									} catch (Exception e) {
										return;
									}

									if (user2 == null) {
										return;
									}

									// The reply is saved under the current user's id. The stored
									// row is then read back, the application's current user is
									// updated, and other screens are told by broadcast that the
									// update is done.
									user2.setUserId(user.getUserId());
									if (daoUser != null) {
										daoUser.updateMycenter(user2);
										user = daoUser.query(user2
												.getUserId());
										mainApplication
												.setUser(UserConfigManager
														.getInstance(
																getActivity())
														.queryByisCurrent());

										Intent msgNewIntent = new Intent();
										msgNewIntent
												.setAction("action_user_info_update_complete");
										context.sendBroadcast(msgNewIntent);
									}
									// The parsed reply, not the stored copy, is rendered, so
									// fields missing from the reply keep their current on-screen
									// text.
									initdata(user2);
								}

							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.e(TAG, "Exception", e);
								LogUtil.saveLog("BUG反馈_", e);
							} finally {
								// This block also runs after the early returns inside the try, so
								// each of those paths ends with the spinner hidden and the flag
								// cleared.
								mScrollView.onRefreshComplete();
								pro_bar.setVisibility(View.GONE);
								isLoadDataIng = false;
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							loadingAnim.cancel();
							mScrollView.onRefreshComplete();
							pro_bar.setVisibility(View.GONE);
							isLoadDataIng = false;
						}
					});
		} else {
			// When offline, no request is sent, and the loading state is reset right away.
			pro_bar.setVisibility(View.GONE);
			isLoadDataIng = false;
			mScrollView.onRefreshComplete();
		}

	}

	// 删除文件
	public static void deleteTempFile(String path) {
		// A null or empty path does nothing, and any error while deleting is only logged.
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

	/**
	 * Copies the stream into memory in 1 KB chunks until read returns -1. It closes the input
	 * stream it was given, so the caller must not use it afterwards.
	 */
	public static byte[] readStream(InputStream in) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		in.close();
		return outputStream.toByteArray();
	}

	/**
	 * Writes the bitmap as PNG to filepath/userId/headicon, creating the folder if needed and
	 * deleting any old file first. The quality value of 100 has no effect on PNG, which is
	 * lossless. Write errors are logged and not thrown.
	 */
	public void saveFileBitmap(String bitmapName, Bitmap bitmap,
			String userId) {

		File file1 = new File(filepath + "/" + userId + "/");
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File f = new File(filepath + "/" + userId + "/" + "headicon");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception", e);
			LogUtil.saveLog("BUG反馈_", e);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the pending upload keeps its callback from touching a destroyed view.
		// Unregistering the receiver pairs with the registration in onActivityCreated.
		super.onDestroy();
		if (handler != null)
			handler.cancel(true);
		getActivity().unregisterReceiver(msgReceiver);
	}

	class MsgReceiver extends BroadcastReceiver { // 接受消息的广播

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action triggers a silent data reload, but only when a current user is loaded.
			if (intent.getAction().equals("action_new_msg")
					|| intent.getAction().equals("action_click_tab_center")) {
				if (user != null) {
					GetUserInfo("http://api.example/Iteration/User/GetUserInfo");
				}
			}
		}
	}
}
