/*
 * Shows the rival list handed over in the Intent before a challenge starts. It sets the title from
 * the current user's next rank, runs a seven-day countdown in curTime and scales the start button
 * and bottom image to the screen width. Tapping the start button disables it and calls loadData,
 * which posts to the open-challenge endpoint. A "1-001" status goes to handleSuccess, which saves
 * the returned challenge id in SharePreferenceUtil and moves to SelectQuestionActivity. Network,
 * status and parse failures go to handleFail, which toasts and re-enables the button. Scrolling
 * the list shows or hides the arrUp and arrDown hints.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.XBRivalAdapter;
import com.jalvonex.quickwork.bean.SearchRivalBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.settings.HelpActivity;
import com.jalvonex.quickwork.util.CountDownUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学霸挑战列表宣言界面
 * */
public class BeforeTaskXBListActivity extends ActivitySupport implements View.OnClickListener{

	/**
	 * Comes from the "SearchRivalBean" Intent extra and must be non-null, because initView
	 * iterates over it.
	 */
	public List<SearchRivalBean> searchRivalBeanList;			//服务器传来的信息
	TextView curTime;   										//当前时间
	TextView title;							              		//标题
	XListViewNew listView;										//上滑下滑的列表
	TextView  back;												//返回按钮
	TextView  help;												//帮助按钮
	Button    beginChallenge;									//开始挑战按钮
	TextView  timeTip;											//时间前提醒文字
	TextView  tv_tip;											//底部阴影前的文字
	ImageView bottomBg;											//底部阴影
	View arrUp;
	View arrDown;
	private UserConfigManager dao;     						//用户数据库
	private User user;			                    			//当前用户
	/**
	 * Countdown length in milliseconds, set in initView to 7 days, which is 604,800,000 ms.
	 */
	long ms; 													//挑战时间
	CountDownUtil cd;                                           //倒计时
	/*******页面主线程加载加载状态转圈******/
	FrameLayout frame_box;
	// 加载状态布局
	View loadbox;
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	
	
	private int PAGE_SIZE = 7;//7个
	XBRivalAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xueba_before_task_list);
		NoticeManager.getInstance(this).clearLastMsgNotify();
		initView();
	}
	private void initView() {
		searchRivalBeanList =(List<SearchRivalBean>) getIntent().getSerializableExtra("SearchRivalBean");
		dao = UserConfigManager.getInstance(this);
		user = dao.queryByisCurrent();
		title = (TextView) findViewById(R.id.title);
		// Each entry whose P_Id equals the user's id sets the title to the rank one above its
		// level: a P_level of "2" looks up getRankName("3") and appends 晋级赛. The loop does not
		// stop at a match, so the last matching entry wins.
		for(int i =0 ;i<searchRivalBeanList.size();i++){
			if(user.getUserId()!=null&&user.getUserId().equals(searchRivalBeanList.get(i).P_Id)){
				title.setText(StudyGodCode.getRankName((Integer.parseInt(searchRivalBeanList.get(i).getP_level()) + 1)+"")+"晋级赛");
			}
		}
		
		arrUp  =  findViewById(R.id.arr_up_tv);
		arrDown = findViewById(R.id.arr_down_tv);
		//主线程加载状态
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		loadbox = findViewById(R.id.loading_box);
		// The loading overlay starts hidden; the animation is only fetched here so it is ready
		// when needed.
		loadbox.setVisibility(View.GONE);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();

		listView = (XListViewNew) findViewById(R.id.xbList);
		// Pull-to-refresh and load-more are both off, so the list shows exactly the entries passed
		// in.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter =  new XBRivalAdapter(this, getPhoneWith());
		adapter.refreshList(searchRivalBeanList);
		listView.setAdapter(adapter);
		
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				//上滑下滑动画 
				if(firstVisibleItem==0){
					arrUp.setVisibility(View.GONE);
				}else{
					arrUp.setVisibility(View.VISIBLE);
				}
				
				//如果当前view的第一个显示和最后一个等于item的总数啊，那么就隐藏
				if((firstVisibleItem + visibleItemCount != (totalItemCount-1))&&(view.getLastVisiblePosition() != (view.getCount() - 1))){
					arrDown.setVisibility(View.VISIBLE);
				}else{
					arrDown.setVisibility(View.GONE);
				}
				
				
			}
		});
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});
		
		
		curTime = (TextView) findViewById(R.id.curTime);
		
		
		
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		help = (TextView) findViewById(R.id.help);
		help.setOnClickListener(this);
		
		
		beginChallenge = (Button) findViewById(R.id.beginChallenge);
		beginChallenge.setOnClickListener(this);
		beginChallenge.setBackgroundResource(R.drawable.begin_challenge_click);
		LinearLayout.LayoutParams beginLp = (LinearLayout.LayoutParams)beginChallenge.getLayoutParams();
		// Width is three quarters of the screen after integer division, and height keeps a 504:150
		// ratio. A 720-pixel screen gives w = 180×3 = 540 and h = 540/504×150 ≈ 160.7, truncated
		// to 160.
		int w = (getPhoneWith()/4)*3;
		int h = (int) (((float)w/(float)504)*(float)150);
		beginLp.width = w;
		beginLp.height = h;
		beginChallenge.setLayoutParams(beginLp);
		
		
		timeTip = (TextView) findViewById(R.id.timeTip);
		tv_tip = (TextView) findViewById(R.id.tip);
		
		
		// Only 240-dpi screens exactly 720 or 540 pixels wide get explicit text sizes; every other
		// device keeps the layout's sizes.
		if(getPhoneDensityDpi()==240&&getPhoneWith()==720){
			curTime.setTextSize(18f);
			timeTip.setTextSize(18f);
			tv_tip.setTextSize(16f);
		}else if(getPhoneDensityDpi()==240&&getPhoneWith()==540){
			curTime.setTextSize(14f);
			timeTip.setTextSize(14f);
		}
		//时间倒计时
		ms = 7*24*60*60*1000L;
		// The first call's instance is cancelled and the static reference cleared before a second
		// getinstance call starts a one-second-tick countdown bound to this curTime.
		CountDownUtil.getinstance(ms, 1*1000L, curTime,this).cancel();
		CountDownUtil.countDownUtil = null;
		CountDownUtil.getinstance(ms, 1*1000L, curTime,this).start();
		
		bottomBg = (ImageView) findViewById(R.id.bottom_bg);
		ViewGroup.LayoutParams  layoutParams = bottomBg.getLayoutParams();
		layoutParams.width = getPhoneWith();
		// The image spans the screen with a 720:224 aspect: a width of 1080 gives a height of 336.
		layoutParams.height = (int) (layoutParams.width/720f*224f);
		bottomBg.setLayoutParams(layoutParams);
	}
	
	/**
	 * Stops the list's refresh and load-more indicators.
	 */
	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	
	/**
	 * 加载数据
	 */
	public void loadData(final int initType) {
		// With no connection it fails at once with errortype 1 and sends no request.
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType,1);
			return;
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		RequestParams params = new RequestParams();
		// The request carries an empty challengeId query parameter.
		params.addQueryStringParameter("challengeId", "");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://zuoye.example/Super/Rise/OpenChallenge", params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// If validateSession rejects the response, neither handleSuccess nor handleFail is
				// called here.
				if (validateSession(result)) {
					try {
						JSONObject ob = new JSONObject(result);
						String status = ob.getString("status");
						if ("1-001".equals(status)) {
							handleSuccess(result, initType);
						} else {
							LogUtil.i("ting", "开启挑战失败 状态码 : " + status);
							handleFail(ErrorCode2Msg.getDefaultError(status), initType,0);
						}
					} catch (JSONException e) {
						LogUtil.i("ting", "开启挑战解析异常");
						handleFail("解析异常", initType,0);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.i("ting", "联网失败" + msg);
				// R.string.server_net_error is formatted with initType as its argument.
				handleFail(getResources().getString(R.string.server_net_error, initType), initType,0);
			}
		});
	}

	

	/** 开始挑战请求成功时调用 */
	public void handleSuccess(String json,int inittype) {
		LogUtil.i("ting", "开始挑战请求成功 返回数据 : " + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The challenge id is read from the nested "result" object.
			jsonObject = jsonObject.getJSONObject("result");
		   String P_challengeId=jsonObject.getString("P_challengeId");
		   SharePreferenceUtil sp=new SharePreferenceUtil(this);
		   sp.setChallengeID(P_challengeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Navigation happens even if the id could not be parsed, in which case no id is saved.
		Intent intent =new Intent(this,SelectQuestionActivity.class);
		startActivity(intent);
		finish();
		beginChallenge.setEnabled(true);
	}

	/** 开始挑战请求失败时调用, errortype为1时表示没有网络连接 */
	public void handleFail(String message, int inittype,int errortype) {
		LogUtil.i("ting", "开始挑战请求失败 原因 : " + message);
		// A duration of 0 equals Toast.LENGTH_SHORT.
		CustomToast.showToast(this,message, 0);
		beginChallenge.setEnabled(true);
	}

	

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.back:
			StatService.onEvent(this, "xbList_manifesto_back", "学霸列表宣言-返回");
			finish();
			break;
			
		case R.id.beginChallenge:
			StatService.onEvent(this, "xbList_manifesto_start", "学霸列表宣言-开启挑战");
			// Disabling before the request keeps repeated taps from sending more than one;
			// handleSuccess or handleFail re-enables the button.
			beginChallenge.setEnabled(false);
			loadData(1);
			
			break;
			
         case R.id.help:
        	StatService.onEvent(this, "xbList_manifesto_help", "学霸列表宣言-帮助");
 			Intent intent =new Intent(this,HelpActivity.class);
 			// HelpActivity receives FROM_WHICH set to 4.
 			intent.putExtra("FROM_WHICH",4 );
 			startActivity(intent);
        	break;
        
		}
		
	}

}
