/*
 * Shows the ranking list for a promotion challenge and lets the user start that challenge.
 * onCreate builds the views, then loadData(0) fetches the ranking by GET. handleSuccess numbers
 * each entry by its server order, sorts the list, fills the adapter and starts a countdown from
 * the returned remaining seconds. The start button disables itself and calls loadData(1), which
 * POSTs the stored challenge id, saves the returned id and opens SelectQuestionActivity. Failures
 * on either path go through handleFail, whose retry view reruns loadData with the same type.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.XBInTaskAdapter;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.XBInTaskBean;
import com.jalvonex.quickwork.bean.XBInTaskListBean;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.settings.HelpActivity;
import com.jalvonex.quickwork.util.CountDownUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.Tools;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学霸排名列表页
 */
public class InTaskXBListActivity extends ActivitySupport implements View.OnClickListener {
	/**
	 * Current user, read from UserConfigManager in initView.
	 */
	private User user;
	// 每页显示的最大条数
	private int PAGE_SIZE = 7;
	private AnimationDrawable animationDrawable;
	private ImageView loadingImageView;
	/**
	 * Last parsed ranking response; handleSuccess reads P_leftTime, P_level, P_userInfo and P_id
	 * from it.
	 */
	private XBInTaskBean bean;
	XBInTaskAdapter adapter;
	XListViewNew listView;
	View loadbox;
	FrameLayout frame_box;
	private UserConfigManager dao;
	TextView back, curTime, timeTip, title, help, tv_tip;
	Button beginChallenge;
	CountDownUtil cd;
	View arrUp, arrDown;
	ImageView bottomBg;
	/**
	 * startTime keeps the remaining-seconds string from the last ranking response and is passed to
	 * the startTime method.
	 */
	String startTime = null, curTimeTxt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xueba_in_task_list);
		// 清除消息提醒标记
		NoticeManager.getInstance(this).clearLastMsgNotify();
		// initView must run before loadData, because loadData uses loadbox and animationDrawable,
		// which are set there.
		initView();
		loadData(0);
		LogUtil.i("ting", "宽＊高　：　" + getPhoneWith() + "*" + getPhoneHeight());
		LogUtil.i("ting", "屏幕密度DPI　：　" + getPhoneDensityDpi());
	}

	private void initView() {
		dao = UserConfigManager.getInstance(this);
		user = dao.queryByisCurrent();
		arrUp = findViewById(R.id.arr_up_tv);
		arrDown = findViewById(R.id.arr_down_tv);
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		loadbox = findViewById(R.id.loading_box);
		loadbox.setVisibility(View.GONE);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The cast requires the loading image's background to be an AnimationDrawable, otherwise
		// this throws ClassCastException.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		listView = (XListViewNew) findViewById(R.id.xbList);
		// 不需要上下拉
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// 设置适配器
		adapter = new XBInTaskAdapter(this, this.getPhoneWith());
		listView.setAdapter(adapter);

		// 监听事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The up arrow is hidden only while the first row is at the top.
				if (firstVisibleItem == 0) {
					arrUp.setVisibility(View.GONE);
				} else {
					arrUp.setVisibility(View.VISIBLE);
				}
				// The down arrow also hides one row early by the first test, e.g. first 3 +
				// visible 6 = 9 = total 10 - 1.
				if (firstVisibleItem + visibleItemCount == totalItemCount - 1 || view.getLastVisiblePosition() == view.getCount() - 1) {
					arrDown.setVisibility(View.GONE);
				} else {
					arrDown.setVisibility(View.VISIBLE);
				}

			}
		});

		// 设置事件监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			}
		});

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		help = (TextView) findViewById(R.id.help);
		help.setOnClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tip);
		// The index from Tools.getRandom(5) must fall within the xb_list_tip array, or this
		// throws.
		tv_tip.setText(getResources().getStringArray(R.array.xb_list_tip)[Tools.getRandom(5)]);
		beginChallenge = (Button) findViewById(R.id.beginChallenge);
		beginChallenge.setOnClickListener(this);
		beginChallenge.setBackgroundResource(R.drawable.begin_challenge_click);
		LinearLayout.LayoutParams beginLp = (LinearLayout.LayoutParams) beginChallenge.getLayoutParams();
		// Width is three quarters of the screen and height keeps a 504:150 ratio, e.g. 720 px
		// gives w = 180*3 = 540 and h = (int)(540/504*150) = 160.
		int w = getPhoneWith() / 4 * 3;
		int h = (int) (w / 504f * 150);
		beginLp.width = w;
		beginLp.height = h;
		beginChallenge.setLayoutParams(beginLp);
		title = (TextView) findViewById(R.id.title);
		curTime = (TextView) findViewById(R.id.curTime);
		timeTip = (TextView) findViewById(R.id.timeTip);
		// Text sizes are adjusted only for 240 dpi screens 720 or 540 px wide; other screens keep
		// the layout sizes.
		if (getPhoneDensityDpi() == 240 && getPhoneWith() == 720) {
			curTime.setTextSize(18);
			timeTip.setTextSize(18);
			tv_tip.setTextSize(16);
		} else if (getPhoneDensityDpi() == 240 && getPhoneWith() == 540) {
			curTime.setTextSize(14);
			timeTip.setTextSize(14);
		}
		bottomBg = (ImageView) findViewById(R.id.bottom_bg);
		ViewGroup.LayoutParams layoutParams = bottomBg.getLayoutParams();
		// Bottom image height scales 224 px at 720 px width; the 0.0 forces floating division, so
		// 540 px gives 168 and 1080 px gives 336.
		layoutParams.height = (int) ((0.0 + getPhoneWith()) / 720 * 224);
		bottomBg.setLayoutParams(layoutParams);

	}

	/**
	 * Ensures the timeout notice is shown at most once per instance on resume.
	 */
	private boolean isShow;

	@Override
	protected void onResume() {
		super.onResume();
		if (!isShow) {
			// CountDownUtil.isFinish is a static flag, so its state carries across screens that
			// use the countdown.
			if (CountDownUtil.isFinish) {
				CountDownUtil.showTimeOut(this);
				isShow = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from any started activity closes this screen; other codes are ignored.
		switch (resultCode) {
		case 1:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 加载数据 用于第一次加载和开启挑战
	 * @param initType 0 为第一次加载 1 开启挑战
	 */
	public void loadData(final int initType) {
		// Only the first load shows the spinner; starting a challenge relies on the disabled
		// button instead.
		if (initType == 0) {
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}

		// 先判断网络
		if (!hasInternetConnected()) {
			// Offline is reported with error type 1, distinct from server errors (0) and an empty
			// list (2).
			handleFail(getString(R.string.check_connection), initType, 1);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			HttpRequest.HttpMethod requestType = null;
			String url = null;
			RequestParams params = new RequestParams();
			if (initType == 0) {
				requestType = HttpRequest.HttpMethod.GET;
				url = "http://api.example/Super/Rise/GetRiseInfo";
			} else if (initType == 1) {
				requestType = HttpRequest.HttpMethod.POST;
				url = "http://api.example/Super/Rise/OpenChallenge";
				// Replaces the params built above; challengeId comes from the preferences helper
				// spUtil.
				params = new RequestParams();
				params.addQueryStringParameter("challengeId", spUtil.getChallengeID());
			}
			httpUtils.send(requestType, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					LogUtil.i("eee", result);
					// Only a response that passes validateSession is parsed; otherwise the
					// callback ends here.
					if (validateSession(result)) {
						try {
							JSONObject ob = new JSONObject(result);
							// Status "1-001" means success; any other status fails with an empty
							// message and error type 0.
							if ("1-001".equals(ob.getString("status"))) {
								handleSuccess(ob.getString("result"), initType);
							} else {
								handleFail("", initType, 0);
							}
						} catch (JSONException e) {
							// A body that is not JSON or lacks "status" or "result" is treated as
							// a server error.
							handleFail(getResources().getString(R.string.server_net_error, initType), initType, 0);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.i("eee", msg);
					LogUtil.i("ting", "联网失败" + msg);
					handleFail(getResources().getString(R.string.server_net_error, initType), initType, 0);
				}
			});
		}
	}

	public void handleSuccess(String json, int inittype) {
		if (inittype == 0) {

			LogUtil.i("ting", "学霸排名列表请求成功 结果 : " + json);

			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);

			// 解析数据
			Gson gson = new Gson();
			bean = gson.fromJson(json, XBInTaskBean.class);

			if (bean != null && bean.P_userInfo != null && bean.P_userInfo.size() > 0) {
				startTime = bean.P_leftTime;
				// The title names the level above P_level, e.g. P_level "2" gives
				// getRankName("3"); a non-numeric P_level makes parseInt throw.
				title.setText(StudyGodCode.getRankName((Integer.parseInt(bean.P_level) + 1) + "") + "晋级赛");

				// 先设置排名
				for (int i = 0; i < bean.P_userInfo.size(); i++) {
					XBInTaskListBean reRankBean = bean.P_userInfo.get(i);
					reRankBean.ranking = i + 1;
				}

				// 再给集合排序
				Collections.sort(bean.P_userInfo);
				// 填数据
				adapter.refreshList(bean.P_userInfo, bean.P_id);
				startTime(startTime);
			} else {
				// An empty or missing user list shows the error view with type 2, and its retry
				// reloads the ranking.
				handleFail(getString(R.string.xb_tip_no_date), 0, 2);
			}

		} else {

			LogUtil.i("ting", "开始挑战请求成功 返回数据 : " + json);

			// If P_challengeId is missing, the stored id stays unchanged but the screen still
			// moves on to question selection.
			try {
				JSONObject jsonObject = new JSONObject(json);
				String P_challengeId = jsonObject.getString("P_challengeId");

				SharePreferenceUtil sp = new SharePreferenceUtil(this);
				sp.setChallengeID(P_challengeId);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(this, SelectQuestionActivity.class);
			startActivity(intent);
			finish();
			// Re-enables the button disabled in onClick.
			beginChallenge.setEnabled(true);
		}
	}

	/**
	 * 开启倒计时
	 * @param startTime 剩余秒数
	 */
	private void startTime(String startTime) {
		if (startTime != null) {
			// Converts seconds to milliseconds, e.g. "90" gives 90000.
			int timeMinutes = Integer.parseInt(startTime);
			long ms = timeMinutes * 1000;

			LogUtil.i("ting", "服务器返回倒计时时间  : " + ms);

			// Cancels the instance getinstance returns and clears the static countDownUtil field
			// before starting, so a reload replaces any running countdown rather than adding a
			// second one.
			CountDownUtil.getinstance(ms, 1000L, curTime, this).cancel();
			CountDownUtil.countDownUtil = null;
			CountDownUtil.getinstance(ms, 1000L, curTime, this).start();
		}
	}

	public void handleFail(String message, final int inittype, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		// The calls shown pass only 0 or 1, so they always get the retryable error view; the toast
		// is for other inittype values.
		if (inittype < 2) {
			showExceptionView(frame_box, message, errortype, new SetText() {

				@Override
				public void onClick() {
					// Retry removes the error view, restarts the spinner and repeats the same
					// request type.
					removeErrorView(frame_box);
					animationDrawable.start();
					loadbox.setVisibility(View.VISIBLE);
					loadData(inittype);
				}
			});
		} else {
			CustomToast.showToast(this, message, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			StatService.onEvent(this, "xbList_rank_back", "学霸列表排名-返回");
			finish();
			break;
		case R.id.help:
			StatService.onEvent(this, "xbList_rank_help", "学霸列表排名-帮助");
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("FROM_WHICH", 4);
			startActivity(intent);
			break;
		case R.id.beginChallenge:
			StatService.onEvent(this, "xbList_rank_start", "学霸列表排名-开启挑战");
			// Disabled to block repeated taps while the request runs; handleSuccess enables it
			// again.
			beginChallenge.setEnabled(false);
			loadData(1);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag so the timeout notice can show again.
		isShow = false;
	}
}
