/*
 * Shows one type of message for the signed-in user as a paged list fetched over HTTP with a
 * cursor. onCreate reads the type and title from the intent, injects the views, sets up the list
 * and adapter, then starts the first load. Pull-to-refresh and load-more go through the same
 * loadData with a mode of 0, 1 or 2. handleSuccess parses the rows, moves the cursor on and turns
 * paging on or off, while handleFail shows a retry view for modes 0 and 1 and a toast for mode 2.
 * The cursor field maixId carries state from one load to the next.
 */
package com.jalvonex.quickwork.ui.msg;

import android.graphics.Bitmap;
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.MessageListAdapter;
import com.jalvonex.quickwork.bean.MessageBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BackListener;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListActivity extends ActivitySupport implements
		XListViewNew.IXListViewNewListener, BackListener {
	@ViewInject(R.id.xListView)
	private XListViewNew listView;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;
	@ViewInject(R.id.back_my)
	private View back_my;
	private BitmapUtils bitmapUtils;
	/**
	 * Sent as count; a page that comes back with exactly this many rows is taken to mean more may
	 * follow.
	 */
	private int PAGE_SIZE = 20;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.right)
	private Button header_tv_right;
	@ViewInject(R.id.loading_box)
	private View loadbox;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	/**
	 * Paging cursor: the _id of the last message received, sent as minId; "0" asks for the newest
	 * page.
	 */
	private String maixId = "0";
	private MessageListAdapter msgAdapter;
	/**
	 * Is -1 when the intent has no "type" extra, and is sent unchanged as typeId.
	 */
	private int typeId;
	private String title = "";
	private String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		// Intent values are read first so that title is already set when initViews fills the
		// header.
		getIntentValue();
		// Injection must run before initViews and initData touch any @ViewInject field.
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void getIntentValue() {
		typeId = getIntent().getIntExtra("type", -1);
		title = getIntent().getStringExtra("title");
	}

	/**
	 * With no signed-in user, or if reading the user throws, the screen closes before any adapter
	 * or request is set up.
	 */
	private void initData() {
		try {
			User user = mainApplication.getUser_2();
			if (user == null) {
				finish();
				return;
			}
			mid = user.getUserId();
		} catch (Exception e) {
			finish();
			return;
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		msgAdapter = new MessageListAdapter(this, mainApplication, mid);
		listView.setAdapter(msgAdapter);
		loadData(0);
	}

	private void initViews() {
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("消息");
		if (StringUtil.notEmpty(title)) {
			header_tv_title.setText(title);
		}
		back_my.setVisibility(View.GONE);
		// Both pull gestures stay off until a successful response turns them on in handleSuccess.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable or this cast throws; it is
		// started and stopped around each load.
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
	}

	@Override
	public void onRefresh() {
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
	 * Mode 0 is the first load, which checks connectivity and shows the spinner; 1 is a pull
	 * refresh; 2 is load more. Modes 0 and 1 reset the cursor to the newest page, and mode 2
	 * continues from the last _id.
	 */
	public void loadData(final int initType) {
		if (initType == 0) {
			if (!hasInternetConnected()) {
				handleFail(getString(R.string.check_connection), initType, 1);
				return;
			} else {
				loadbox.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
		}
		if (initType < 2) {
			maixId = "0";
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("typeId", new StringBuilder().append(typeId)
				.toString());
		params.addBodyParameter("minId", new StringBuilder().append(maixId)
				.toString());
		params.addBodyParameter("count", new StringBuilder().append(PAGE_SIZE)
				.toString());
		httpUtils
				.send(HttpRequest.HttpMethod.GET,
						"http://homework.example/Iteration/Message/GetMessageList",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// If validateSession rejects the body, the response is not handled
								// any further here.
								if (!validateSession(result)) {
									return;
								}
								try {
									JSONObject ob = new JSONObject(result);
									// Only status "1-001" counts as success; any other status or a
									// malformed body goes to handleFail with the caller's mode.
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

							@Override
							public void onFailure(HttpException error,
									String msg) {
								handleFail(null, initType, 0);
							}
						});
	}

	public void handleSuccess(String json, int inittype) {
		LogUtil.i("juanq", json);
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		Gson gson = new Gson();
		TypeToken<List<MessageBean>> type = new TypeToken<List<MessageBean>>() {
		};
		List<MessageBean> lists = null;
		try {
			// A body that Gson cannot read as a message list is reported as a load failure.
			lists = gson.fromJson(json, type.getType());
		} catch (Exception e) {
			listView.setPullLoadEnable(false);
			handleFail("加载失败", inittype, 0);
			return;
		}
		if (lists != null && lists.size() > 0) {
			// Example: a page whose last item has _id "57" makes the next load-more send minId=57.
			// Modes 0 and 1 replace the rows, and mode 2 appends them.
			maixId = lists.get(lists.size() - 1).get_id();
			if (inittype == 0 || inittype == 1) {
				msgAdapter.refreshList(lists);
			} else {
				msgAdapter.addList(lists);
			}
			// With PAGE_SIZE 20, a page of 20 rows enables load-more, and a page of 13 rows
			// disables it.
			if (lists.size() == PAGE_SIZE) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		} else {
			listView.setPullLoadEnable(false);
			// An empty first load shows the empty-list view (errortype 2); an empty refresh or
			// load-more keeps the rows already shown.
			if (inittype == 0) {
				handleFail(getString(R.string.empty_msg_list), 0, 2);
			}
		}
		listView.setPullRefreshEnable(true);
	}

	/**
	 * 加载错误的时候，判断是应该显示提醒还是进行提示
	 * 
	 * @param message
	 *            错误信息
	 * @param inittype
	 *            刷新的时候
	 * @param errortype
	 *            1网络错误，2空数据，0其他
	 */
	public void handleFail(String message, final int inittype, int errortype) {
		// The spinner is stopped first so it never stays visible behind the error view or the
		// toast.
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		// Modes 0 and 1 replace the list area with an error view and lock both gestures. A failed
		// load-more only shows a toast and keeps the rows already loaded.
		if (inittype < 2) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			showExceptionView(frame_box, message, errortype,
					new SetText() {
						@Override
						public void onClick() {
							// Retry removes the error view, shows the spinner again and repeats
							// the load in the same mode.
							removeErrorView(frame_box);
							animationDrawable.start();
							loadbox.setVisibility(View.VISIBLE);
							loadData(inittype);
						}
					});
		} else {
			CustomToast.showToast(MsgListActivity.this, message,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void back(View view) {
		// Disabling the view stops repeated taps while the activity finishes.
		view.setEnabled(false);
		finish();
	}

}
