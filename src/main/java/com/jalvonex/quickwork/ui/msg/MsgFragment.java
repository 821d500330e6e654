package com.jalvonex.quickwork.ui.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.MsgCount;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.List;

/**
 * 消息：各类消息入口及未读数
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.info_rl_answer)
	private View info_rl_answer;
	@ViewInject(R.id.info_rl_accept)
	private View info_rl_accept;
	@ViewInject(R.id.info_rl_call)
	private View info_rl_call;
	@ViewInject(R.id.info_rl_discuss)
	private View info_rl_discuss;
	@ViewInject(R.id.info_rl_system)
	private View info_rl_system;
	@ViewInject(R.id.info_rl_xueba)
	private View info_rl_xueba;
	@ViewInject(R.id.info_rl_report)
	private View info_rl_report;
	@ViewInject(R.id.info_rl_close_acount)
	private View info_rl_close_acount;

	@ViewInject(R.id.answer_me_p)
	private TextView answer_me_p;
	@ViewInject(R.id.answer_accept_p)
	private TextView answer_accept_p;
	@ViewInject(R.id.at_me_p)
	private TextView at_me_p;
	@ViewInject(R.id.discuss_p)
	private TextView discuss_p;
	@ViewInject(R.id.system_p)
	private TextView system_p;
	@ViewInject(R.id.xueba_p)
	private TextView xueba_p;
	@ViewInject(R.id.report_p)
	private TextView report_p;
	@ViewInject(R.id.close_acount_p)
	private TextView close_acount_p;

	private View v;
	/** 按消息类型(typeId)统计的未读数 */
	private int[] counts = new int[14];
	private NewMsgReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.msg_fragment, null);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) v.findViewById(R.id.title)).setText("消息");
		info_rl_answer.setOnClickListener(this);
		info_rl_accept.setOnClickListener(this);
		info_rl_call.setOnClickListener(this);
		info_rl_discuss.setOnClickListener(this);
		info_rl_system.setOnClickListener(this);
		info_rl_xueba.setOnClickListener(this);
		info_rl_report.setOnClickListener(this);
		info_rl_close_acount.setOnClickListener(this);
		receiver = new NewMsgReceiver();
		IntentFilter filter = new IntentFilter("action_new_msg");
		filter.addAction(Constant.ACTION_USER_INFO_UPDATE_COMPLETE);
		getActivity().registerReceiver(receiver, filter, Constant.APP_BROADCAST_PERMISSION, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		showRows();
		loadCount();
	}

	/** 举报只对管理员显示，封号申请只对P_protect为2的管理员显示 */
	private void showRows() {
		User user = mainApplication.getUser_2();
		int protect = user == null ? 0 : user.getP_protect();
		info_rl_report.setVisibility(protect > 0 ? View.VISIBLE : View.GONE);
		info_rl_close_acount.setVisibility(protect == 2 ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/** 每条记录是一条未读消息的类型 */
	private void loadCount() {
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				"http://homework.example/Iteration/Message/GetModularCount",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!validateSession(result) || StringUtil.empty(result)
								|| "-1".equals(result)) {
							return;
						}
						try {
							List<MsgCount> lists = new Gson().fromJson(result,
									new TypeToken<List<MsgCount>>() {
									}.getType());
							counts = new int[14];
							if (lists != null) {
								for (MsgCount mc : lists) {
									if (mc.getTypeId() >= 0
											&& mc.getTypeId() < counts.length) {
										counts[mc.getTypeId()]++;
									}
								}
							}
							showCounts();
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	private void showCounts() {
		showCount(answer_me_p, counts[1]);
		showCount(answer_accept_p, counts[5]);
		showCount(at_me_p, counts[3]);
		showCount(discuss_p, counts[8]);
		showCount(system_p, counts[6]);
		showCount(xueba_p, counts[12]);
		showCount(report_p, counts[11]);
		showCount(close_acount_p, counts[13]);
	}

	private void showCount(TextView paopao, int count) {
		if (count > 0) {
			paopao.setText(count > 99 ? "99+" : count + "");
			paopao.setVisibility(View.VISIBLE);
		} else {
			paopao.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.info_rl_answer:
			intent = listIntent(1, "回答我的");
			break;
		case R.id.info_rl_accept:
			intent = listIntent(5, "采纳消息");
			break;
		case R.id.info_rl_call:
			intent = listIntent(3, "@我的");
			break;
		case R.id.info_rl_discuss:
			intent = listIntent(8, "讨论消息");
			break;
		case R.id.info_rl_system:
			intent = new Intent(getActivity(), MsgSystemListActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("title", "系统消息");
			intent.putExtra("count", counts[6]);
			break;
		case R.id.info_rl_xueba:
			intent = new Intent(getActivity(), MsgXuebaActivity.class);
			intent.putExtra("type", 12);
			intent.putExtra("title", "学霸消息");
			break;
		case R.id.info_rl_report:
			intent = new Intent(getActivity(), MsgReportListActivity.class);
			intent.putExtra("title", "举报信息");
			intent.putExtra("from", 1);
			break;
		default:
			intent = new Intent(getActivity(), MsgReportListActivity.class);
			intent.putExtra("title", "封号申请");
			intent.putExtra("from", 2);
			break;
		}
		startActivity(intent);
	}

	private Intent listIntent(int type, String title) {
		Intent intent = new Intent(getActivity(), MsgListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		return intent;
	}

	class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showRows();
			loadCount();
		}
	}
}
