/*
 * Shows the signed-in user's fans as a paged list, fetched from the user-attention endpoint with
 * type 2. onCreate sets up the views, then initData builds the adapter and calls loadData(0); the
 * list's pull callbacks call loadData with 1 for refresh and 2 for load more. A good response goes
 * to handleSuccess, which parses the rows, hands them to the adapter and keeps the last row's id
 * in maixId as the cursor for the next page. Failures go to handleFail, which either swaps the
 * list for a full error view with a retry or shows a toast. Both methods stop the loading
 * animation and hide its box.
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
 * 我的粉丝
 */
public class MyFansActivity extends ActivitySupport implements
		XListViewNew.IXListViewNewListener,BackListener {
	private @ViewInject(R.id.header_tv_back) TextView header_tv_back;//header上的返回按钮
	private @ViewInject(R.id.header_tv_title) TextView header_tv_title;//顶部标题
	private @ViewInject(R.id.right) Button header_tv_right;//筛序等右边的按钮
	private @ViewInject(R.id.xListView) XListViewNew listView;//列表控件
	private @ViewInject(R.id.frame_box) FrameLayout frame_box;//加载失败出现的错误页面放置的容器
	private MyFansOrAttAdapter myfansAdapter;//我的粉丝或关注列表的适配器
	private BitmapUtils bitmapUtils;//用来显示图片的工具
	/**
	 * 返回上一个界面
	 */
	private @ViewInject(R.id.back_my) View back_my;
	/**
	 * 开始加载数据的页面
	 */
	private @ViewInject(R.id.loading_box) View loadbox;
	/**
	 * 加载数据时候的动画图片控件
	 */
	private  @ViewInject(R.id.loadingImageView) ImageView loadingImageView;
	/**
	 * 加载数据时候的动画
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Sent as count; a page with fewer rows than this is taken as the last one, and load more is
	 * turned off.
	 */
	private int PAGE_SIZE = 20;//加载翻页
	/**
	 * isFans=true意味着是我的粉丝，否则是我的关注
	 */
	private boolean isFans=false;
	/**
	 * 最后的列表中的某个我的关注id
	 */
	private String maixId = "0";//加载更多
	/**
	 * 用户ID
	 */
	private String mid;//我的id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_my_attention_or_fans);
		// Injection must run before initViews, which uses the injected fields; until then they are
		// null.
		ViewUtils.inject(this);
				initViews();
		initData();
	}
	/**
	 * 初始化用户id以及BitmapUtils图片加载库，加载第一页数据
	 */
	private void initData() {
		// -1 is sent as userId when the application holds no user.
		mid = "-1";
		if (mainApplication != null && mainApplication.getUser_2() != null) {
			mid = mainApplication.getUser_2().getUserId();

		}
		bitmapUtils = BitmapHelp.getBitmapUtils(this);

		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		// RGB_565 drops alpha and stores two bytes per pixel, which halves the memory of list
		// images compared with ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		myfansAdapter=new MyFansOrAttAdapter(MyFansActivity.this, bitmapUtils,true);
		listView.setAdapter(myfansAdapter);

		loadData(0);
	}

	private void initViews() {
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("我的");
		header_tv_title.setText(R.string.hint_my_fans);
		back_my.setVisibility(View.GONE);
		// Both pulls stay off until the first page arrives; handleSuccess then turns refresh on
		// and sets load more from the page size.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The view's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
	}

	@Override
	public void onRefresh() {
		StatService.onEvent(this, "myFans_fresh_id", "我的粉丝-刷新");
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		StatService.onEvent(this, "myFans_upload_id", "我的粉丝-加载");
		loadData(2);
	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}


	public void loadData(final int initType ) {

		// Only the first load checks connectivity up front and shows the full-screen loading box;
		// offline, it ends in the error view with errortype 1.
		if (initType == 0) {// 第一次加载
			if (!hasInternetConnected()) {
				handleFail(getString(R.string.check_connection),initType,1);
				return;
			}
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}

		// 首次加载或刷新时从头开始请求
		if (initType < 2) {
			// Restarts the cursor for first load and refresh; load more keeps the last row id that
			// handleSuccess stored.
			maixId = "0";
		}

		HttpUtils httpUtils = HttpUtils.getInstance();
		// Ten-second timeout, set on the instance from getInstance on every call.
		httpUtils.configTimeout(1000 * 10);
		// While offline, a refresh or load more sends nothing and only stops the pull indicators.
		if (hasInternetConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", mid);
			params.addBodyParameter("count", PAGE_SIZE+"");
			params.addBodyParameter("type","2");// type=2,意味着我的粉丝
			params.addBodyParameter("maxId", maixId+"");

			httpUtils.send(HttpRequest.HttpMethod.GET, "http://homework.example/Iteration/User/GetUserAtts", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The pull indicators stop only once the response arrives.
							onStopLoad();
							String result = responseInfo.result;
							// When validateSession returns false, nothing past stopping the pull
							// indicators happens for this response.
							if (validateSession(result)) {
								String json = null;
								try {
									JSONObject ob = new JSONObject(result);
									String status = ob.getString("status");

									// Any status other than 1-001, or a body that is not JSON,
									// calls handleFail with inittype 0, so a failed refresh or
									// load more also gets the full error view.
									if (!"1-001".equals(status)) {
										handleFail("加载失败",0,0);
										return;
									} else {
									 json = ob.getString("result");
									}

								} catch (JSONException e) {
									handleFail("加载失败",0,0);
									return;
								}

								handleSuccess(json, initType);

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							onStopLoad();
							// A network failure keeps the caller's initType: a first load gets the
							// error view with retry, while a refresh or load more takes the toast
							// branch with a null message.
							handleFail(null,initType,0);
						}
					});
		} else {
			onStopLoad();
		}

	}
	
	/**
	 * 处理加载成功的界面展示逻辑
	 * @param json
	 * @param inittype
	 */
	public void handleSuccess(String json,int inittype){
		animationDrawable.stop();// 停止动画数据加载动画
		loadbox.setVisibility(View.GONE);// 隐藏加载动画
		List<MyAttations> lists;
		try {
			Gson gson = new Gson();
			TypeToken<List<MyAttations>> type = new TypeToken<List<MyAttations>>() {
			};
			// Gson returns null for a null or empty string, and that case lands in the lists ==
			// null branch below.
			lists = gson.fromJson(json, type.getType());
		}catch (Exception e) {
			handleFail("数据解析错误",0,0);
			return;
		}
		// if the list is not null,add it to listView
		if (lists != null && lists.size() > 0) {
			// The flag is true for first load and refresh. The last row's p_id becomes the maxId
			// sent by the next load more.
			myfansAdapter.refresh(lists, inittype < 2);
			maixId = lists.get(lists.size() - 1).getP_id();

			// Example: 20 rows keep load more on; 15 rows mean the end was reached and turn it
			// off.
			if (lists.size() < PAGE_SIZE)
				listView.setPullLoadEnable(false);
			else
				listView.setPullLoadEnable(true);
		} else if (lists != null && lists.size() == 0) {
			// An empty page on load more changes nothing here, so the current rows and the
			// load-more state stay as they are. On first load or refresh, the empty list goes to
			// the adapter and the empty-fans view is shown with errortype 2.
			if (inittype < 2) {
				myfansAdapter.refresh(lists, inittype < 2);
				listView.setPullLoadEnable(false);
				handleFail(getString(R.string.empty_fans_list), 0,2);
			}

		}
		else if (lists == null) {
			myfansAdapter.refresh(lists, inittype < 2);
			listView.setPullLoadEnable(false);
			handleFail("亲,加载出错了", 0,0);
		}
		// Refresh is turned on after any parsed result, including the empty and null cases whose
		// handleFail has just turned it off.
		listView.setPullRefreshEnable(true);
	}
	
	/**
	 * 处理加载失败的界面展示逻辑
	 * @param message 错误
	 * @param inittype 区分正在刷新页面，还是加载更多
	 * @param errortype 错误类型
	 */
   public void  handleFail(String message,final int inittype,int errortype){
	   animationDrawable.stop();// 停止动画数据加载动画
	   loadbox.setVisibility(View.GONE);// 隐藏加载动画
	   // inittype 0 replaces the page with an error view in frame_box and disables both pulls. Its
	   // retry removes that view, restarts the animation and reloads with the same inittype.
	   if (inittype == 0) {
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
			showToast(message);
		}
   }
	@Override
	public void back(View v) {
		finish();
	}

}
