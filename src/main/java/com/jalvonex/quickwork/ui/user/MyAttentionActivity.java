/*
 * Shows the current user's followed accounts as a paged list that supports pull-to-refresh and
 * pull-to-load-more. onCreate binds the views, sets up the header and the loading animation, then
 * initData picks the user id, attaches the adapter and starts the first load. loadData sends a GET
 * request with a maxId cursor. Its callback checks the session and status and passes the result
 * array to handleSuccess, which parses it, fills the adapter, moves the cursor forward and turns
 * load-more on or off. Errors go to handleFail, which shows either a full-screen error view with
 * retry or a toast.
 */
package com.jalvonex.quickwork.ui.user;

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
import com.jalvonex.quickwork.adapter.MyFansOrAttAdapter;
import com.jalvonex.quickwork.bean.MyAttations;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BackListener;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 */
public class MyAttentionActivity extends ActivitySupport implements XListViewNew.IXListViewNewListener,BackListener{
	/**
	 * Sent as the request's count and compared with the returned size: a full page of 20 keeps
	 * load-more available, fewer means the end was reached.
	 */
	private int PAGE_SIZE = 20;
	private MyFansOrAttAdapter myfansAdapter;
	@ViewInject(R.id.xListView)
	private XListViewNew listView;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.right)
	private Button header_tv_right;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;  
    private AnimationDrawable animationDrawable;  
	@ViewInject(R.id.loading_box)
	private View loadbox;
	@ViewInject(R.id.back_my)
	private View back_my;
	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;
	
	//get获取数据maxId
	private String maixId="0";
	//当前用户id
	private String mid;
	private BitmapUtils bitmapUtils;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_my_attention_or_fans);
		ViewUtils.inject(this);
		initViews();
		initData();
	}
	
	private void initData(){
		// Used as the userId when no logged-in user is available, so the request still goes out.
		mid = "-1";
		if(mainApplication!=null && mainApplication.getUser_2()!=null){
			mid =mainApplication.getUser_2().getUserId();
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		myfansAdapter = new MyFansOrAttAdapter(this,bitmapUtils,false);
		listView.setAdapter(myfansAdapter);
		// Type 0 is the first load, with the loading box and a full-screen error on failure;
		// refresh uses type 1 and load-more uses type 2.
		loadData(0);
	}
	private void initViews() {
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("我的");
		header_tv_title.setText(R.string.hint_my_attentin);
		back_my.setVisibility(View.GONE);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		/* 加载动画 */ 
		loadingImageView = (ImageView)findViewById(R.id.loadingImageView);
		// The loadingImageView background must be an AnimationDrawable, or this cast throws.
		animationDrawable= (AnimationDrawable)loadingImageView.getBackground();  
	}
	@Override
	public void onRefresh() {
		StatService.onEvent(this, "myAtten_fresh_id","我的关注-刷新");
		loadData(1);
	}
	@Override
	public void onLoadMore() {
		StatService.onEvent(this, "myAtten_upload_id","我的关注-加载");
		loadData(2);
	}
	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	/**
	 * 加载数据
	 * initType 小于2时候将maixId改为0
	 */
	public void loadData(final int initType) {
		// Only the first load checks the connection up front and shows an error view that offers a
		// retry.
		if(initType==0){
			if (!hasInternetConnected()){
				handleFail(getString(R.string.check_connection), initType,1);
				return;
			}else{
				maixId = "0";
				loadbox.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
		}
		// Types 0 and 1 restart from the beginning; type 2 keeps the cursor left by the previous
		// page.
		if(initType < 2){
			 maixId = "0";
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		// Timeout of 10 seconds.
		httpUtils.configTimeout(10000);
		// For refresh and load-more while offline, the spinners are only stopped and no message is
		// shown.
		if(hasInternetConnected()){
			RequestParams params=new RequestParams();
			params.addBodyParameter("userId", mid);
			params.addBodyParameter("count", PAGE_SIZE+"");
			params.addBodyParameter("type", "1");
			params.addBodyParameter("maxId", maixId+"");
			httpUtils.send(
					HttpRequest.HttpMethod.GET,
					"http://service.example/Iteration/User/GetUserAtts", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							onStopLoad();
							String result = responseInfo.result;
							if (validateSession(result)) {
								String json = null;
								try {
									JSONObject ob = new JSONObject(result);
									String status = ob.getString("status");
									// A missing status key or malformed body throws JSONException
									// and ends in the same error view as a status other than
									// "1-001".
									if (!"1-001".equals(status)) {
										handleFail("加载失败", 0, 0);
										return;
									}
									json = ob.getString("result");
								} catch (JSONException e) {
									handleFail("加载失败", 0, 0);
									return;
								}
								// Runs only when validateSession accepts the body; otherwise
								// nothing else happens here.
								handleSuccess(json, initType);
							}
						}

						@Override
						public void onFailure(HttpException error,String msg) {
							onStopLoad();
							// A null message is passed on, so a toast for refresh or load-more
							// gets no text from this call.
							handleFail(null, initType, 0);
						}
					});
		}else{
			onStopLoad();
		}
	}
	public void handleSuccess(String json, int inittype){
		if(inittype==0){
			animationDrawable.stop();  
			loadbox.setVisibility(View.GONE);
		}
		List<MyAttations> lists = null;
		try{
			Gson gson = new Gson();
			TypeToken<List<MyAttations>> type = new TypeToken<List<MyAttations>>() {};
			lists = gson.fromJson(json, type.getType());
		}catch(Exception e){
			handleFail("数据解析错误", 0, 2);
			return;
		}
		if(lists!=null && lists.size()>0){
			//多种问题列表刷新
			if(inittype < 2){
				//刷新
				myfansAdapter.refresh(lists, inittype<2);
			}else{
				//加载时根据当前最后一个的key做加载的基准
				myfansAdapter.refresh(lists,  inittype<2);
			}
			// The last item's p_id becomes the cursor. For example, with 20 items the next
			// load-more sends that id as maxId and load-more stays enabled; with 7 items it is
			// disabled.
			maixId = lists.get(lists.size() - 1).getP_id();
			if(lists.size()<PAGE_SIZE){
				listView.setPullLoadEnable(false);
			}else{
				listView.setPullLoadEnable(true);
			}
		}else{
			// An empty page on load-more (type 2) leaves the list and cursor unchanged.
			if(lists!=null&&lists.size()==0){
				if(inittype < 2){
					//刷新
					myfansAdapter.refresh(lists, inittype<2);
					listView.setPullLoadEnable(false);
					handleFail(getString(R.string.empty_attations_list), 0, 2);
				}
			}else{
				if(lists==null){
					//刷新
					myfansAdapter.refresh(null, inittype<2);
					listView.setPullLoadEnable(false);
					handleFail("亲,加载出错了", 0, 0);
				}
			}
		}
		// This runs after the handleFail calls above, so pull-to-refresh stays enabled even when
		// the empty or error view has been shown.
		listView.setPullRefreshEnable(true);
	}
	public void handleFail(String message, final int inittype,int errortype) {
		animationDrawable.stop();  
		loadbox.setVisibility(View.GONE);
		// On the first load the list gestures are turned off and the retry button repeats the same
		// load type; in all other cases only a toast is shown.
		if (inittype == 0) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			showExceptionView(frame_box, message, errortype, new ActivitySupport.SetText() {
			@Override
			public void onClick() {
					removeErrorView(frame_box);
					animationDrawable.start();  
					loadbox.setVisibility(View.VISIBLE);
					loadData(inittype);
				}
			});
			return;
		}
		showToast(message);
	}
	@Override
	public void back(View view) {
		// Handles the header back action by closing the screen.
		this.finish();
	}
}
