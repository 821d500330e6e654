/*
 * Runs the answer home screen, which shows a spinning circle, a status line that changes every
 * three seconds, an optional advert banner, a thousands-grouped count, and four tappable areas.
 * onResume starts a Timer whose ticks go to the Handler, which steps a shared index through the
 * statuses held by a RushAnswerStateTask, and it also starts GetAnswerHomeTask to fetch the count;
 * onPause cancels the Timer. Tapping the xueba layout shows a loading dialog, disables that layout
 * and calls loadData. loadData's callbacks go through handleSuccess, which picks an activity from
 * an integer result, or through handleFail, which shows a toast.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.AdvertiseBean;
import com.jalvonex.quickwork.bean.RushStateBean;
import com.jalvonex.quickwork.task.RushAnswerStateTask;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.ui.studygod.GuideActivity;
import com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.OpenXBFailActivity;
import com.jalvonex.quickwork.ui.studygod.PromotionResultActivity;
import com.jalvonex.quickwork.ui.studygod.SearchRivalActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerHomeFrag extends BaseFragment implements View.OnClickListener,
		ViewSwitcher.ViewFactory {
	public static final String TAG = "AnswerHomeFrag";
	private ImageView circleImg;
	private GetAnswerHomeTask getanswerHometask;
	private TimerTask task;
	private Timer timer;
	private RelativeLayout rushLayout;
	private LinearLayout xuebaLayout;
	private TextView advertiseTv;
	private LinearLayout helpLayout;
	private Animation an;
	private AdvertiseBean adbean;
	private RushAnswerStateTask rushAnswerStateTask;
	/**
	 * Static, so all instances share it and it survives re-creating the fragment; it is a 1-based
	 * index into the task's status list.
	 */
	private static int sCount = 1;// 滚动状态的下标
	private RushStateBean rushStateBean;
	private HomeNumObj homeobj;
	private TextSwitcher stateTv;
	private TextView helpCountTv;
	private MainApplication app;
	private HttpHandler httpHandler;
	private LodingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化界面
		View view = inflater.inflate(R.layout.answer_home_fragment, null);
		// initView must run first: it sets the TextSwitcher factory and finds advertiseTv, which
		// the advert callback started by initData writes to.
		initView(view);
		initData();
		// 小圆圈动画
		an = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		an.setInterpolator(new LinearInterpolator());
		an.setRepeatCount(Animation.INFINITE);
		an.setDuration(4000);
		circleImg.startAnimation(an);
		return view;
	}

	private void initView(View view) {
		stateTv = (TextSwitcher) view.findViewById(R.id.tv_state);
		circleImg = (ImageView) view.findViewById(R.id.img);
		helpCountTv = (TextView) view.findViewById(R.id.help_tv);
		rushLayout = (RelativeLayout) view.findViewById(R.id.rush_layout);
		xuebaLayout = (LinearLayout) view.findViewById(R.id.xueba_layout);
		advertiseTv = (TextView) view.findViewById(R.id.tv_advertise);
		helpLayout = (LinearLayout) view.findViewById(R.id.help_layout);
		rushLayout.setOnClickListener(this);
		xuebaLayout.setOnClickListener(this);
		advertiseTv.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		// The factory must be set before the handler's first setText, because makeView builds the
		// views the switcher swaps between.
		stateTv.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out);
		stateTv.setInAnimation(in);
		stateTv.setOutAnimation(out);
	}

	private void initData() {
		app = (MainApplication) getActivity().getApplication();
		homeobj = new HomeNumObj();
		getAdvertiseInfo();
		// The task is only created here, not run; onResume runs a fresh one while this one reports
		// a count of 0.
		rushAnswerStateTask = new RushAnswerStateTask(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onSuccess in loadData never clears httpHandler, and loadData returns early while it is
		// non-null, so clearing it here lets the xueba tap work again after returning to this
		// screen.
		httpHandler = null;
		xuebaLayout.setEnabled(true);
		// 还没有状态数据时重新请求
		if (rushAnswerStateTask.getCount() == 0) {
			rushAnswerStateTask = new RushAnswerStateTask(getActivity());
			rushAnswerStateTask.execute();
		}
		// A cancelled java.util.Timer cannot be rescheduled, so each resume needs a new Timer and
		// TimerTask.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// run() is called on the Timer's own thread, so it only sends a message and leaves
				// the TextSwitcher update to the handler.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first tick comes after 100 ms and the next ones every 3000 ms, until onPause cancels
		// the timer.
		timer.schedule(task, 100, 3000);
		taskExecute();
	}

	/**
	 * msg.what is not checked, so every message sent here advances the status line by one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				// sCount indexes the rolling status list from 1. When it passes the task's count,
				// the cycle restarts at 1 and a fresh task re-fetches the statuses, so the list
				// refreshes once per full pass.
				if (sCount > rushAnswerStateTask.getCount()) {
					sCount = 1;
					rushAnswerStateTask = new RushAnswerStateTask(getActivity());
					rushAnswerStateTask.execute();
				}
				// sCount increases even when the count is 0, so while no statuses have loaded,
				// each tick takes the reset branch and starts another task.
				if (stateTv != null && rushAnswerStateTask != null) {
					if (rushAnswerStateTask.getCount() > 0) {
						stateTv.setText(rushAnswerStateTask.getStateName(sCount)
								.getStateName());
					}
					sCount++;
				}
			} catch (Exception e) {

			}

		};
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 滚动条
		case R.id.tv_advertise:
			// 统计
			StatService.onEvent(getActivity(), "home_advertisemen_click", "首页-广告点击");
			Intent intent_ad = new Intent(getActivity(),
					AdvertisementActivity.class);
			// adbean stays null until getAdvertiseInfo has parsed a response.
			intent_ad.putExtra("adbean", adbean);
			startActivity(intent_ad);
			break;
		// 抢答
		case R.id.rush_layout:
			// 统计
			StatService.onEvent(getActivity(), "myAnswer_rushAnswer_id",
					"我回答-抢答");
			Intent intent = new Intent(getActivity(), RushAnswerActivity.class);
			intent.putExtra("pattern", 1);
			startActivity(intent);
			break;
		// 我是学霸
		case R.id.xueba_layout:
			// The dialog is created before loadData, because every path in loadData and its
			// callbacks calls dismiss on this field.
			loadingDialog = LodingDialog.createStudyGodDialog(getActivity(),
					null);
			loadingDialog.show();
			// 统计
			StatService.onEvent(getActivity(), "myAnswer_xb", "我回答-我是学霸");
			// Disabled to block repeat taps while the request runs; handleSuccess, handleFail and
			// a failed session check turn it back on.
			xuebaLayout.setEnabled(false);
			LogUtil.i("ting", "点击我是学霸");
			loadData(0);
			break;
		// 已解决
		case R.id.help_layout:
			// 统计
			StatService.onEvent(getActivity(), "myAnswer_closedQuestion_id",
					"我回答-已解决");
			Intent intent_help = new Intent(getActivity(),
					ClosedQuestion.class);
			startActivity(intent_help);
			break;
		}

	}

	/**
	 * Groups digits by thousands: it reverses the string, puts a comma before every third
	 * character after the first, then reverses back. For example, "1234567" becomes "7654321",
	 * then "765,432,1", then "1,234,567". An empty string gives an empty label.
	 */
	private void setTextViewData(HomeNumObj homeobj) {
		StringBuilder tempsb = new StringBuilder(homeobj.P_solve);
		tempsb = tempsb.reverse();
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < tempsb.length(); i++) {

			if (i % 3 == 0 && i != 0) {
				sb.append(",");
			}

			sb.append(tempsb.charAt(i));
		}
		String numend = sb.reverse().toString();
		helpCountTv.setText(numend);
	}

	/**
	 * Holds the P_solve string that onPostExecute reads from the count response.
	 */
	class HomeNumObj {
		String P_solve;

	}

	/**
	 * 获取滚动条信息
	 */
	private void getAdvertiseInfo() {
		// Fetches the advert once, when the fragment is created. With status "1-001", Gson maps
		// "result" to an AdvertiseBean and its body becomes the banner text. Parse errors are only
		// printed, so the banner keeps its state.
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
				"http://api.example/Iteration/Comm/GetShare",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result != null) {
							try {
								JSONObject jsonobj = new JSONObject(result);
								String status = jsonobj.getString("status");
								if ("1-001".equals(status)) {
									String jsonresult = jsonobj
											.getString("result");
									Gson gson = new Gson();
									adbean = gson.fromJson(jsonresult,
											AdvertiseBean.class);

									advertiseTv.setText(adbean.getP_body());
									// 有广告时才显示广告条
									if (!StringUtil.isEmpty(adbean.get_id())) {
										advertiseTv.setVisibility(View.VISIBLE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						advertiseTv.setVisibility(View.GONE);

					}
				});

	}

	/**
	 * 开启进入的异步任务
	 */
	private void taskExecute() {
		// onPostExecute clears the field, and a cancelled AsyncTask never reaches onPostExecute,
		// so a non-null field means an earlier fetch may still be running; it is cancelled and
		// replaced.
		if (getanswerHometask == null) {
			getanswerHometask = new GetAnswerHomeTask();
			getanswerHometask.execute();
		} else {
			getanswerHometask.cancel(true);
			getanswerHometask = null;
			getanswerHometask = new GetAnswerHomeTask();
			getanswerHometask.execute();
		}
	}

	class GetAnswerHomeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils httpUtils = HttpUtils.getInstance();
			Map<String, String> map = new HashMap<String, String>();
			String inClass = null;
			if (null != app && null != app.getUser_2()) {
				inClass = app.getUser_2().getInclass();
			}
			if (inClass == null) {
				map.put("inClass", "");
			} else {
				map.put("inClass", inClass);
			}

			HttpResponse response = httpUtils.sendHttpGet(
					"http://api.example/Iteration/Comm/GetQCount", map, false);

			if (null != response
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					String value = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					return value;
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before any early return, so taskExecute never cancels a task that has
			// already finished.
			getanswerHometask = null;
			if (null == result) {
				return;
			}
			try {
				if (!validateSession(result)) {
					return;
				}
				JSONObject jsonobj = new JSONObject(result);
				String status = jsonobj.getString("status");
				if ("1-001".equals(status)) {
					String value = jsonobj.getString("result");
					JSONObject jsonvalue = new JSONObject(value);
					// getString throws when P_solve is missing; the catch below then leaves the
					// shown count unchanged.
					homeobj.P_solve = jsonvalue.getString("P_solve");
					setTextViewData(homeobj);
				} else {
					LogUtil.e(TAG, "status" + status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 请求网络加载数据
	 */
	public void loadData(final int initType) {
		// The connection check runs before the in-flight check, so offline taps always get the
		// toast.
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType, 1);
			loadingDialog.dismiss();
			return;
		}
		// A non-null handler means a request has started since the last resume or failure; only
		// the dialog and the layout are reset.
		if (null != httpHandler) {
			loadingDialog.dismiss();
			xuebaLayout.setEnabled(true);
			return;
		}
		HttpUtils httpUtils = HttpUtils.getInstance();

		String url = "http://api.example/Super/Home/SuperEnter";
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!validateSession(result)) {
							loadingDialog.dismiss();
							xuebaLayout.setEnabled(true);
							return;
						}
						JSONObject ob = null;
						try {
							ob = new JSONObject(result);
							String status = ob.getString("status");
							if ("1-001".equals(status)) {
								String strResult = ob.getString("result");
								handleSuccess(strResult, initType);
							} else {
								handleFail("服务器返回异常", initType, 0);
							}
						} catch (JSONException e) {
							handleFail("解析异常", initType, 0);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Cleared so the next tap can retry after a network failure.
						httpHandler = null;
						LogUtil.i("ting", "联网失败" + msg);
						handleFail(getResources().getString(
								R.string.server_net_error), initType, 0);
					}
				});
	}

	/**
	 * Parses result as an integer and maps 0 through 4 to a screen, setting the static flags on
	 * MainApplication before starting it so the new screen can read them. Any other value starts
	 * nothing but still re-enables the layout.
	 */
	public void handleSuccess(String json, int inittype) {
		LogUtil.i("ting", "请求学霸信息成功 : " + json);
		loadingDialog.dismiss();
		switch (Integer.parseInt(json)) {

		// 从未参赛，请他去搜寻对手
		case 0:
			MainApplication.IS_OPEN_XB = true;
			MainApplication.IS_NEW_UP_GRADE = true;
			Intent intent = new Intent(getActivity(), SearchRivalActivity.class);
			startActivity(intent);
			break;

		// 有参赛记录，进入任务列表
		case 1:
			MainApplication.IS_OPEN_XB = true;
			MainApplication.IS_NEW_UP_GRADE = false;
			Intent intent1 = new Intent(getActivity(), InTaskXBListActivity.class);
			startActivity(intent1);
			break;

		// 有参赛记录，进入晋级界面
		case 2:
			MainApplication.IS_OPEN_XB = true;
			Intent intent2 = new Intent(getActivity(),
					PromotionResultActivity.class);
			startActivity(intent2);
			break;

		// 参赛失败
		case 3:
			MainApplication.IS_OPEN_XB = false;
			Intent intent3 = new Intent(getActivity(), OpenXBFailActivity.class);
			startActivity(intent3);
			break;
		// 未开启学霸，进入引导页
		case 4:
			MainApplication.IS_OPEN_XB = false;
			MainApplication.IS_NEW_UP_GRADE = true;
			Intent intent4 = new Intent(getActivity(), GuideActivity.class);
			startActivity(intent4);
			break;
		}
		xuebaLayout.setEnabled(true);
	}

	/**
	 * Closes the dialog, re-enables the layout and shows the message; httpHandler is left as it
	 * was.
	 */
	public void handleFail(String message, int inittype, int errortype) {
		LogUtil.i("ting", "请求学霸信息失败");
		loadingDialog.dismiss();
		xuebaLayout.setEnabled(true);
		CustomToast.showToast(getActivity(), message, Toast.LENGTH_SHORT);

	}

	@Override
	public View makeView() {
		TextView textView = new TextView(getActivity());
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(R.color.white));
		return textView;
	}

}
