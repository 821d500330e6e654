/*
 * Lists another member's answers, whose id arrives in the "other_m_id" extra, with pull-to-refresh
 * and paging by answer id. The HTTP request and JSON parsing come from the inherited requestAnswer
 * and getAnswers. Each response reaches handleSuccess, which appends rows and advances the aid
 * cursor. Refresh clears the adapter before requesting, so load-more and first loads just append.
 * Tapping a row opens the question detail screen for its asker.
 */
package com.jalvonex.quickwork.ui.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.HisOtherAnswerAdapter;
import com.jalvonex.quickwork.bean.HisMyAnswer;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.ArrayList;
import java.util.List;

public class HisOtherAnswerActivity extends HisAnswerBaseActivity implements XListViewNew.IXListViewNewListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private List<HisMyAnswer> list;
	private HisOtherAnswerAdapter adapter;
	
	private HisMyAnswer myAnswer;
	
	private int myquesnum = 10;// 一次刷新显示个数
	/**
	 * Paging cursor passed to requestAnswer: "0" for the first page, then the P_aid of the last
	 * answer shown.
	 */
	private String aid = "0";// 流水号

	/**
	 * Shared request mode read when a response arrives; it controls the spinner and the load-more
	 * toast.
	 */
	private int inittype = 0;// 请求类型 0:初始化 1:刷新 2:加载
	private AnimationDrawable animationDrawable;
	private BitmapUtils bitmapUtils;
	
	private User user;// 当前用户
	private int mId;
	/**
	 * Message for the empty view when the member has no answers.
	 */
	private String notAnswer = "他还没有回答问题";

	@ViewInject(R.id.header_tv_back)
	private TextView iv_back;
	@ViewInject(R.id.myques_frametlayout)
	private FrameLayout myques_frametlayout;
	@ViewInject(R.id.header_tv_title)
	private TextView tv_myques;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	@ViewInject(R.id.loading_ll_id)
	private RelativeLayout loading_ll_id;
	@ViewInject(R.id.xListView)
	private XListViewNew xListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_uc_my_answer);
		ViewUtils.inject(this);

		// The member whose answers are listed; 0 when the extra is absent.
		mId = getIntent().getIntExtra("other_m_id", 0);
		initView();
		initData();
	}

	private void initView() {
		list = new ArrayList<HisMyAnswer>();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);

		adapter = new HisOtherAnswerAdapter(this, bitmapUtils);
		xListView.setAdapter(adapter);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_back.setText("他的");
		tv_myques.setText("他的回答");

		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		animationDrawable.start();
		
		xListView.setPullLoadEnable(false);// 初始化时去掉刷新动画
		xListView.setXListViewListener(this);
		// 点击哪个item跳到详情界面。传递主键
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position is reduced by one before indexing the adapter's rows.
					myAnswer = adapter.get(position - 1);

					// Questions asked by the current user open MyQuesDetailActivity with the
					// user's own id. Anyone else's open OtherQuesDetailActivity with the asker's
					// id. user is loaded in initData, which runs after initView but before any
					// click can arrive.
					if (user.getUserId().equals(myAnswer.getP_askerId())) {
						Intent intent = new Intent(HisOtherAnswerActivity.this, MyQuesDetailActivity.class);
						intent.putExtra("qId", myAnswer.getP_qid());
						intent.putExtra("key_m_id", user.getUserId());
						startActivity(intent);
					} else {
						Intent intent = new Intent(HisOtherAnswerActivity.this, OtherQuesDetailActivity.class);
						intent.putExtra("qId", myAnswer.getP_qid());
						intent.putExtra("key_m_id", myAnswer.getP_askerId());
						startActivity(intent);
					}
			}
		});
	}

	private void initData() {
		user = UserConfigManager.getInstance(this).queryByisCurrent();// 查询当前登录用户
		// The list is always empty here, so the first request is always sent.
		list = new ArrayList<HisMyAnswer>();// 初始化list
		xListView.setAdapter(adapter);
		if (list.size() == 0) {
			requestAllQuestion();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 请求网络数据
	private void requestAllQuestion() {
		if (!hasInternetConnected()) {// 如果没有网络
			animationDrawable.stop();
			loading_ll_id.setVisibility(View.GONE);
			// Callers pass 1 when offline, 0 when the request fails and 2 with notAnswer when
			// nothing is listed.
			error(null, 1);
			onStopLoad();
		} else {
			requestAnswer(mId, myquesnum, aid, new HisAnswerBaseActivity.RequestAnswerCallBack() {
				
				@Override
				public void success(String result) {
					handleSuccess(result, inittype);
				}
				
				@Override
				public void failure(String msg) {
					error(null, 0);
					onStopLoad();
				}
			});
		}
	}

	// 网络请求、JSON数据解析
	public void handleSuccess(String json, int inittype) {
		// Also hides the spinner when a retry from the error view showed it during a refresh or
		// load-more.
		if (inittype == 0 || loading_ll_id.getVisibility() == View.VISIBLE) {
			animationDrawable.stop();
			loading_ll_id.setVisibility(View.GONE);
		}
		list = getAnswers(myAnswer, json);
		// Rows are always appended; only refresh clears the adapter beforehand.
		adapter.add(list);
		if (list != null && list.size() > 0) {
			// The last answer's id becomes the cursor for the next load-more request.
			aid = list.get(list.size() - 1).getP_aid();
			// With myquesnum 10, a page of 4 answers disables load-more and a full page of 10
			// enables it.
			if (list.size() < myquesnum) {
				xListView.setPullLoadEnable(false);// 隐藏加载更多
			} else {
				xListView.setPullLoadEnable(true);// 显示加载更多
			}
		} else if (list != null && list.size() == 0) {
			xListView.setPullLoadEnable(false);// 隐藏加载更多
			if (inittype == 2) {
				CustomToast.showToast(this, "没有数据！", 0);
			}
		}
		if (adapter.isEmpty()) {// 没有数据提示
			error(notAnswer, 2);
		}
		onStopLoad();
	}
	

	// 停止刷新或者加载更多
	private void onStopLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		HisMyAnswer myAnswer = new HisMyAnswer();
		intent.putExtra("quesId", list.get(position).getP_qid());
		startActivity(intent);

	}

	// 刷新动作
	@Override
	public void onRefresh() {
		inittype = 1;// 刷新数据
		xListView.setPullLoadEnable(false);
		refresh();
	}

	public void refresh() {
		aid = String.valueOf(0);
		xListView.setPullLoadEnable(false);
		// The old rows are removed before the request, so the list stays empty until the first
		// page returns.
		adapter.clearAll();
		requestAllQuestion();
	}

	@Override
	public void onLoadMore() {
		// aid still holds the last answer's id, so the next page follows the rows already shown.
		inittype = 2;// 加载数据
		requestAllQuestion();
	}
	
	private void error(String msg, int type) {
		// The retry restarts the spinner and repeats the request with the current inittype and
		// aid, without resetting them.
		showExceptionView(myques_frametlayout, msg, type, new ActivitySupport.SetText() {
			@Override
			public void onClick() {
				removeErrorView(myques_frametlayout);
				animationDrawable.start();
				loading_ll_id.setVisibility(View.VISIBLE);
				requestAllQuestion();
			}
		});
	}

}
