/*
 * Shows team-related messages as a paged list, 20 per page, fetched from the message list service
 * into a MessageXuebaAdapter. onCreate reads the type and title, injects views, sets up the header
 * and list, and then runs loadData(0). loadData sends the type, the cursor maixId and the page
 * size. Its callback hands the result to handleSuccess, which logs and parses the JSON and
 * advances the cursor, or to handleFail. Initial and refresh failures show a retry view, and
 * load-more failures show a toast.
 */
package com.jalvonex.quickwork.ui.msg;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.MessageXuebaAdapter;
import com.jalvonex.quickwork.bean.MessageBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BackListener;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学霸组队消息
 * 
 */
public class MsgXuebaActivity extends ActivitySupport implements
		XListViewNew.IXListViewNewListener, BackListener {
	@ViewInject(R.id.xListView)
	private XListViewNew listView;
	// 顶部和加载框
	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;
	@ViewInject(R.id.back_my)
	private View back_my;
	@ViewInject(R.id.right)
	private Button header_tv_right;
	/**
	 * Id of the current user, passed to the adapter; it is set in initData before the first
	 * request.
	 */
	private String mid;
	private MessageXuebaAdapter msgAdapter;
	// 加载相关参数
	private int typeId;
	/**
	 * Sent as "count"; a page of exactly this size turns load-more on.
	 */
	private int PAGE_SIZE = 20;
	/**
	 * Cursor sent as "minId": "0" for the first page, then the _id of the last item received.
	 */
	private String maixId = "0";
	@ViewInject(R.id.loading_box)
	private View loadbox;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;

	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		// Extras are read before inject, and inject runs before initViews, which uses the injected
		// fields. initViews must finish before initData, because loadData needs animationDrawable.
		getIntentValue();
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void getIntentValue() {
		// A missing "type" extra gives 12.
		typeId = getIntent().getIntExtra("type", 12);
		title = getIntent().getStringExtra("title");
	}

	// 初始化数据
	private void initData() {
		try {
			User user = mainApplication.getUser_2();
			// If there is no user, or the lookup throws, the activity closes and no request is
			// made.
			if (user == null) {
				finish();
				return;
			}
			this.mid = user.getUserId();
		} catch (Exception e) {
			finish();
			return;
		}
		msgAdapter = new MessageXuebaAdapter(this, mainApplication, mid);
		listView.setAdapter(msgAdapter);
		loadData(0);
	}

	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;

	// 初始化组件
	private void initViews() {
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("消息");
		if (StringUtil.notEmpty(title))
			header_tv_title.setText(title);
		back_my.setVisibility(View.GONE);
		// Both pulls stay off until handleSuccess turns them on.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();

	}

	@Override
	public void onRefresh() {
		// Refresh resets the cursor and replaces the list; load-more keeps the cursor and appends.
		loadData(1);
		onStopLoad();
	}

	@Override
	public void onLoadMore() {
		loadData(2);
		onStopLoad();
	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 加载数据 initType 0/1/2分别表示is_init/refresh/loadmore
	 * 
	 * @param initType
	 */
	public void loadData(final int initType) {
		// Only the initial load checks connectivity and shows the loading box; pull loads use the
		// list's own indicators.
		if (initType == 0) {
			if (!hasInternetConnected()) {
				handleFail(getString(R.string.check_connection), initType, 1);
				return;
			}
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// Types 0 and 1 restart from "0"; type 2 continues from the last page.
		if (initType < 2) {
			maixId = "0";
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("typeId", typeId + "");
		params.addBodyParameter("minId", maixId + "");
		params.addBodyParameter("count", PAGE_SIZE + "");
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://homework.example/Iteration/Message/GetMessageList",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A false validateSession result means neither handler runs.
						if (validateSession(result)) {
							try {
								JSONObject ob = new JSONObject(result);
								// Status "1-001" carries the message array in "result". Other
								// statuses fail with an empty message; bad JSON fails with null.
								if ("1-001".equals(ob.getString("status"))) {
									handleSuccess(ob.getString("result"),
											initType);
								} else {
									handleFail("", initType, 0);
								}
							} catch (JSONException e) {
								handleFail(null, initType, 0);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handleFail(null, initType, 0);
					}
				});
	}

	public void handleSuccess(String json, int inittype) {
		// Logs the raw result string under tag "xuebamsg" before parsing.
		LogUtil.i("xuebamsg", json);
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		Gson gson = new Gson();
		TypeToken<List<MessageBean>> type = new TypeToken<List<MessageBean>>() {
		};
		List<MessageBean> lists = null;
		try {
			lists = gson.fromJson(json, type.getType());
		} catch (Exception e) {
			// A parse error on any load type goes to handleFail as type 0. That shows the retry
			// view, and its retry reruns the initial load.
			listView.setPullLoadEnable(false);
			handleFail("加载失败", 0, 0);
			return;
		}
		if (lists != null && lists.size() > 0) {
			// Example: 20 items ending in _id "k" set maixId to "k" and turn load-more on. A
			// following page of 5 is appended and turns load-more off.
			maixId = lists.get(lists.size() - 1).get_id();
			if (inittype == 0 || inittype == 1) {
				msgAdapter.refreshList(lists);
			} else {
				msgAdapter.addList(lists);
			}
			if (lists.size() == PAGE_SIZE) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		} else {
			listView.setPullLoadEnable(false);
			// Only an empty initial load shows the empty-list view, with errortype 2; an empty
			// refresh or load-more changes nothing else.
			if (inittype == 0)
				handleFail(getString(R.string.empty_msg_list), 0, 2);
		}
		listView.setPullRefreshEnable(true);
	}

	public void handleFail(String message, final int inittype, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		// Initial and refresh failures turn off both pulls and show the error view, whose retry
		// reruns loadData with the same type.
		if (inittype < 2) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			showExceptionView(frame_box, message, errortype, new SetText() {
				@Override
				public void onClick() {
					removeErrorView(frame_box);
					animationDrawable.start();
					loadbox.setVisibility(View.VISIBLE);
					loadData(inittype);
				}
			});
		} else {
			// Load-more failures show a short toast and keep the rows already shown.
			CustomToast.showToast(MsgXuebaActivity.this, message,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void back(View view) {
		// Disabling the back view stops repeated taps while finishing.
		view.setEnabled(false);
		finish();
	}

}
