/*
 * Lists the user's prize goods page by page from a GET request, with pull-to-refresh and pull-up
 * paging on the list. loadData builds each request from the shared page counter pageCurr and a
 * page size of 10. Its callbacks pass the same inittype (0 first load or retry, 1 refresh, 2 load
 * more) on to handleSuccess or handleFail. handleSuccess replaces or appends adapter rows and
 * keeps paging on only after a full page. handleFail shows a retryable error view for types 0 and
 * 1, or steps the page back and shows a toast for type 2.
 */
package com.jalvonex.quickwork.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.MallMyGoodsAdapter;
import com.jalvonex.quickwork.bean.MallZoonBean;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的奖品
 */
public class MyGoods extends ActivitySupport implements XListViewNew.IXListViewNewListener {
	private XListViewNew listView;
	private View loadbox;
	private FrameLayout frame_box;
	/**
	 * Page number to request, starting at 1; onLoadMore advances it before the request and
	 * handleFail steps it back if that request fails.
	 */
	private int pageCurr;
	private int PAGE_SIZE = 10;
	private Context context;
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;

	private MallMyGoodsAdapter mallMyGoodsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_mall_mygoods);
		initView();
		loadData(0);
	}

	private void initView() {
		context = this;
		((TextView) findViewById(R.id.header_tv_title)).setText("我的奖品");
		TextView back = ((TextView) findViewById(R.id.header_tv_back));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadbox = findViewById(R.id.loading_box);
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		listView = (XListViewNew) findViewById(R.id.my_goods_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		mallMyGoodsAdapter = new MallMyGoodsAdapter(this, getPhoneWith());
		listView.setAdapter(mallMyGoodsAdapter);
		// 设置item的监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The row's bean is read from the tag on its title view, and its p_waresId goes to
				// GoodsDetail as the GID extra.
				MallZoonBean tag = (MallZoonBean) view.findViewById(
						R.id.tv_title).getTag();
				Intent intent = new Intent();
				intent.putExtra("GID", tag.getP_waresId());
				intent.setClass(context, GoodsDetail.class);
				startActivity(intent);
			}
		});
		// The image's background must be an AnimationDrawable, or the cast below throws
		// ClassCastException.
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// 通过ImageView对象拿到背景显示的AnimationDrawable
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
	}

	/**
	 * Stops both pull indicators, so the list is reset whichever gesture started the request.
	 */
	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * @Description: 重新加载数据
	 */
	public void loadData(final int inittype) {
		// Only the first load covers the screen with the loading box; refresh and load-more rely
		// on the list's own pull indicators.
		if (inittype == 0) {
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// Types 0 and 1 restart from page 1; type 2 keeps the page already advanced by onLoadMore.
		if (inittype < 2) {
			pageCurr = 1;
		}

		if (!hasInternetConnected()) {
			// Error type 1 marks a missing connection, while server and parse failures below pass
			// 0.
			handleFail(getString(R.string.check_connection), inittype, 1);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", PAGE_SIZE + "");
			params.addQueryStringParameter("pageIndex", pageCurr + "");
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://shop.example/Shop/Shop/GetUserShops", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// Only a reply that passes validateSession is parsed; otherwise this
							// callback does nothing more.
							if (validateSession(result)) {
								JSONObject ob;
								try {
									ob = new JSONObject(result);
									// Any status other than 1-001, or a body without a status or
									// result field, is handled as a failure with an empty message.
									if ("1-001".equals(ob.getString("status"))) {
										 handleSuccess(ob.getString("result"),
										 inittype);
									} else {
										handleFail("", inittype, 0);
									}
								} catch (JSONException e) {
									handleFail("", inittype, 0);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.i("ting", "联网失败" + msg);
							handleFail(null, inittype, 0);
						}
					});
		}
	}

	/**
	 * @Description: 加载成功
	 * @param inittype
	 *            0：表示首次加载或手动加载 1：表示下拉刷新 2：表示上拉加载更多
	 */
	public void handleSuccess(String json, final int inittype) {
		animationDrawable.stop();
		onStopLoad();
		loadbox.setVisibility(View.GONE);
		Gson gson = new Gson();
		TypeToken<List<MallZoonBean>> type = new TypeToken<List<MallZoonBean>>() {
		};
		List<MallZoonBean> lists = null;
		try {
			lists = gson.fromJson(json, type.getType());
		} catch (Exception ex) {
			// A reply that cannot be parsed is reported as a first-load failure, and nothing
			// further runs.
			listView.setPullLoadEnable(false);
			handleFail("加载失败", 0, 0);
			return;
		}
		// Example: a refresh returning 10 items replaces the rows and keeps paging on; a load-more
		// returning 4 items appends them and turns paging off, since fewer than PAGE_SIZE marks
		// the last page.
		if (lists != null && lists.size() > 0) {
			if (inittype == 0 || inittype == 1) {
				mallMyGoodsAdapter.refreshList(lists);
			} else {
				mallMyGoodsAdapter.addList(lists);
			}
			// 判断数据是否等于PAGE_SIZE来确定是否可以加载更多
			if (lists.size() == PAGE_SIZE) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		} else {
			// An empty list ends paging; only a first load turns it into the empty-state view,
			// through handleFail with error type 2.
			listView.setPullLoadEnable(false);
			if (inittype == 0) {
				handleFail(getString(R.string.mall_my_goods_empty), 0, 2);
			}
		}
		// Refresh is turned back on here because handleFail turns it off after first-load and
		// refresh failures.
		listView.setPullRefreshEnable(true);

	}

	/**
	 * @Description: 加载失败
	 * @param inittype
	 *            0：表示首次加载或手动加载 1：表示下拉刷新 2：表示上拉加载更多
	 */
	public void handleFail(String message, final int inittype, int errortype) {
		animationDrawable.stop();
		onStopLoad();
		loadbox.setVisibility(View.GONE);
		// Types 0 and 1 lock both pull gestures and show an error view whose retry repeats the
		// same load type.
		if (inittype < 2) {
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
		} else {
			// Undoes the increment from onLoadMore: if loading page 4 fails, pageCurr returns to 3
			// and the next pull asks for page 4 again.
			pageCurr--;
			CustomToast.showToast(context, message, Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void onRefresh() {
		pageCurr = 1;
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		pageCurr++;
		loadData(2);
	}

}
