/*
 * Builds the discover tab: it shows sign-in and answer statistics and opens the mall, share,
 * ranking, sign-in and task screens when their rows are tapped. Sign-in figures come from a local
 * SignInManager store. A GetSingInfoTask started in onActivityCreated refreshes that store from
 * the server, then redraws the labels through initViews. Each onResume also redraws from the store
 * and requests the current month's answer statistics, which are written straight into three
 * TextViews. Every screen opened from here is logged as a StatService event.
 */
package com.jalvonex.quickwork.ui.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.CalendBean;
import com.jalvonex.quickwork.bean.SignInBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.SignInManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现的主界面
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.tv_con_answer)
	private TextView tv_con_answer;
	@ViewInject(R.id.weekrange)
	private LinearLayout weekrange;

	@ViewInject(R.id.rl_sign_everyday)
	private RelativeLayout rl_sign_everyday;

	/**
	 * v is the root view from onCreateView. initViews looks up the title in it, so initViews may
	 * only run after onCreateView.
	 */
	private View v;
	@ViewInject(R.id.rl_little_task)
	private RelativeLayout rl_little_task;
	@ViewInject(R.id.tv_award)
	private TextView tv_award;
	@ViewInject(R.id.tv_con_sign)
	private TextView tv_con_sign;
	@ViewInject(R.id.love_share)
	private LinearLayout love_share;
	@ViewInject(R.id.ll_mall)
	private LinearLayout ll_mall;
	@ViewInject(R.id.tv_find)
	private TextView tv_find;
	@ViewInject(R.id.tv_singdays)
	private TextView tv_singdays;
	@ViewInject(R.id.tv_answerdays)
	private TextView tv_answerdays;
	@ViewInject(R.id.tv_answer_award)
	private TextView tv_answer_award;
	/**
	 * Holds the cached sign-in row for the current user; initViews reloads it on every call.
	 */
	private SignInBean bean;
	private SignInManager signindao;
	private UserConfigManager dao;
	private SharePreferenceUtil sputil;
	private MainApplication app;
	private User user;
	/**
	 * Keeps at most one live sign-in task. The reference is cleared in onPostExecute and in
	 * onDestroy.
	 */
	private GetSingInfoTask getsigntask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.discover, null);
		// Fills every @ViewInject field from v, so those fields can only be used after this call.
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initdata();
	}

	/**
	 * Runs from onActivityCreated, which the fragment lifecycle places before onResume, so user,
	 * sputil and signindao are set before onResume uses them. Without a connection no task starts
	 * and the labels show only cached values.
	 */
	private void initdata() {
		ShareSDK.initSDK(getActivity());
		dao = UserConfigManager.getInstance(getActivity());
		sputil = new SharePreferenceUtil(getActivity());
		signindao = SignInManager.getInstance(getActivity());
		app = (MainApplication) getActivity().getApplication();
		user = app.getUser_2();
		if (hasInternetConnected()) {
			if (getsigntask == null) {
				getsigntask = new GetSingInfoTask();
				getsigntask.execute();
			} else {
				// The older task is cancelled and replaced. A cancelled AsyncTask does not run
				// onPostExecute, so only the new task updates the store and the views.
				getsigntask.cancel(true);
				getsigntask = null;
				getsigntask = new GetSingInfoTask();
				getsigntask.execute();
			}
		}
	}

	public void httpToNetwork(String data) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		RequestParams params = new RequestParams();
		// userId is sent only when a user is logged in; yearMon is always sent.
		if (user != null) {
			params.addQueryStringParameter("userId", user.getUserId());
		}
		params.addQueryStringParameter("yearMon", data);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://homework.example/Iteration/User/GetUserConAnswer",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result != null) {
							// The result of validateSession is ignored here, unlike in
							// GetSingInfoTask, so parsing continues either way.
							validateSession(result);
							try {
								JSONObject obj = new JSONObject(result);
								String status = obj.getString("status");
								// "1-001" is the success status, the same value the task checks.
								// Any other status leaves the views unchanged, and JSON or Gson
								// errors are caught and only printed.
								if ("1-001".equals(status)) {
									String value = obj.getString("result");
									Gson gson = new Gson();
									CalendBean cBean = gson.fromJson(value, CalendBean.class);
									if (cBean != null) {
										tv_answerdays.setText(cBean
												.getP_userday());
										tv_con_answer.setText(cBean.getP_nday());
										tv_answer_award.setText(cBean
												.getP_ncount());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// Failures are ignored, so the answer labels keep their previous text.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	public void onResume() {
		// Redraws from local data first, then asks the server for the current month as a string in
		// the yyyy-MM pattern (four-digit year, hyphen, two-digit month).
		initViews();
		String mYearMonth = DateUtil.date2Str(new Date(), "yyyy-MM");
		httpToNetwork(mYearMonth);
		super.onResume();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		tv_find = ((TextView) v.findViewById(R.id.title));
		tv_find.setText("发现");
		// Labels are filled only when both a user and a stored row exist; otherwise they keep
		// their layout defaults.
		if (user != null) {
			bean = signindao.query(user.getUserId());
			if (bean != null) {
				Log.i("FindFragment", "bean.getHassign()==" + bean.getHassign());
				tv_singdays.setText(bean.getHassign() + "");
				tv_con_sign.setText(bean.getConsign() + "");
				tv_award.setText(bean.getAwardnum() + "");
			}
		}
		// Each initViews call sets the same listener again, replacing the one already set.
		rl_little_task.setOnClickListener(this);
		weekrange.setOnClickListener(this);
		rl_sign_everyday.setOnClickListener(this);
		love_share.setOnClickListener(this);
		ll_mall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mall:
			StatService.onEvent(getActivity(), "find_store_id", "发现-商城");
			Intent intent = new Intent(getActivity(), MallMain.class);
			startActivity(intent);
			break;
		case R.id.love_share:
			StatService.onEvent(getActivity(), "find_share_id", "发现-爱分享");
			Intent intent2 = new Intent(getActivity(), SharetoFriendActivity.class);
			startActivity(intent2);
			break;
		case R.id.weekrange:
			StatService.onEvent(getActivity(), "find_rank_id", "发现-光荣榜");
			Intent intent3 = new Intent(getActivity(), RankingActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_sign_everyday:
			StatService.onEvent(getActivity(), "find_signin_id", "发现-签到");
			Intent intent4 = new Intent(getActivity(), SignInActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_little_task:
			StatService.onEvent(getActivity(), "find_task_id", "发现-微任务");
			Intent intent5 = new Intent(getActivity(), CalendarActivity.class);
			startActivity(intent5);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Cancelling here stops onPostExecute from touching the views or the store after the
		// fragment is destroyed.
		if (getsigntask != null) {
			getsigntask.cancel(true);
		}
		getsigntask = null;
		super.onDestroy();
	}

	class GetSingInfoTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			if (user != null) {
				map.put("userId", user.getUserId());
			}
			HttpResponse response = HttpUtils.getInstance().sendHttpGet(
					"http://checkin.example/qd/Comm/GetQdInfo", map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The reference is cleared first, so a later initdata call starts a new task instead
			// of cancelling this finished one.
			getsigntask = null;
			if (result != null && !"".equals(result)) {
				if (validateSession(result)) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						String status = jsonobj.getString("status");
						if ("1-001".equals(status)) {
							// 签到信息获取成功
							String jsonresult = jsonobj.getString("result");
							JSONObject jsonvalue = new JSONObject(jsonresult);
							// getInt throws JSONException when a key is missing. The exception is
							// caught below, so nothing is stored and the views are not redrawn.
							Integer P_cur = jsonvalue.getInt("P_cur");
							Integer P_next = jsonvalue.getInt("P_next");
							Integer P_sday = jsonvalue.getInt("P_sday");
							Integer P_ncount = jsonvalue.getInt("P_ncount");
							Integer P_totalct = jsonvalue.getInt("P_totalct");
							Integer P_issign = jsonvalue.getInt("P_issign");
							if (user != null) {
								// When P_issign is 1, the flag is stored under the userId
								// concatenated with DateUtil.getDay of the current time.
								if (P_issign == 1) {
									sputil.setHasSign(user.getUserId()
											+ DateUtil.getDay(System
													.currentTimeMillis()));
								}
								// The third argument is derived as P_next - P_sday; for example,
								// P_sday 3 and P_next 7 give 4. The row is written before
								// initViews, which reads it back through signindao.query.
								signindao.add(user.getUserId(), P_sday,
										P_next - P_sday, P_ncount, P_cur,
										P_next, P_totalct);
							}
							initViews();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
