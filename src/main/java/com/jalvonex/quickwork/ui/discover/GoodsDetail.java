/*
 * Shows one mall prize, found by the id passed in the intent, and lets the user exchange it.
 * onCreate reads the extras, initMainView wires the header, share and exchange buttons, and
 * loadData fetches the detail JSON. handleSuccess turns that JSON into a bean that initBodyView
 * renders: button state, image carousel, counters and description. loadData also serves
 * pull-to-refresh and the exchange POST, whose result code changePrizeTip turns into button state.
 * The isClick flag is shared by these paths so that one tap sends at most one exchange request
 * until it is reset.
 */
package com.jalvonex.quickwork.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.GuidePageAdapter;
import com.jalvonex.quickwork.bean.MallGoodsDetailBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh calls onRefresh, which reloads the detail through the same loadData path as the
 * first load.
 */
public class GoodsDetail extends ActivitySupport implements XListViewNew.IXListViewNewListener {

	private XListViewNew listView;
	private View loadbox;
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	private Context context;
	/**
	 * Indicator dots, one per carousel page, with the same index as the page they mark.
	 */
	private ImageView[] imageViews;

	/**
	 * Item id from the "GID" extra, sent as the waresId parameter to both the detail and the
	 * exchange request.
	 */
	private String G_ID = null;
	/** 图片ImageView装载的主要视图 */
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	/** 图片ImageView放到ViewGroup容器中 */
	private ViewGroup group;
	/** 添加到group容器中ImageView */
	private ImageView imageView;
	private BitmapUtils bitmapUtils;

	private TextView back;
	private TextView getPrize;
	View bodyView;
	private User user;
	private User user2;
	private UserConfigManager daoUser;

	// 循环一组图片
	String[] loopImg;
	// 兑换次数,奖品剩余,魔豆数
	TextView change_num, goods_num, tv_md_num;
	boolean isBind = false;
	// 已换次数,剩余数量,魔豆兑换值
	int changeNum, goodsNum, mdNum;
	/**
	 * Last bean rendered by initBodyView; isHasNeedMd reads its bean cost, so it must be set
	 * before that check runs.
	 */
	MallGoodsDetailBean infoBean;
	/**
	 * Tap guard for the exchange button: cleared when a request is sent, set again by onResume,
	 * onRefresh, handleFail in mode 2 and unknown result codes.
	 */
	boolean isClick = true;
	/**
	 * Taken from the "isInday" extra, and true when the extra is absent.
	 */
	private boolean isInday;
	/**
	 * Level range as "min-max", or empty for no limit; see isInLevel.
	 */
	private String levelLimit;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.discover_goods_detail);
		this.context = this;
		// Current user from the application; the level and bean checks read it, and GetUserInfo
		// replaces it after an exchange.
		user = getMainApplication().getUser_2();
		Intent intent = getIntent();
		G_ID = intent.getStringExtra("GID");
		daoUser = UserConfigManager.getInstance(this.context);
		levelLimit = intent.getStringExtra("level");
		isInday = intent.getBooleanExtra("isInday", true);
		initMainView();

		// Mode 0 is the first load and shows the animated loading box.
		loadData(0, bodyView);
	}

	private void initMainView() {
		// Inflated without a parent and added as the list header; with a null adapter, that header
		// is the whole scrolling content.
		bodyView = LayoutInflater.from(GoodsDetail.this).inflate(
				R.layout.discover_goods_detail_info, null);
		loadbox = findViewById(R.id.loading_box);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		listView = (XListViewNew) findViewById(R.id.listView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.addHeaderView(bodyView);
		listView.setAdapter(null);

		TextView title2 = (TextView) findViewById(R.id.mall_title);
		title2.setText(R.string.mall_prize_detail);

		back = (TextView) findViewById(R.id.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoodsDetail.this.finish();
			}
		});

		ImageView share = (ImageView) findViewById(R.id.right);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 统计代码
				StatService.onEvent(GoodsDetail.this, "storeDetail_share_id",
						"商城详情-分享");
				// loopImg stays null until a detail response has been parsed, so share does
				// nothing before then.
				if (loopImg == null) {
					return;
				}
				Intent intent = new Intent(GoodsDetail.this,
						ShopShareActivity.class);
				intent.putExtra("share_good_id", G_ID);
				intent.putExtra("share_img_url", loopImg[0]);
				intent.putExtra("share_title", "");
				startActivity(intent);

			}
		});

		getPrize = (TextView) findViewById(R.id.getpize);
		getPrize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing isClick blocks a second exchange request while the first is pending or
				// after it has been answered.
				if (isClick) {
					loadData(2, null);
					// 统计代码
					StatService.onEvent(GoodsDetail.this,
							"storeDetail_exchange_id", "商城详情-兑换");
					isClick = false;
				}
			}
		});
		ImageView huabian = (ImageView) findViewById(R.id.huabian);
		// Height scales with screen width at 29 per 720: a width of 1080 gives 1080 / 720 * 29 =
		// 43.5, cut to 43.
		int actHight = (int) (((double) getPhoneWith()) / 720 * 29);
		huabian.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, actHight));
	}

	private void initBodyView(MallGoodsDetailBean infoBean, View bodyView) {
		this.infoBean = infoBean;
		// A non-numeric field makes parseInt throw; the catch in handleSuccess turns that into a
		// "加载失败" toast.
		int status = Integer.parseInt(infoBean.getP_status());
		int order = Integer.parseInt(infoBean.getP_order());

		// The checks run in a fixed order and the first failing one picks the disabled text. The
		// button is enabled only when every check passes.
		if (status == 2) {
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("奖品已下架，转转其他货儿吧");
			getPrize.setEnabled(false);
		} else {
			if (!isInday) {
				getPrize.setBackgroundResource(R.drawable.change_fail_selector);
				getPrize.setText("兑奖尚未开启，需等待ing");
				getPrize.setEnabled(false);
			} else {
				if (!isInLevel(levelLimit)) {
					getPrize.setBackgroundResource(R.drawable.change_fail_selector);
					getPrize.setText("等级不够，先去答题升级！");
					getPrize.setEnabled(false);
				} else {
					if (!isHasNeedMd()) {
						getPrize.setBackgroundResource(R.drawable.change_fail_selector);
						getPrize.setText("魔豆不够，赚足腰包再来！");
						getPrize.setEnabled(false);
					} else {
						if (!enoughKc(infoBean.getP_changeSurplus())) {
							getPrize.setBackgroundResource(R.drawable.change_fail_selector);
							getPrize.setText("奖品已兑光，下次早来哦！");
							getPrize.setEnabled(false);
						} else {
							// Order 1 gets the same text as the server's -8 reply in
							// changePrizeTip.
							if (order == 1) {
								getPrize.setBackgroundResource(R.drawable.change_fail_selector);
								getPrize.setText("本期已兑，在家坐等奖品吧^_^");
								getPrize.setEnabled(false);
							} else {
								getPrize.setBackgroundResource(R.drawable.change_suc_selector);
								getPrize.setText("立即兑换");
								getPrize.setEnabled(true);
							}
						}
					}
				}
			}
		}

		RelativeLayout vpBox = (RelativeLayout) bodyView
				.findViewById(R.id.vp_box);

		// Carousel height is width * 35 / 44: a width of 1080 gives 24.545… * 35 = 859.09, cut to
		// 859.
		int vpBoxActHight = (int) (((double) getPhoneWith()) / 44 * 35);
		vpBox.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, vpBoxActHight));

		// 循环的图片
		loopImg = infoBean.getP_swichPics().split("\\|\\|");
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.def2);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.def2);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		pageViews = new ArrayList<View>();
		for (int i = 0; i < loopImg.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			bitmapUtils.display(imageView, loopImg[i]);
			layout.addView(imageView, ltp);
			pageViews.add(layout);

		}
		// The indicator array is sized to the page count, and group is emptied first so a refresh
		// does not add a second row of dots.
		imageViews = new ImageView[pageViews.size()];
		group = (ViewGroup) bodyView.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) bodyView.findViewById(R.id.guidePages);
		group.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			// Each dot is 8 by 8 pixels with a 16-pixel left gap, except the first, which has no
			// gap.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(8, 8);
			margin.setMargins(16, 0, 0, 0);
			if (i == 0) {
				margin.setMargins(0, 0, 0, 0);
			}
			imageView = new ImageView(GoodsDetail.this);
			imageView.setLayoutParams(margin);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.y1);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.y2);
			}
			group.addView(imageViews[i]);
		}
		viewPager.setAdapter(new GuidePageAdapter(pageViews));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		TextView detail_title = (TextView) bodyView
				.findViewById(R.id.detail_title);
		detail_title.setText(infoBean.getP_mainTitle() + "："
				+ infoBean.getP_subTitle());

		// Kept as fields so that changePrizeTip can update the counters after a successful
		// exchange without reloading.
		changeNum = Integer.parseInt(infoBean.getP_changeTotle());// 已换次数
		goodsNum = Integer.parseInt(infoBean.getP_changeSurplus());// 奖品剩余
		mdNum = Integer.parseInt(infoBean.getP_needBean());// 魔豆兑换值

		change_num = (TextView) bodyView.findViewById(R.id.change_num);
		change_num.setText("已兑换：" + changeNum + "次");

		goods_num = (TextView) bodyView.findViewById(R.id.goods_num);
		goods_num.setText("奖品剩余：" + goodsNum + "个");

		tv_md_num = (TextView) bodyView.findViewById(R.id.tv_md_num);
		tv_md_num.setText(mdNum + "");

		// 内容详情
		TextView prize_detail = (TextView) bodyView
				.findViewById(R.id.prize_detail);
		prize_detail.setText(infoBean.getP_description());

		TextView changeDate = (TextView) bodyView.findViewById(R.id.change_date);
		changeDate.setText("学霸8折");
		changeDate.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the exchange tap when the screen returns, for example from the bind-phone or
		// share screen.
		isClick = true;
	}

	/**
	 * initType 0 is the first load, 1 is a refresh and 2 is an exchange; bodyView is only passed
	 * through in modes 0 and 1.
	 */
	public void loadData(int initType, final View bodyView) {
		if (initType == 0) {
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType, 1);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("waresId", G_ID);
			String url;
			HttpRequest.HttpMethod requstType;
			// Modes 0 and 1 GET the detail; any other mode POSTs the exchange, with waresId in the
			// query string in both cases.
			if (initType == 0 || initType == 1) {
				url = "http://homework.example/Shop/Shop/GetShopDetail";
				requstType = HttpRequest.HttpMethod.GET;
			} else {
				url = "http://homework.example/Shop/Shop/ExchangeWares";
				requstType = HttpRequest.HttpMethod.POST;
			}
			httpUtils.send(requstType, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Stops the refresh header on success; on failure, handleFail stops
							// it.
							if (initType == 1) {
								onStopLoad();
							}
							String result = responseInfo.result;
							// validateSession comes from ActivitySupport; when it returns false,
							// the response is dropped with no further change here.
							if (validateSession(result)) {
								try {
									JSONObject ob = new JSONObject(result);
									// A "1-001" status means success. Its result field holds the
									// detail JSON in modes 0 and 1, or a code string in mode 2.
									if ("1-001".equals(ob.getString("status"))) {
										if (initType == 0 || initType == 1) {
											handleSuccess(ob.getString("result"),
													initType, bodyView);
										} else {
											String resultTip = ob
													.getString("result");
											changePrizeTip(resultTip);
										}
									} else {
										handleFail("2131361803",
												initType, 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handleFail("2131361803",
											initType, 0);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.i("ting", "联网失败" + msg);
							handleFail(getString(R.string.check_connection), initType, 0);
						}
					});
		}
	}

	private void changePrizeTip(String result) {
		// Success updates the screen locally: goodsNum 5 becomes 4 and changeNum 12 becomes 13,
		// the button shows the already-exchanged state, and GetUserInfo reloads the user so the
		// bean balance is current.
		if (result.equals("1")) {// 兑换成功
			if (user != null) {
				GetUserInfo("http://homework.example/Iteration/User/GetUserInfo");
			}
			goods_num.setText("奖品剩余：" + (--goodsNum) + "个");
			change_num.setText("已兑换：" + (++changeNum) + "次");
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("本期已兑，在家坐等奖品吧^_^");
			getPrize.setEnabled(false);

			Intent intent = new Intent(GoodsDetail.this,
					ExchangeShareActivity.class);
			intent.putExtra("share_good_id", G_ID);
			// The share screen gets the first carousel image; loopImg is set because an exchange
			// can only be tapped after a detail load.
			intent.putExtra("share_img_url", loopImg[0]);
			intent.putExtra("share_title", "");
			startActivity(intent);
		} else if (result.equals("-6")) {// 奖品下架
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("奖品已下架，转转其他货儿吧");
			getPrize.setEnabled(false);
		} else if (result.equals("-1")) {// 不在兑换时间
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("兑奖尚未开启，需等待ing");
			getPrize.setEnabled(false);
		} else if (result.equals("-2")) {// 不在可兑换的等级
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("等级不够，先去答题升级！");
			getPrize.setEnabled(false);
		} else if (result.equals("-3")) {// 魔豆不足
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("魔豆不够，赚足腰包再来！");
			getPrize.setEnabled(false);
		} else if (result.equals("-4")) {// 奖品已兑光
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("奖品已兑光，下次早来哦！");
			getPrize.setEnabled(false);
		} else if (result.equals("-8")) {// 该期已兑奖，只能兑换下一期
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("本期已兑，在家坐等奖品吧^_^");
			getPrize.setEnabled(false);
		} else if (result.equals("-5")) {
			// 弹出绑定手机框
			Intent intent = new Intent();
			intent.setClass(GoodsDetail.this, BindPhoneTip.class);
			startActivity(intent);
			getPrize.setEnabled(true);

		} else {
			getPrize.setBackgroundResource(R.drawable.change_fail_selector);
			getPrize.setText("系统故障");
			getPrize.setEnabled(true);
			isClick = true;
		}
	}

	/**
	 * Only mode 0 owns the loading animation, so only that mode stops it here.
	 */
	public void handleSuccess(String json, int inittype, View bodyView) {
		if (inittype == 0) {
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
		}
		Gson gson = new Gson();
		try {
			MallGoodsDetailBean infoBean = gson.fromJson(json,
					MallGoodsDetailBean.class);
			initBodyView(infoBean, bodyView);
		} catch (Exception e) {
			// Mode 0 is passed even for a refresh; the refresh header was already stopped in
			// onSuccess.
			handleFail("加载失败", 0, 0);
		}
	}

	/**
	 * In every mode this stops the animation, hides the loading box and shows the message as a
	 * toast.
	 */
	public void handleFail(String message, int inittype, int errortype) {
		if (inittype == 2) {
			isClick = true;
		}
		if (inittype == 1) {
			onStopLoad();
		}
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {
		// Resets the tap guard, then reloads in mode 1, which rebuilds the whole body including
		// the button state.
		isClick = true;
		loadData(1, bodyView);
	}

	@Override
	public void onLoadMore() {
	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * The range is inclusive: "3-5" gives true for level 4 and false for level 6. An empty limit
	 * gives true, and so does any exception, such as a missing upper bound, a non-numeric part or
	 * a null user.
	 */
	private boolean isInLevel(String levelLimit) {
		boolean isInlevel = true;
		// 不等级限制
		if (StringUtil.empty(levelLimit)) {
			return isInlevel;
		}
		try {
			String[] x = levelLimit.split("-");
			int myLevel = Integer.parseInt(user.getP_qaclass());
			if (myLevel >= Integer.parseInt(x[0])
					&& myLevel <= Integer.parseInt(x[1])) {
				return isInlevel;
			} else {
				isInlevel = false;
				return isInlevel;
			}
		} catch (Exception e) {
			return isInlevel;
		}
	}

	/**
	 * A non-numeric count leaves the result true; "0" or a negative count gives false.
	 */
	private boolean enoughKc(String p_changeSurplus) {
		boolean isEnough = true;
		try {
			// 剩余兑换数量
			int changeSurplus = Integer.parseInt(p_changeSurplus);
			if (changeSurplus <= 0) {
				isEnough = false;
			}
		} catch (Exception e) {
		}
		return isEnough;
	}

	/**
	 * Compares the user's beans with the bean cost: 30 owned against 50 needed gives false. A
	 * parse failure leaves the result true.
	 */
	private boolean isHasNeedMd() {

		boolean isMd = true;
		try {
			int needMd = Integer.parseInt(infoBean.getP_needBean());
			int myMd = Integer.parseInt(user.getP_bean());
			if (myMd < needMd) {
				isMd = false;
			}
		} catch (Exception e) {
		}
		return isMd;
	}

	/**
	 * GET 获取用户信息并更新本地保存的当前用户
	 */
	public void GetUserInfo(String url) {
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		params.addQueryStringParameter("uid", this.user.getUserId());
		// Adds a fresh random value as t on each call, so no two request URLs are the same.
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
									JSONObject ob = new JSONObject(result);
									String status = ob.getString("status");
									if (status == null) {
										return;
									}
									if (status != null
											&& !"1-001".equals(status)) {
										CustomToast.showToast(GoodsDetail.this,
												ErrorCode2Msg
														.getDefaultError(status),
												0);
										return;
									}
									String resultJson = ob.getString("result");
									Gson gson = new Gson();
									try {
										user2 = gson.fromJson(resultJson,
												User.class);
									} catch (Exception e) {
										return;
									}

									try {
										if (user2 != null) {
											// The parsed object gets the current user's id, so the
											// update and query below address the same stored
											// record.
											user2.setUserId(user.getUserId());
											if (daoUser != null) {
												daoUser.updateMycenter(user2);
												user = daoUser.query(user2
														.getUserId());
												// The application's user is set to the stored
												// current user, then re-read into user, so later
												// bean checks see the new balance.
												mainApplication.setUser(UserConfigManager
														.getInstance(
																GoodsDetail.this)
														.queryByisCurrent());
												user = mainApplication
														.getUser_2();
											}
										}
									} catch (Exception e) {
										// 用户信息数据存取异常
										e.printStackTrace();
										LogUtil.saveLog("BUG反馈_", e);
									}

								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.saveLog("BUG反馈_", e);
								}
							}
						}

						// Failure is ignored; the counters were already updated locally in
						// changePrizeTip.
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	/**
	 * On each page selection, the dot at that index gets y1 and every other dot gets y2.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.y1);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.y2);
				}
			}
		}
	}
}
