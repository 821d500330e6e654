/*
 * Shows one zone's page of shop items as a pull-to-refresh list, with a header that holds the
 * user's bean count, level badge and a banner image. The fragment is built with a zone number (1
 * to 3) and a Context. On each resume it refreshes the current user from the server, and zone 1
 * alone also fetches the shop config; every zone then loads page 1 of its items. The config reply
 * goes to the hosting MallMain, which calls setConfig back on all three tabs with their level
 * range, banner and exchange-period flag. loadData, handleSuccess and handleFail share pageCurr,
 * the loading box and the list's pull flags.
 */
package com.jalvonex.quickwork.ui.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.MallZoonAdapter;
import com.jalvonex.quickwork.bean.MallInfoBean;
import com.jalvonex.quickwork.bean.MallZoonBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list listener, so pull-down reaches onRefresh and pull-up reaches onLoadMore.
 */
@SuppressLint("ValidFragment")
public class MallViewPager extends BaseFragment implements XListViewNew.IXListViewNewListener {

	private XListViewNew listView;
	private MallZoonAdapter mallZoonAdapter;
	private TextView levelTip, levelZone;
	private ImageView adImageView,loadingImageView;
	private TextView userMdNum, takeMd;
	private ImageView userLevel;
	private AnimationDrawable animationDrawable;
	private UserConfigManager dao;
	private UserConfigManager daoUser;
	private User user;
	private User user2;
	private BitmapUtils bitmapUtils;
	private FrameLayout frame_box;
	private View loadbox;
	private View headerView;
	private View bodyView;

	/**
	 * 1-based page index sent as pageIndex. It is reset to 1 for the first load and for refresh,
	 * and raised before load-more. A failed load-more lowers it again, so it stays on the last
	 * page that loaded.
	 */
	private int pageCurr;
	/**
	 * Level range such as "1-3" from setConfig. It is split on "-" for the header text and passed
	 * to the detail screen as "level".
	 */
	private String levelLimit;
	/**
	 * Items asked for per request. A reply with exactly this many items keeps load-more on, and a
	 * shorter reply turns it off.
	 */
	private int PAGE_SIZE = 10;
	// 是否在兑换期
	private boolean isInday = true;
	private Context context;
	/**
	 * Zone number from the constructor. It is sent to the server minus one (1 becomes 0) and picks
	 * the header tip text in setConfig.
	 */
	int whereFrome;

	@SuppressLint("ValidFragment")
	public MallViewPager(int whereFrome, Context context) {
		this.context = context;
		this.whereFrome = whereFrome;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// user is the stored current user and may be null. It gates the header fill and every
		// user-info request.
		dao = UserConfigManager.getInstance(context);
		user = dao.queryByisCurrent();
		daoUser = UserConfigManager.getInstance(context);
		// 图片加载配置
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.def1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.def1);
		// RGB_565 stores 2 bytes per pixel instead of 4, and the same placeholder shows while
		// loading and on failure.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 初始化用户view
		initHeaderView();
		// 初始化布局数据
		initBodyView(inflater, container);
		// initBodyView adds headerView to the list, so initHeaderView has to run first or a null
		// header would be added.
		return bodyView;
	}

	/**
	 * 初始化布局数据
	 * 
	 * @param inflater
	 * @param container
	 */
	private void initBodyView(LayoutInflater inflater, ViewGroup container) {

		bodyView = inflater.inflate(R.layout.discover_mall_list, container,
				false);
		frame_box = (FrameLayout) bodyView.findViewById(R.id.frame_box);
		loadbox = bodyView.findViewById(R.id.loading_box);
		loadingImageView = (ImageView) bodyView.findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		listView = (XListViewNew) bodyView.findViewById(R.id.mall_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The header takes row 0, so pos is shifted by one; the click handler reads the item from
		// the row's tag instead of indexing by pos.
		listView.addHeaderView(headerView);
		mallZoonAdapter = new MallZoonAdapter(getActivity(), getPhoneWith());
		listView.setAdapter(mallZoonAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// Rows without a tv_title view are ignored. Item rows carry their MallZoonBean as
				// that view's tag.
				if (v != null && v.findViewById(R.id.tv_title) != null) {
					MallZoonBean bean = (MallZoonBean) v.findViewById(
							R.id.tv_title).getTag();
					Intent intent = new Intent();
					intent.putExtra("GID", bean.getP_id());
					intent.putExtra("level", levelLimit);
					// The detail screen gets the item id, this zone's level range and whether
					// today is inside the exchange period.
					intent.putExtra("isInday", isInday);
					intent.setClass(getActivity(), GoodsDetail.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化头部布局文件
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(context).inflate(
				R.layout.header_mall_title, null);
		levelTip = (TextView) headerView.findViewById(R.id.level_tip_tv);
		levelZone = (TextView) headerView.findViewById(R.id.level_zone_tv);
		adImageView = (ImageView) headerView.findViewById(R.id.title_img);
		// Banner height keeps the 253:720 ratio to screen width. For example, a width of 1080
		// gives 253 * 1.5 = 379.5, cast to 379.
		int vpBoxActHight = (int) (253 * ((getPhoneWith() + 0.0) / 720));
		adImageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, vpBoxActHight));

		// 摩豆数量
		userMdNum = (TextView) headerView.findViewById(R.id.tv_md);
		// 等级
		userLevel = (ImageView) headerView.findViewById(R.id.iv_vipgrade);
		// 如何获得摩豆
		takeMd = (TextView) headerView.findViewById(R.id.tv_take_md);
		// setFlags replaces the paint flags with just the underline flag.
		takeMd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		takeMd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MallViewPager.this.getActivity(),
						MainActivity.class);
				intent.putExtra("FRAG_WHICH", 0);
				startActivity(intent);
			}
		});

	}

	/**
	 * 设置头部用户信息
	 */
	private void setHeaderDate() {
		// p_qaclass must parse as an int; handleSuccess, which calls this, catches the throw when
		// it does not. Level 1 maps to drawable level 0, and 0 or below leaves the badge as it is.
		userMdNum.setText(user.getP_bean());
		int level = Integer.parseInt(user.getP_qaclass());
		if (level > 0)
			userLevel.getDrawable().setLevel(level - 1);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (user != null) {
			// The reply comes back later and replaces user, so the header may show the stored
			// values until the next handleSuccess.
			GetUserInfo("http://homework.example/Iteration/User/GetUserInfo");
		}
		// One config reply fills all three tabs through MallMain.refreshConfig, so only zone 1
		// asks for it here.
		if (whereFrome == 1) {
			loadConfig(0);
		}
		loadData(0);
	}

	/**
	 * zone must hold two parts around "-". For example, "4-6" shows "( LV.4-LV.6专享 )". The banner
	 * loads only for a non-empty URL, and an unknown zone number falls to the default case,
	 * sharing zone 1's text.
	 */
	public void setConfig(String zone, String imgUrl, boolean isInday) {
		this.isInday = isInday;
		this.levelLimit = zone;
		if (imgUrl != null && !imgUrl.equals("")) {
			bitmapUtils.display(adImageView, imgUrl);
		}
		switch (this.whereFrome) {
		case 1:
		default:
			levelTip.setText(R.string.mall_zone_m);
			break;
		case 2:
			levelTip.setText(R.string.mall_zone_l);
			break;
		case 3:
			levelTip.setText(R.string.mall_zone_h);
			break;

		}
		String[] lv = zone.split("-");
		levelZone.setText("( LV." + lv[0] + "-LV." + lv[1] + "专享 )");

	}

	@Override
	public void onRefresh() {
		StatService.onEvent(getActivity(), "store_fresh_id", "商城-刷新");
		// Refresh re-asks the config in every zone, not only in zone 1.
		pageCurr = 1;
		loadConfig(1);
		loadData(1);
		if (user != null) {
			GetUserInfo("http://homework.example/Iteration/User/GetUserInfo");
			// These values come from the user held now, because the GetUserInfo reply has not
			// arrived yet.
			userMdNum.setText(user.getP_bean());
			int level = Integer.parseInt(user.getP_qaclass());
			if (level > 0)
				userLevel.getDrawable().setLevel(level - 1);
		}
	}

	@Override
	public void onLoadMore() {
		StatService.onEvent(getActivity(), "store_upload_id", "商城-加载");
		// Raised before the request; handleFail undoes it for load-more (initType 2).
		pageCurr++;
		loadData(2);
	}

	/**
	 * 停止刷新和加载数据
	 */
	private void onStopLoad() {

		listView.stopLoadMore();
		listView.stopRefresh();

	}

	/**
	 * 获取兑换数据
	 * 
	 * @param initType
	 *            0：初始化时第一次加载 1:下拉刷新 2:上拉加载 更多
	 */
	public void loadData(final int initType) {

		// Only the first load shows the full loading box, while refresh and load-more use the
		// list's own indicators.
		if (initType == 0) {
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// 当前页码
		if (initType < 2) {
			// Refresh and first load always restart at page 1, so load-more is the only call that
			// pages past it.
			pageCurr = 1;
		}
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType, 1);
		} else {

			HttpUtils httpUtils = HttpUtils.getInstance();
			RequestParams params = new RequestParams();
			// 商城分区
			params.addQueryStringParameter("inPart", whereFrome - 1 + "");
			// 获取每一页的数量
			params.addQueryStringParameter("pageSize", PAGE_SIZE + "");
			// 页码
			params.addQueryStringParameter("pageIndex", pageCurr + "");

			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://homework.example/Shop/Shop/GetShopList", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							LogUtil.i("ting", "商城首页 result : " + result);
							// Replies go through validateSession first. Only status "1-001" passes
							// the result field on to handleSuccess.
							if (validateSession(result)) {
								try {
									JSONObject ob = new JSONObject(result);
									if ("1-001".equals(ob.getString("status"))) {
										String jsonStr = ob.getString("result");
										handleSuccess(jsonStr, initType);
									} else {
										// Any other status reaches the error view with an empty
										// message and error type 0.
										handleFail(
												"",
												initType,
												0);
									}
								} catch (JSONException e) {
									handleFail(null, initType, 0);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.i("ting", "联网失败" + msg);
							handleFail(null, initType, 0);
						}
					});
		}
	}

	/**
	 * 商品信息列表请求成功
	 * 
	 * @param json
	 */
	public void handleSuccess(String json, int inittype) {

		LogUtil.i("juanq", json);
		// Both list indicators and the loading box stop whatever initType was, before parsing.
		animationDrawable.stop();
		onStopLoad();
		loadbox.setVisibility(View.GONE);
		// 商品列表信息
		Gson gson = new Gson();
		TypeToken<List<MallZoonBean>> type = new TypeToken<List<MallZoonBean>>() {
		};
		List<MallZoonBean> lists = null;
		try {
			// On a parse failure handleFail shows the error view. lists then stays null, so the
			// empty branch below also runs.
			lists = gson.fromJson(json, type.getType());
			// 设置头像信息
			if (user != null)
				setHeaderDate();
		} catch (Exception e) {
			listView.setPullLoadEnable(false);
			handleFail("加载失败", 0, 0);
		}

		if (lists != null && lists.size() > 0) {
			// First load and refresh replace the adapter's list, and load-more appends to it.
			if (inittype == 0 || inittype == 1) {
				mallZoonAdapter.refreshList(lists);
			} else {
				mallZoonAdapter.addList(lists);
			}
			// For example, 10 items keep load-more on while 7 items turn it off, since 7 means the
			// last page.
			if (lists.size() == PAGE_SIZE) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		} else {
			listView.setPullLoadEnable(false);
			// An empty reply shows the no-items view only on first load; for refresh or load-more
			// it just turns load-more off.
			if (inittype == 0) {
				handleFail(getString(R.string.mall_no_list), 0, 2);
			}

		}
		listView.setPullRefreshEnable(true);
	}

	/**
	 * 数据加载失败
	 * 
	 * @param inittype
	 *            0 第一次加载 1下拉刷新 2上拉加载
	 */
	public void handleFail(String message, final int inittype, int errortype) {
		animationDrawable.stop();
		onStopLoad();
		loadbox.setVisibility(View.GONE);
		// For first load and refresh, both pulls are turned off and frame_box shows an error view.
		// Its retry removes the view and calls loadData with the same initType. Callers pass error
		// type 1 when offline, 0 for request or parse failures and 2 for an empty list.
		if (inittype < 2) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);

			showExceptionView(frame_box, message, errortype,
					new ActivitySupport.SetText() {
						@Override
						public void onClick() {
							removeErrorView(frame_box);
							animationDrawable.start();
							loadbox.setVisibility(View.VISIBLE);
							loadData(inittype);
						}
					});

		} else {
			// For load-more, the page number steps back and a toast shows the message instead of
			// the error view.
			pageCurr--;
			CustomToast.showToast(context, message, 0);
		}

	}

	/**
	 * 配置信息加载
	 * 
	 * @param initType
	 */
	public void loadConfig(final int initType) {
		// Shares the loading box with loadData. Only the offline case reaches handleFail; a
		// failing reply or a non-success status leaves the screen as it is.
		if (initType == 0) {
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType, 1);
		} else {

			HttpUtils httpUtils = HttpUtils.getInstance();

			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://homework.example/Shop/Shop/GetConfig", null,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (validateSession(result)) {
								try {
									JSONObject ob = new JSONObject(result);
									if ("1-001".equals(ob.getString("status"))) {
										String jsonStr = ob.getString("result");

										// 商城配置信息
										Gson gson = new Gson();
										MallInfoBean infoBean = null;
										try {
											// The host must be MallMain. The cast sits inside the
											// catch, so another host or a bad reply is skipped
											// quietly.
											infoBean = gson.fromJson(jsonStr,
													MallInfoBean.class);
											((MallMain) getActivity())
													.refreshConfig(infoBean);
										} catch (Exception e) {
										}

									}
								} catch (JSONException e) {
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param url
	 *            接口地址
	 */
	public void GetUserInfo(String url) {

		// t gets a random UUID on every call, so each request URL differs.
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		// user must be non-null here; both callers check it first.
		params.addQueryStringParameter("uid", user.getUserId());
		params.addQueryStringParameter("t", UUID.randomUUID().toString());

		HttpUtils httpUtils = HttpUtils.getInstance();
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String result = responseInfo.result;
							if (validateSession(result)) {
								try {
									JSONObject responseJson = new JSONObject(result);
									String status = responseJson.getString("status");
									if (status == null)
										return;

									// A non-success status shows the mapped error message and
									// leaves user unchanged.
									if (status != null
											&& !"1-001".equals(status)) {
										CustomToast.showToast(getActivity(),
												ErrorCode2Msg
														.getDefaultError(status),
												0);
										return;
									}

									String resultJson = responseJson
											.getString("result");
									Gson gson = new Gson();
									try {
										user2 = gson.fromJson(resultJson,
												User.class);
									} catch (Exception e) {
										return;
									}

									if (user2 != null) {
										// The reply object carries no user id, so it is copied
										// from the current user before saving.
										user2.setUserId(user.getUserId());// 对象不包含uid值
										if (daoUser != null) {
											// The stored record is updated, then user is reread
											// from storage and the application's current user is
											// reset from the stored current row.
											daoUser.updateMycenter(user2);
											user = daoUser.query(user2
													.getUserId());
											mainApplication
													.setUser(UserConfigManager
															.getInstance(
																	getActivity())
															.queryByisCurrent());

										}
									}

								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.saveLog("BUG反馈_", e);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

}
