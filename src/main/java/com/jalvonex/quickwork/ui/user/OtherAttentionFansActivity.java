/*
 * Shows another user's fans or followed-users list, chosen by intent extras, in a paged
 * pull-to-refresh list. onCreate reads the extras, injects views, sets up the header and gestures,
 * then builds the adapter and starts the first load. loadData sends a GET with a maxId cursor; the
 * response goes through handleSuccess, which fills the adapter and advances the cursor, or
 * handleFail, which shows either a retryable error view or a toast. The fields isFans, maixId and
 * the loading animation are shared across these steps.
 */
package com.jalvonex.quickwork.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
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
import com.jalvonex.quickwork.adapter.OtherAttationOrFansAdapter;
import com.jalvonex.quickwork.bean.MyAttations;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BackListener;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人页-查看粉丝与关注列表
 */
public class OtherAttentionFansActivity extends ActivitySupport implements XListViewNew.IXListViewNewListener,BackListener {
	
	/**
	 * Sent as the request's count, and compared with the returned size to decide whether another
	 * page may exist.
	 */
	private int PAGE_SIZE = 20;
	
	/**
	 * Also selects the request type ("2" for fans, "1" otherwise), the header title, the
	 * statistics event names and the empty-list message.
	 */
	private boolean isFans = false;//是否是粉丝列表.
	
	private int mid;
	
	@ViewInject(R.id.xListView)
	private XListViewNew listView;
	
	@ViewInject(R.id.back_my)
	private View back_my;
	
	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.right)
	private Button header_tv_right;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	
	@ViewInject(R.id.loading_box)
	private View loadbox;
	
	private OtherAttationOrFansAdapter myfansAdapter;
	
	private AnimationDrawable animationDrawable;
	
	private BitmapUtils bitmapUtils;
	
	/**
	 * Paging cursor sent as maxId: reset to "0" for the initial load and refresh, then set to the
	 * last returned item's p_id after each non-empty page.
	 */
	private String maixId="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_people_fans_att);
		// Must run before initViews, which reads isFans to pick the title.
		initIntentData();
		ViewUtils.inject(this);
		initViews();
		initData();
	}
	
	/**
	 * 获取Intent中的mid与isFans标识.
	 */
	private void initIntentData(){
		mid = getIntent().getIntExtra("other_m_id", 0);
		// Only the exact value "fans" selects the fans list; any other value shows the followed
		// list.
		isFans = getIntent().getStringExtra("fans_or_att").equals("fans");
	}
	
	private void initData() {
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		myfansAdapter = new OtherAttationOrFansAdapter(this, bitmapUtils,isFans);
		listView.setAdapter(myfansAdapter);
		loadData(0);
	}

	private void initViews() {
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("他的");
		if (isFans) {
			header_tv_title.setText(R.string.hint_other_fans);
		}else{
			header_tv_title.setText(R.string.hint_other_attentin);
		}
		back_my.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike back(), this opens MainActivity with FRAG_WHICH 4 before finishing.
				Intent intent = new Intent(OtherAttentionFansActivity.this,MainActivity.class);
				intent.putExtra("FRAG_WHICH",4);
				startActivity(intent);
				finish();
			}
		});
		// Both gestures stay off until a response arrives; handleSuccess turns them on as the data
		// allows.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The view's background must be an AnimationDrawable or this cast fails.
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
	}

	@Override
	public void onRefresh() {
		if (isFans) {
			StatService.onEvent(this, "otherFans_fresh_id", "他的粉丝-刷新");
		}else{
			StatService.onEvent(this, "otherAtten_fresh_id", "他的关注-刷新");
		}
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		if (isFans) {
			StatService.onEvent(this, "otherFans_upload_id", "他的粉丝-加载");
		}else{
			StatService.onEvent(this, "otherAtten_upload_id", "他的关注-加载");
		}
		
		loadData(2);
	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	/**
	 * initType is 0 for the first load, 1 for pull-to-refresh and 2 for load-more. Only type 0
	 * checks the network up front and shows the loading animation.
	 */
	public void loadData(final int initType) {
		if (initType == 0) {
			// 如果没有网络
			if (!hasInternetConnected()) {
				// 显示没有网络的视图
				handleFail(getString(R.string.check_connection), initType, 1);
				return;
			}
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// Types 0 and 1 restart from the first page; type 2 keeps the cursor left by the previous
		// page.
		if (initType < 2) {
			maixId = "0";
		}
		final HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		String type = "1";//gz
		if (isFans) {
			type = "2";//fs
		}
		// For refresh and load-more with no connection nothing is sent and no message is shown;
		// only the pull indicators stop.
		if (hasInternetConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", mid+"");
			params.addBodyParameter("count", PAGE_SIZE + "");
			params.addBodyParameter("type", type);
			params.addBodyParameter("maxId", maixId+"");
			httpUtils.send(HttpRequest.HttpMethod.GET,"http://api.example/Iteration/User/GetUserAtts",
			params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					onStopLoad();
					String result = responseInfo.result;
					if (validateSession(result)) {
						String json = null;
						try {
							JSONObject ob = new JSONObject(result);
							String status = ob.getString("status");
							// Status and JSON errors pass inittype 0, so even a refresh or
							// load-more failure here replaces the list with the full error view.
							if (!"1-001".equals(status)) {
								handleFail("加载失败", 0, 0);
								return;
							}
							json = ob.getString("result");
						} catch (JSONException e) {
							handleFail("加载失败", 0, 0);
							return;
						}
						handleSuccess(json, initType);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					onStopLoad();
					handleFail(null, initType, 0);
				}
			});
		} else {
			onStopLoad();
		}
	}

	public void handleSuccess(String json,int inittype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		List<MyAttations> lists = null;
		try {
			Gson gson = new Gson();
			TypeToken<List<MyAttations>> type = new TypeToken<List<MyAttations>>() {
			};
			lists = gson.fromJson(json, type.getType());
		} catch (Exception e) {
			handleFail("数据解析错误", 0, 0);
			return;
		}
		if (lists != null && lists.size() > 0) {
			// The flag is true for the initial load and refresh, false for load-more.
			myfansAdapter.refresh(lists, inittype < 2);
			maixId = lists.get(lists.size()-1).getP_id();
			// With PAGE_SIZE 20, a page of 20 items enables load-more; a page of 13 means the end
			// was reached, so it is disabled.
			if (lists.size() < PAGE_SIZE) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		} else if (lists != null && lists.size() == 0) {
			myfansAdapter.refresh(lists, inittype < 2);
			listView.setPullLoadEnable(false);
			// An empty load-more page only disables further loading; the empty-list view appears
			// only for the initial load or a refresh.
			if (inittype < 2) {
				handleFail(isFans?getString(R.string.empty_fans_list):getString(R.string.empty_attations_list), inittype, 2);
			}
		} else if (lists == null) {
			myfansAdapter.refresh(lists, inittype < 2);
			listView.setPullLoadEnable(false);
			handleFail("亲,加载出错了", 0, 0);
		}
		// Reached after any parsed result, including the empty and null cases; a Gson exception
		// returns before this.
		listView.setPullRefreshEnable(true);
	}
	
	/**
	 * errortype is forwarded to showExceptionView (1 for no connection, 2 for an empty list, 0
	 * otherwise). Only inittype 0 gets the full-screen view with retry; other types get a toast.
	 */
	public void handleFail(String message,final int inittype,int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		if (inittype == 0) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			showExceptionView(frame_box, message, errortype, new ActivitySupport.SetText() {
				@Override
				public void onClick() {
					removeErrorView(frame_box);
					animationDrawable.start();
					loadbox.setVisibility(View.VISIBLE);
					// Retry repeats the same load type, so the network check in loadData runs
					// again.
					loadData(inittype);
				}
			});
		} else {
			// From onFailure the message is null, so a failed refresh or load-more toasts with no
			// text.
			showToast(message);
		}
	}

	@Override
	public void back(View view) {
		// Unlike the back_my button, this only finishes the activity.
		finish();
	}
}
