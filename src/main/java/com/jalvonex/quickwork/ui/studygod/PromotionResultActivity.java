/*
 * Shows the outcome of a promotion challenge: a rank list, a result animation and three buttons.
 * The result bean either arrives in the launching intent (when "isTimeOut" is true) or comes from
 * a GET request whose "status" must be "1-001" before its "result" JSON is parsed by Gson. Either
 * way, P_rankRes picks the fail or success view, and the success view later opens
 * GetGiftBagActivity. The field animationDrawable is shared: it first holds the loading spinner's
 * animation, and initSucessView or initFailView replaces it with the result animation, so later
 * start or stop calls act on whichever was assigned last.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.UpGreadResultAdapter;
import com.jalvonex.quickwork.bean.UpGreadResultBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.Tools;
import com.jalvonex.quickwork.view.XListViewNew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : 晋级结果页面
 * 
 */
public class PromotionResultActivity extends ActivitySupport implements View.OnClickListener {
	/** 返回首页按钮 */
	private LinearLayout backHomeLayout;

	/** 加载视图 **/
	private RelativeLayout loadbox;
	private ImageView loadingImageView;
	private FrameLayout frame_box;
	private AnimationDrawable animationDrawable;

	/** 内容视图 **/
	private User user;
	private UserConfigManager dao;

	private TextView XBLevel;
	View arrUp;
	View arrDown;
	Button btn1;
	Button btn2;
	ImageView tip1;
	ImageView tip2;
	ImageView tip3;
	ImageView bottomBg;
	XListViewNew listView;
	UpGreadResultAdapter adapter;
	UpGreadResultBean bean;

	ImageView animImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_result);
		// Clears the saved challenge ID, which QuitChallengeActivity reads and sends as
		// "challengeId", so no later give-up request carries this challenge's ID.
		spUtil.setChallengeID("");
		dao = UserConfigManager.getInstance(this);
		user = dao.queryByisCurrent();
		initView();
		Intent intent = getIntent();
		// When true, the caller has already put the result bean under "GreadResultBean", so no
		// request is made and the loading box is hidden at once; otherwise loadData(0) fetches the
		// result.
		boolean isTimeOut = intent.getBooleanExtra("isTimeOut", false);
		if (isTimeOut) {
			loadbox.setVisibility(View.GONE);
			bean = (UpGreadResultBean) intent.getSerializableExtra("GreadResultBean");
			// The list is refreshed only when user info is present, but the result view is still
			// chosen below.
			if (bean.P_userInfo != null) {
				adapter.refreshList(bean);
			}
			// Only the exact string "0" counts as failure; any other value, including null, leads
			// to the success view.
			if ("0".equals(bean.P_rankRes)) {
				initFailView();
			} else {
				initSucessView();
			}
		} else {
			loadData(0);
		}
	}

	/**
	 * Swaps the anim1 background to the success frame animation and points animationDrawable at
	 * it, replacing the loading animation.
	 */
	private void initSucessView() {
		animImg = (ImageView) findViewById(R.id.anim1);
		animImg.setBackgroundResource(R.drawable.up_grade_suc);
		animationDrawable = (AnimationDrawable) animImg.getBackground(); // 获取到帧动画对象
		animImg.setVisibility(View.VISIBLE);
		animationDrawable.start();
		btn2.setBackgroundResource(R.drawable.continue_click);
		tip1.setImageResource(R.drawable.up_grade_suc_tip1);
		tip2.setImageResource(R.drawable.up_grade_suc_tip2);
		tip3.setImageResource(R.drawable.up_grade_suc_tip3);
		LinearLayout.LayoutParams tipLp = (LinearLayout.LayoutParams) tip3.getLayoutParams();
		// Gives the third tip a weight of 10 inside its LinearLayout, a layout only the success
		// view applies.
		tipLp.weight = 10;
		tip3.setLayoutParams(tipLp);
		// P_level is shown as-is here, whereas the fail view shows the next rank.
		XBLevel.setText(StudyGodCode.getRankName(bean.P_level));
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				animImg.setVisibility(View.GONE);
				StatService.onEvent(PromotionResultActivity.this, "xb_pt_succeed_giftbag", "学霸-晋级成功-领取礼包");
				// The gift screen opens only if this activity is still on top after the 1300 ms
				// delay, so it is not launched over a screen the user has already moved to.
				if (Tools.getTopActivityName(PromotionResultActivity.this).equals(
						"com.jalvonex.quickwork.ui.studygod.PromotionResultActivity")) {
					// P_level must parse as a decimal integer here. The two branches differ only
					// in whereFrom: 1 when Tools.isLadder accepts the level, 0 otherwise, and both
					// pass the same bean.
					if (Tools.isLadder(Integer.parseInt(bean.P_level))) {
						Intent intent = new Intent(PromotionResultActivity.this, GetGiftBagActivity.class);
						intent.putExtra("whereFrom", 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("GreadResultBean", bean);
						intent.putExtras(bundle);
						startActivity(intent);// 启动一个新的页面
					} else {
						Intent intent = new Intent(PromotionResultActivity.this, GetGiftBagActivity.class);
						intent.putExtra("whereFrom", 0);
						Bundle bundle = new Bundle();
						bundle.putSerializable("GreadResultBean", bean);
						intent.putExtras(bundle);
						startActivity(intent);// 启动一个新的页面
					}
				}
			}
		}, 1300);
	}

	private void initFailView() {
		animImg = (ImageView) findViewById(R.id.anim1);
		animImg.setBackgroundResource(R.drawable.up_grade_fail);
		animationDrawable = (AnimationDrawable) animImg.getBackground(); // 获取到帧动画对象
		animImg.setVisibility(View.VISIBLE);
		animationDrawable.start();
		btn2.setBackgroundResource(R.drawable.restart_click);
		tip1.setImageResource(R.drawable.up_grade_fail_tip1);
		tip2.setImageResource(R.drawable.up_grade_fail_tip2);
		tip3.setImageResource(R.drawable.up_grade_fail_tip3);
		// The fail layout pushes the first tip down by a top margin of 10 instead of changing
		// tip3's weight.
		LinearLayout.LayoutParams tipLp = (LinearLayout.LayoutParams) tip1.getLayoutParams();
		tipLp.topMargin = 10;
		tip1.setLayoutParams(tipLp);
		// Shows the rank one above P_level, the rank that was not reached. For example, P_level
		// "3" displays the name for "4".
		XBLevel.setText(StudyGodCode.getRankName(String.valueOf(Integer.parseInt(bean.P_level) + 1)));
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				animImg.setVisibility(View.GONE);
			}
		}, 1300);
	}

	/**
	 * @description 初始化布局
	 * 
	 */
	private void initView() {
		backHomeLayout = (LinearLayout) findViewById(R.id.back_home);
		backHomeLayout.setOnClickListener(this);
		// 加载视图
		loadbox = (RelativeLayout) findViewById(R.id.loading_box);
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// This is the loading spinner's animation, started in loadData and stopped in
		// handleSuccess or handleFail.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground(); // 获取到帧动画对象
		// 内容视图
		XBLevel = (TextView) findViewById(R.id.xb_level);
		arrUp = findViewById(R.id.arr_up_tv);
		arrDown = findViewById(R.id.arr_down_tv);
		btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(this);
		btn1.setBackgroundResource(R.drawable.share_click);
		LinearLayout.LayoutParams btn1Lp = (LinearLayout.LayoutParams) btn1.getLayoutParams();
		// Two buttons share the width minus 150 px of margins, with height scaled by 90/191. For a
		// width of 720: (720-150)/2 = 285, and 285/191.0*90 ≈ 134.3, truncated to 134. btn2
		// repeats this formula.
		btn1Lp.height = (int) ((getPhoneWith() - 30 * 5) / 2 / 191.0 * 90);
		btn1Lp.leftMargin = 60;
		btn1.setLayoutParams(btn1Lp);
		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setOnClickListener(this);
		btn2.setBackgroundResource(R.drawable.continue_click);
		LinearLayout.LayoutParams btn2Lp = (LinearLayout.LayoutParams) btn2.getLayoutParams();
		btn2Lp.height = (int) ((getPhoneWith() - 30 * 5) / 2 / 191.0 * 90);
		btn2Lp.leftMargin = 30;
		btn2Lp.rightMargin = 60;
		btn2.setLayoutParams(btn2Lp);

		tip1 = (ImageView) findViewById(R.id.tip1);
		tip2 = (ImageView) findViewById(R.id.tip2);
		tip3 = (ImageView) findViewById(R.id.tip3);
		listView = (XListViewNew) findViewById(R.id.xbList);

		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// 构造适配器
		adapter = new UpGreadResultAdapter(this, getPhoneWith());
		// 为listView 设置适配器
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The up arrow hides only while the first row is at position 0.
				if (firstVisibleItem == 0) {
					arrUp.setVisibility(View.GONE);
				} else {
					arrUp.setVisibility(View.VISIBLE);
				}
				// The down arrow hides when the last visible position is the final row, or when
				// first + visible equals total minus one.
				if ((firstVisibleItem + visibleItemCount == totalItemCount - 1)
						|| (view.getLastVisiblePosition() == view.getCount() - 1)) {
					arrDown.setVisibility(View.GONE);
				} else {
					arrDown.setVisibility(View.VISIBLE);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			}
		});

		bottomBg = (ImageView) findViewById(R.id.bottom_bg);
		ViewGroup.LayoutParams layoutParams = bottomBg.getLayoutParams();
		// Scales the bottom image from a 720×224 design. A 1080-wide screen gives 1080/720.0*224 =
		// 336.
		layoutParams.height = (int) (getPhoneWith() / 720.0 * 224);
		bottomBg.setLayoutParams(layoutParams);
	}

	/**
	 * 
	 * @param initType
	 *            0-初始加载
	 */
	public void loadData(final int initType) {
		// Only the initial load starts the spinner here; the retry callback in handleFail starts
		// it itself before calling back in.
		if (initType == 0) {
			animationDrawable.start(); // 播放动画
			loadbox.setVisibility(View.VISIBLE);
		}
		// When offline, no request is sent and the error view is shown with errortype 1.
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType, 1);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			String url = "http://api.example/Super/Rise/RiseResult";
			RequestCallBack<String> callback = new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// The body is parsed only if validateSession accepts it. Any non-"1-001"
					// status string is passed on as the error message, and unparsable JSON becomes
					// "解析异常".
					if (validateSession(result)) {
						try {
							JSONObject ob = new JSONObject(result);
							if ("1-001".equals(ob.getString("status"))) {
								handleSuccess(ob.getString("result"), initType);
							} else {
								handleFail(ob.getString("status"), initType, 0);
							}
						} catch (JSONException e1) {// 服务器返回数据无法解析
							handleFail("解析异常", initType, 0);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.i("ting", "联网失败" + msg);
					handleFail(getResources().getString(R.string.server_net_error, initType), initType, 0);
				}
			};
			httpUtils.send(HttpRequest.HttpMethod.GET, url, null, callback);
		}
	}

	public void handleSuccess(String json, int inittype) {
		LogUtil.i("ting", "晋级结果请求成功 结果 : " + json);
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		Gson gson = new Gson();
		// Gson returns null for an empty body. That case shows the "mall_no_list" error with
		// errortype 2 and returns before P_rankRes is read.
		bean = gson.fromJson(json, UpGreadResultBean.class);
		if (bean != null) {
			adapter.refreshList(bean);
		} else {
			handleFail(getString(R.string.mall_no_list), 0, 2);
			return;
		}
		// 显示挑战结果
		if (bean.P_rankRes.equals("0")) {
			initFailView();
		} else {
			initSucessView();
		}
	}

	public void handleFail(String message, final int inittype, int errortype) {
		LogUtil.i("ting", "晋级结果请求失败 结果 : " + message);
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		// Pull refresh and pull load stay off, so the only way to reload is the retry callback
		// below.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// The retry callback removes the error view from frame_box, restarts the spinner and calls
		// loadData again with the same inittype.
		showExceptionView(frame_box, message, errortype, new SetText() {

			@Override
			public void onClick() {
				removeErrorView(frame_box);
				animationDrawable.start(); // 播放动画
				loadbox.setVisibility(View.VISIBLE);
				loadData(inittype);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回首页 **/
		case R.id.back_home:
			Intent intent = new Intent(PromotionResultActivity.this, MainActivity.class);
			intent.putExtra("FRAG_WHICH", 0);
			startActivity(intent);
			finish();
			break;
		case R.id.btn1:
			Intent intent2 = new Intent(PromotionResultActivity.this, StudyGodShareActivity.class);
			// P_id is sent in both cases; state is 2 for a failed promotion and 1 for a successful
			// one.
			if ("0".equals(bean.P_rankRes)) {
				intent2.putExtra("P_id", bean.P_id);
				intent2.putExtra("state", 2);
			} else {
				intent2.putExtra("P_id", bean.P_id);
				intent2.putExtra("state", 1);
			}
			startActivity(intent2);
			break;
		case R.id.btn2:
			// Clears the last message notification, sets the global IS_NEW_UP_GRADE flag, opens
			// SearchRivalActivity and finishes this screen, whichever result is showing.
			NoticeManager.getInstance(PromotionResultActivity.this).clearLastMsgNotify();
			StatService.onEvent(PromotionResultActivity.this, "xb_pt_fd_again", "学霸-晋级失败-重新晋级");
			MainApplication.IS_NEW_UP_GRADE = true;
			Intent i = new Intent(PromotionResultActivity.this, SearchRivalActivity.class);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}
}
