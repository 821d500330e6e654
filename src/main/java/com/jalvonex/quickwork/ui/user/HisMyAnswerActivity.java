/*
 * Lists the current user's answers in a pull-to-refresh list that pages by the last answer id.
 * inittype records which action started a request: 0 is the first load, 1 a refresh and 2 a
 * load-more. aid is the paging cursor: refresh resets it to "0", and each non-empty page moves it
 * to the last item's P_aid. handleSuccess parses the page, replaces or appends rows, and decides
 * whether load-more stays enabled. The error and empty views shown in myques_frametlayout retry
 * through textOnclick when tapped.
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
import com.jalvonex.quickwork.adapter.HisMyAnswerAdapter;
import com.jalvonex.quickwork.bean.HisMyAnswer;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.question.HisOtherQuesDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HisMyAnswerActivity extends HisAnswerBaseActivity implements
		View.OnClickListener, XListViewNew.IXListViewNewListener {
	@ViewInject(R.id.xListView)
	private XListViewNew xListView;

	@ViewInject(R.id.header_tv_title)
	private TextView tv_myques;

	@ViewInject(R.id.header_tv_back)
	private TextView iv_back;

	private User user;
	/**
	 * Page size sent as size. A page with fewer items than this is treated as the last page.
	 */
	private int myquesnum = 10;
	private String aid = "0";
	private int inittype = 0;
	private AnimationDrawable animationDrawable;

	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;

	@ViewInject(R.id.loading_ll_id)
	private RelativeLayout loading_ll_id;

	@ViewInject(R.id.myques_frametlayout)
	private FrameLayout myques_frametlayout;

	private String TAG = "MyAnswerActivity";

	private BitmapUtils bitmapUtils;
	private HisMyAnswerAdapter adapter;

	private List<HisMyAnswer> list;
	private HisMyAnswer myAnswer;

	private String date;
	private SimpleDateFormat sDateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_uc_my_answer);
		ViewUtils.inject(this);

		// The kk pattern formats hours as 1 to 24.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");

		initView();
		initData();
	}

	private void initView() {
		list = new ArrayList<HisMyAnswer>();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		adapter = new HisMyAnswerAdapter(this, bitmapUtils);
		xListView.setAdapter(adapter);

		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_back.setText("我的");
		tv_myques.setText("我的回答");

		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		animationDrawable.start();

		// Load-more stays off until a full page arrives.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int pos, long arg3) {
				try {
					// The adapter index is one less than the clicked list position.
					myAnswer = adapter.get(pos - 1);
					// 跳转到他人问题详情页面
					Intent intent = new Intent(HisMyAnswerActivity.this,
							HisOtherQuesDetailActivity.class);
					intent.putExtra("qId", myAnswer.getP_qid());
					intent.putExtra("key_m_id", myAnswer.getP_askerId());

					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}
		});
	}

	private void initData() {
		user = UserConfigManager.getInstance(this).queryByisCurrent();

		xListView.setAdapter(adapter);
		// initView has just set list to a new empty ArrayList, so the first request runs only when
		// StringUtil.notEmpty accepts that list. Otherwise the service error view is shown.
		if (StringUtil.notEmpty(list)) {
			if (list.size() == 0) {
				requestAllQuestion();
			}
		} else {
			error();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void requestAllQuestion() {
		if (!hasInternetConnected()) {
			animationDrawable.stop();
			loading_ll_id.setVisibility(View.GONE);
			showNetWorkError(myques_frametlayout, new ActivitySupport.SetText() {
				@Override
				public void onClick() {
					textOnclick();
				}
			});
			onStopLoad();
		} else {

			// user comes from initData. Integer.valueOf throws NumberFormatException if the stored
			// user id is not numeric.
			requestAnswer(Integer.valueOf(user.getUserId()), myquesnum, aid,
					new RequestAnswerCallBack() {

						@Override
						public void success(String json) {
							handleSuccess(json, inittype);
						}

						@Override
						public void failure(String msg) {
							error();
							onStopLoad();
						}
					});
		}
	}

	

	public void handleSuccess(String json, int inittype) {
		// A first load and a refresh both replace the list. Load-more appends. The loading
		// animation is hidden after the first load, or after a retry that showed it again.
		if (inittype == 0) {
			adapter.clearAll();
			animationDrawable.stop();
			loading_ll_id.setVisibility(View.GONE);
		} else if (inittype == 1) {
			adapter.clearAll();
		}
		// A retry through textOnclick shows the loading view again, even for inittype 1 or 2. This
		// check hides it in those cases too.
		if (loading_ll_id.getVisibility() == View.VISIBLE) {
			animationDrawable.stop();
			loading_ll_id.setVisibility(View.GONE);
		}

		
		list = getAnswers(myAnswer, json);
		adapter.add(list); 
			
		if (list != null && list.size() > 0) {
			// Example: with myquesnum 10, a page of 10 items sets aid to the tenth item's P_aid
			// and keeps load-more on. A page of 7 items sets aid the same way but turns load-more
			// off.
			aid = list.get(list.size() - 1).getP_aid();
			if (list.size() < myquesnum) {
				xListView.setPullLoadEnable(false);
			} else {
				xListView.setPullLoadEnable(true);
			}
		} else if ((list != null && list.size() == 0)) {
			xListView.setPullLoadEnable(false);
			// An empty page shows the toast only for load-more. A refresh that returns nothing
			// falls through to the empty view below instead.
			if (inittype == 2) {
				CustomToast.showToast(HisMyAnswerActivity.this, "没有数据！",
						0);
			}
		} 
		// After a load-more, the adapter still holds earlier rows, so the empty view appears only
		// when a first load or refresh returns nothing.
		if (adapter.isEmpty()) {
			exceptionView("亲，你还没有回答过问题!");
		}
		onStopLoad();

	}

	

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
		}
	}

	@Override
	public void onRefresh() {
		inittype = 1;
		// Load-more is turned off during a refresh and turned on again by handleSuccess only if a
		// full page comes back.
		xListView.setPullLoadEnable(false);
		refresh();
	}

	public void refresh() {
		aid = String.valueOf(0);
		xListView.setPullLoadEnable(false);
		requestAllQuestion();
	}

	@Override
	public void onLoadMore() {
		inittype = 2;
		// aid is left unchanged here, so the server returns the page after the last item already
		// shown.
		requestAllQuestion();
	}

	private void exceptionView(String str) {
		showEmpty(myques_frametlayout, str, new SetText() {

			@Override
			public void onClick() {
				textOnclick();
			}
		});
	}

	private void error() {
		showServiceError(myques_frametlayout, new SetText() {

			@Override
			public void onClick() {
				textOnclick();
			}
		});
	}  

	/**
	 * A retry reuses the current inittype and aid, so it repeats whichever request failed.
	 */
	private void textOnclick() {
		removeErrorView(myques_frametlayout);
		animationDrawable.start();
		loading_ll_id.setVisibility(View.VISIBLE);
		requestAllQuestion();
	}
}
