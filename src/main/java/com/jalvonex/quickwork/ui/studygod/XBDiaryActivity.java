/*
 * Shows a user's study diary screen: a list header with praise count, rank, win/loss record, a
 * percentage banner and a manifesto line the owner can edit, above a pull-to-refresh, paged list
 * of diary entries. loadData is the single entry point for network work; an integer type picks the
 * endpoint and parameters, and the callback passes the JSON "result" to handleSuccess or the
 * status text to handleFail with the same type. Startup fires types 0 and 1 together and counts
 * them in sucNum, pull-to-refresh fires type 2, which fans out to 3 and 4 counted in
 * refreshSucNum, and load-more is type 7 driven by pagerNum. initHeaderView must run before
 * initView because initView attaches the inflated header to the list.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.XBDiaryAdapter;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.XBDiaryListBean;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.XListView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学霸日记界面
 */
public class XBDiaryActivity extends ActivitySupport implements View.OnClickListener, XListView.IXListViewListener{
	TextView result;
	EditText rival;
	TextView editRival;
	TextView editRivalImg;
	TextView tv2;
	TextView tv1;
	private LinearLayout zanBox;
	RelativeLayout titleBoxSelf;
	RelativeLayout titleBox;
	XListView listView;

	private UserConfigManager dao;
	private User user;
	private boolean isSelf;
	/**
	 * Header values copied as strings from the info response in handleSuccess (types 0 and 3) and
	 * read by initHeaderData and onClick; they stay null until an info request succeeds.
	 */
	String P_praise=null;String P_alias=null;String P_photo=null;String P_manifesto=null;String P_level=null;String P_record=null;String P_lead=null;String P_raceStatus=null;
	private LodingDialog lodingDialog;
	private ImageView lodingBox;
	private TextView zan;
	ImageView back;
	TextView nickName;
	CircleImageView userIcon;
	TextView userLevel;
	
	private BitmapUtils bitmapUtils;
	
	String userID;// 个人成就查看,其他人信息
	
	InputMethodManager imm;
	
	/**
	 * Static reference set to this instance in initView; this class never clears it.
	 */
	public static XBDiaryActivity activity;
	Intent intent;
	XBDiaryAdapter adapter;
	
	/**
	 * sucNum counts finished startup requests (types 0 and 1) and refreshSucNum the refresh pair
	 * (3 and 4); each must reach 2 before the loading dialog closes or the refresh stops. pagerNum
	 * is the 1-based page sent as pageIndex, and count is the page size, also used to decide
	 * whether another page may exist.
	 */
	int sucNum = 0,refreshSucNum = 0,pagerNum = 1,count = 10;
	private View headerView;
	
	ExpandableListView eListView;
	
	private FrameLayout frame_box;
	/**
	 * Also reset to false by every info request (types 0 and 3) and after a manifesto submit or an
	 * unchanged-text check in loadData.
	 */
	private boolean isEdit = false;// 判断点击编辑按钮 该做什么
	/**
	 * Captured when edit mode starts; loadData(6) compares the trimmed text with it and skips the
	 * request when they are equal.
	 */
	private String beforeModifyRival = "";// 记录修改之前的宣言
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xb_diary);
		intent = getIntent();
		
		// Must run before initView: it inflates headerView and reads isSelf, and initView then
		// adds that header to the list before setting the adapter.
		initHeaderView();
		initView();
		// Both requests run at the same time; the loading dialog stays until sucNum reaches 2.
		loadData(0);//学霸基本信息请求
		loadData(1);//学霸日记列表请求
	}
	
	//--------------------界面初始化--------------------
   	
	private void initView(){
		activity = this;
		// An empty or missing key_m_id makes loadData fall back to the current user's id.
		userID = this.intent.getStringExtra("key_m_id");
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		lodingDialog = LodingDialog.createStudyGodDialog(this, null);
		lodingBox = (ImageView) findViewById(R.id.lodingBox);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		listView = (XListView) findViewById(R.id.xbList);
		// Load-more stays off until a list response returns a full page of count items.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.addHeaderView(headerView);
		adapter = new XBDiaryAdapter(this,getPhoneWith());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		zanBox = (LinearLayout) findViewById(R.id.zanBox);
		
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		// head_default is shown while an avatar loads or when loading fails; RGB_565 stores 2
		// bytes per pixel instead of 4 for ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	private void initHeaderView(){
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_xb_diary_header, null);
		titleBoxSelf = (RelativeLayout) headerView.findViewById(R.id.titleboxself);
		titleBox = (RelativeLayout) headerView.findViewById(R.id.titlebox);

		dao = UserConfigManager.getInstance(this);
		// The current local account; its id is the userId sent by every request when no key_m_id
		// was passed.
		user = dao.queryByisCurrent();
		isSelf = intent.getBooleanExtra("isSelf", false);

		result = (TextView) headerView.findViewById(R.id.result);
		rival = (EditText) headerView.findViewById(R.id.rival);
		editRival = (TextView) headerView.findViewById(R.id.editRival);
		editRivalImg = (TextView) headerView.findViewById(R.id.editRival11);
		tv2 = (TextView) headerView.findViewById(R.id.tv2);
		tv1 = (TextView) headerView.findViewById(R.id.tv1);
		nickName = (TextView) headerView.findViewById(R.id.nickName);
		userIcon = (CircleImageView) headerView.findViewById(R.id.user_icon);
		userLevel = (TextView) headerView.findViewById(R.id.userLevel);
		
		// Pressing done on the keyboard submits like the edit button, with the same empty and
		// all-space checks; returning false leaves the default editor-action handling in place.
		rival.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE){
		        	// Length 0 means nothing was typed; a nonzero length that trims to 0, such as
		        	// "   ", means only spaces.
		        	if(rival.getText().toString().length() <= 0){
		        		CustomToast.showToast(XBDiaryActivity.this, "你还没有填写宣言哦！", Toast.LENGTH_SHORT);
		        	}else if(rival.getText().toString().trim().length() <= 0){
		        		CustomToast.showToast(XBDiaryActivity.this, "不能全部提交空格！", Toast.LENGTH_SHORT);
		        	}else{
		        		LogUtil.i("ting", "提交宣言");
			        	loadData(6);
			        	Drawable nav_up=getResources().getDrawable(R.drawable.edit_rival_btn);
			    		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			    		editRivalImg.setCompoundDrawables(null, null, nav_up, null);
			    		isEdit = false;
		        	}
		        }
		        return false;
		    }
		});
		
		rival.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only warns while editing: from 15 characters on, each change shows a toast, and
				// this listener itself shortens nothing.
				if(rival.getText().toString().length() >= 15 && isEdit){
					CustomToast.showToast(XBDiaryActivity.this, "宣言不能超过15个字哦", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// On the owner's own diary the self title bar (back_self, zan_self), the promotion result
		// link and the edit button are wired. For another user these are hidden and the other
		// title bar (back, zan) is used. The manifesto field starts disabled in both cases.
		if(isSelf){
			result.setOnClickListener(this);

			back = (ImageView) headerView.findViewById(R.id.back_self);
			back.setOnClickListener(this);
			
			zan = (TextView) headerView.findViewById(R.id.zan_self);
			zan.setOnClickListener(this);
			
			rival.setEnabled(false);
			editRival.setOnClickListener(this);

			editRivalImg.setVisibility(View.VISIBLE);
		}else{
			result.setVisibility(View.GONE);
			editRival.setVisibility(View.GONE);
			rival.setEnabled(false);
			
			titleBoxSelf.setVisibility(View.GONE);
			titleBox.setVisibility(View.VISIBLE);
			
			back = (ImageView) headerView.findViewById(R.id.back);
			back.setOnClickListener(this);
			
			zan = (TextView) headerView.findViewById(R.id.zan);
			zan.setOnClickListener(this);
			
			editRivalImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the header from the P_ fields, so it runs only after a successful info response (types
	 * 0 and 3) has set them.
	 */
	private void initHeaderData(){
		zan.setText(P_praise);
		int position1 = 0;
		// The span starts at index 4, just after the four-character prefix, and ends at the first
		// "的"; e.g. P_lead "85" gives "打败全国85%的学霸", where indexes 4 to 7 cover "85%" in
		// double-size green.
		String str = "打败全国"+P_lead+"%的学霸";
		SpannableString msp = new SpannableString(str);
		for(int i=0; i<msp.length(); i++){
			if("的".equals(msp.charAt(i)+"")){//遍历拿到"的"的位置
				position1 = i;
				break;
			}
		}
		msp.setSpan(new RelativeSizeSpan(2f), 4, position1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置百分比放大字体
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_green)), 4, position1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置百分比颜色
		tv2.setText(msp);
		
		///////////////////////////////////
		int position2 = 0,position3=0;
		// P_record is split on "/" as wins then losses; e.g. "12/3" gives "累计:12胜3负", "胜" at 5 and
		// "负" at 7, so "12" (3..5) becomes green and "3" (6..7) red, both doubled. The loop keeps
		// the last match of each character.
		String[] splitteds = P_record.split("\\/");
		String str1 = "累计:"+splitteds[0]+"胜"+splitteds[1]+"负";
		SpannableString msp1 = new SpannableString(str1);
		for(int i=0; i<msp1.length(); i++){
				if("胜".equals(msp1.charAt(i)+"")){//遍历拿到"胜"的位置
					position2 = i;
				}else if("负".equals(msp1.charAt(i)+"")){//遍历拿到"负"的位置
					position3 = i;
				}
		}
		msp1.setSpan(new RelativeSizeSpan(2f), 3, position2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置胜的个数放大字体
		msp1.setSpan(new RelativeSizeSpan(2f), position2+1, position3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置负的个数放大字体
		msp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_red)), position2+1, position3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置负的个数颜色
		msp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_green)), 3, position2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置胜的个数颜色
		tv1.setText(msp1);
		
		nickName.setText(P_alias);
		// The photo URL goes through two StringUtil helpers before bitmapUtils loads it.
		bitmapUtils.display(userIcon, StringUtil.BigConvertSmall(StringUtil.replaceSpace(P_photo)));
		rival.setText(P_manifesto);
		// Each header refresh puts the manifesto back to read-only with the pencil icon, matching
		// the isEdit reset done by info requests.
		rival.setEnabled(false);
		rival.clearFocus();

		Drawable nav_up=getResources().getDrawable(R.drawable.edit_rival_btn);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		editRivalImg.setCompoundDrawables(null, null, nav_up, null);
		
		userLevel.setText(StudyGodCode.getRankName(P_level));
	}
	
	@Override
	public void onClick(View v) {
		// back_self/back and zan_self/zan are parallel ids for the two title bars chosen in
		// initHeaderView; each pair leads to the same action.
		switch (v.getId()) {
		case R.id.back_self:
			finish();
			break;
		case R.id.zan_self:// 点赞
			loadData(5);// 点赞
			break;
		case R.id.result:// 晋级赛结果
			// "晋级赛结果-提交预约/查看结果"的click stat
			if (isSelf) {// 本人
				StatService.onEvent(this, "myMsg_xbDiary_lookMatch",
						"我的-学霸日记-查看晋级赛");
			}
			LogUtil.i("ting", "P_raceStatus : "+P_raceStatus);
			// P_raceStatus picks the destination: "1" opens InTaskXBListActivity, "2"
			// PromotionResultActivity, and "0" sets MainApplication.IS_OPEN_XB, opens
			// SearchRivalActivity and closes this screen. Any other value, including null before
			// info loads, shows the network error toast.
			if ("1".equals(P_raceStatus)) {
				Intent intent = new Intent(this, InTaskXBListActivity.class);
				startActivity(intent);
			} else if ("2".equals(P_raceStatus)) {
				Intent intent = new Intent(this, PromotionResultActivity.class);
				startActivity(intent);
			} else if ("0".equals(P_raceStatus)) {
				MainApplication.IS_OPEN_XB = true;
				Intent intent = new Intent(this, SearchRivalActivity.class);
				startActivity(intent);
				finish();
			}else{
				CustomToast.showToast(XBDiaryActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.zan:// 点赞
			loadData(5);// 点赞
			break;
		case R.id.editRival:// 编辑或完成
			// In edit mode the button validates and submits; otherwise it saves the current text,
			// swaps to the submit icon, enables the field with the cursor at the end and opens the
			// keyboard.
			if(isEdit){
    			if(rival.getText().toString().length() <= 0){
	        		CustomToast.showToast(XBDiaryActivity.this, "你还没有填写宣言哦！", Toast.LENGTH_SHORT);
	        		break;
	        	}else if(rival.getText().toString().trim().length() <= 0){
	        		CustomToast.showToast(XBDiaryActivity.this, "不能全部提交空格！", Toast.LENGTH_SHORT);
	        		break;
	        	}
    			isEdit  = !isEdit;
    			Drawable nav_up=getResources().getDrawable(R.drawable.edit_rival_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				editRivalImg.setCompoundDrawables(null, null, nav_up, null);
    			// loadData(6) may restore the read-only state without sending anything when the
    			// text is unchanged.
    			loadData(6);//编辑
    		}else{
    			isEdit  = !isEdit;
    			beforeModifyRival = rival.getText().toString();
    			Drawable nav_up=getResources().getDrawable(R.drawable.xb_rival_submit);
    			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
    			editRivalImg.setCompoundDrawables(null, null, nav_up, null);
    			
    			rival.requestFocus();
    			rival.setEnabled(true);
    			rival.setSelection(rival.getText().length());
    			
    			// 点击修改宣言
				StatService.onEvent(this, "myMsg_xbDiary_changeManifesto",
						"我的-学霸日记-修改宣言");
    			
    			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点赞动画
	 */
	private void zanAnim(){
		zanBox.setVisibility(View.VISIBLE);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The four-float constructor takes absolute pixel deltas, so x stays at 0.5 px
				// while y moves from 0.5 to minus the screen height, carrying the box off the top.
				TranslateAnimation translate = new TranslateAnimation(0.5f, 0.5f,  //fromXDelta,toXDelta
		    	          0.5f, -getPhoneHeight());   //fromYDelta,toYDelta
		    	translate.setDuration(500);//设定动画时间为500毫秒
		    	translate.setFillAfter(true);
		    	translate.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						zanBox.setVisibility(View.GONE);
					}
				});
		    	zanBox.setAnimation(translate);//设置相对应控件或者图片动画
			}
		});
		
		zanBox.setAnimation(alpha);//设置相对应控件或者图片动画
		zanBox.startAnimation(alpha);
	}

	@Override
	public void onRefresh() {
		// Resetting both values before loadData(2) restarts the list at page 1 and lets the
		// refresh end only when types 3 and 4 have both reported.
		refreshSucNum = 0;
		pagerNum = 1;
		loadData(2);
		listView.setRefreshTime(DateUtil.date2Str(new Date(), "kk:mm:ss"));
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; handleFail for type 7 decrements it, so a failed page is
		// requested again next time.
		pagerNum ++;
		loadData(7);//学霸日记加载更多
	}
	
	private void onStopLoad(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	//--------------------联网--------------------
	public void loadData(final int initType){// 0：学霸基本信息请求 1：学霸日记列表请求
		HttpUtils httpUtils = null;
		RequestParams params =null;
		if(initType == 0 || initType == 1){
			lodingDialog.show();
			lodingBox.setVisibility(View.VISIBLE);
		}
		
		// 检查网络连接
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType, 1);
			return;
		}
		
		httpUtils = HttpUtils.getInstance();
		params = new RequestParams();
		String url = null;
		HttpRequest.HttpMethod requestType = null;
		
		// Info requests leave edit mode; initHeaderData later resets the manifesto view to match.
		if(initType == 0 || initType == 3){// 学霸基本信息请求 或 刷新基本信息
			isEdit  = false;
			url = "http://service.example/Super/User/SuperInfo";
			requestType = HttpRequest.HttpMethod.GET;
			
			LogUtil.i("ting", "userID : "+user.getUserId());
			// An empty or null userID sends the current user's id; the list and praise branches
			// follow the same rule.
			if("".equals(userID) || userID == null){
				params.addQueryStringParameter("userId", user.getUserId());
			}else{
				params.addQueryStringParameter("userId", userID);
			}
		}else if(initType == 1 || initType == 4 || initType == 7){// 学霸日记列表请求 或 刷新列表 或 加载更多
			url = "http://service.example/Super/User/SuperDiary";
			requestType = HttpRequest.HttpMethod.GET;
			
			if("".equals(userID) || userID == null){
				params.addQueryStringParameter("userId", user.getUserId());
			}else{
				params.addQueryStringParameter("userId", userID);
			}
			LogUtil.i("ting", "请求页数 : "+pagerNum);
			params.addQueryStringParameter("pageIndex", pagerNum + "");
			params.addQueryStringParameter("count", count+"");
		}else if(initType == 2){// 刷新
			// Type 2 only dispatches types 3 and 4 and returns; it sends no request itself.
			loadData(3);// 学霸基本信息请求
			loadData(4);// 学霸日记列表请求
			return;
		}else if(initType == 5){// 点赞
			url = "http://service.example/Super/User/Praise";
			
			if("".equals(userID) || userID == null){
				params.addQueryStringParameter("userId", user.getUserId());
			}else{
				params.addQueryStringParameter("userId", userID);
			}
			requestType = HttpRequest.HttpMethod.POST;
		}else if(initType == 6){// 编辑宣言
			url = "http://service.example/Super/User/UpdateManifesto";
			requestType = HttpRequest.HttpMethod.POST;
			
			// 宣言前后一致时不提交，只恢复界面状态
			if(beforeModifyRival.equals(rival.getText().toString().trim())){
				rival.clearFocus();
				rival.setEnabled(false);
				imm.hideSoftInputFromWindow(rival.getWindowToken(), 0);
				Drawable nav_up=getResources().getDrawable(R.drawable.edit_rival_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				editRivalImg.setCompoundDrawables(null, null, nav_up, null);
				isEdit = false;
				return;
			}
			
			params.addQueryStringParameter("manifesto", rival.getText().toString().trim());// 去掉首尾空格
		}
		
		httpUtils.send(requestType, url, params, new RequestCallBack<String>(){
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// When validateSession rejects the body, only the list's loading indicators stop;
				// neither handler runs, so the counters stay as they were.
				if(!validateSession(result)){// session失效
					onStopLoad();
					return;
				}
				try {
					JSONObject ob = new JSONObject(result);
					// Only status "1-001" passes the result string to handleSuccess; any other
					// status string becomes the handleFail message, and a body without these keys
					// takes the parse-failure path.
					if("1-001".equals(ob.getString("status"))){
						handleSuccess(ob.getString("result"),initType);
					}else{
						handleFail(ob.getString("status"),initType,0);
					}
				} catch (JSONException e) {
					handleFail("解析异常",initType,0);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.i("ting", "联网失败"+msg);
				handleFail(getResources().getString(R.string.server_net_error, initType),initType,0);
			}
		});
	}
	
	/**
	 * Branches on the request type: 0 and 3 read eight P_ fields with getString, so any missing
	 * key goes to handleFail; 1 and 4 replace the adapter's rows, 5 bumps the praise count, 6
	 * leaves edit mode and 7 appends rows.
	 */
	public void handleSuccess(String json,int inittype){
		if(inittype == 0){// 学霸基本信息请求
			LogUtil.i("ting", "学霸基本信息请求成功 结果 : "+json);
			
			// Counted before parsing; handleFail decrements sucNum, so a parse failure leaves the
			// count where it started.
			sucNum++;
			try {
				JSONObject result = new JSONObject(json);
				
				P_praise = result.getString("P_praise");
				P_alias = result.getString("P_alias");
				P_photo = result.getString("P_photo");
				P_manifesto = result.getString("P_manifesto");
				P_level = result.getString("P_level");
				P_record = result.getString("P_record");
				P_lead = result.getString("P_lead");
				P_raceStatus = result.getString("P_raceStatus");
			} catch (JSONException e) {
				e.printStackTrace();
				handleFail("加载失败", 0, 0);
				return;
			}
			
			initHeaderData();
			
			if(sucNum >= 2){
				lodingDialog.dismiss();
				lodingBox.setVisibility(View.GONE);
			}
		}else if(inittype == 1){// 学霸日记列表请求
			sucNum++;
			LogUtil.i("ting", "学霸日记列表请求成功 结果 : "+json);
			Gson gson = new Gson();
			TypeToken<List<XBDiaryListBean>> type = new TypeToken<List<XBDiaryListBean>>() {};
			List<XBDiaryListBean> lists = null;
			try {
				lists = gson.fromJson(json,type.getType());
			} catch (Exception e) {
				listView.setPullLoadEnable(false);
				handleFail("加载失败", 0, 0);
			}
			if(lists != null && lists.size() > 0){
				adapter.refreshList(lists);
				// A page of exactly count items enables load-more; e.g. 10 items turns it on, 7
				// turns it off. A null or empty list also turns it off.
				if(lists.size() >= count){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
			}else{
				listView.setPullLoadEnable(false);
				if(inittype == 0){
					handleFail(getString(R.string.mall_my_goods_empty), 0, 2);
				}
			}
			
			if(sucNum >= 2){
				lodingDialog.dismiss();
				lodingBox.setVisibility(View.GONE);
			}
		}else if(inittype == 3){// 学霸基本信息刷新后 请求成功
			LogUtil.i("ting", "学霸基本信息请求成功 结果 : "+json);
			
			// Refresh counterpart of sucNum; the refresh stops only once both type 3 and type 4
			// have succeeded.
			refreshSucNum++;
			try {
				JSONObject result = new JSONObject(json);
				
				P_praise = result.getString("P_praise");
				P_alias = result.getString("P_alias");
				P_photo = result.getString("P_photo");
				P_manifesto = result.getString("P_manifesto");
				P_level = result.getString("P_level");
				P_record = result.getString("P_record");
				P_lead = result.getString("P_lead");
				P_raceStatus = result.getString("P_raceStatus");
			} catch (JSONException e) {
				e.printStackTrace();
				handleFail("加载失败", 3, 0);
				return;
			}
			
			initHeaderData();
			
			if(refreshSucNum >= 2){
				onStopLoad();
			}
		}else if(inittype == 4){// 学霸日记列表刷新后 请求成功
			refreshSucNum++;
			LogUtil.i("ting", "学霸日记列表请求成功 结果 : "+json);
			Gson gson = new Gson();
			TypeToken<List<XBDiaryListBean>> type = new TypeToken<List<XBDiaryListBean>>() {};
			List<XBDiaryListBean> lists = null;
			try {
				lists = gson.fromJson(json,type.getType());
			} catch (Exception e) {
				listView.setPullLoadEnable(false);
				handleFail("加载失败", 4, 0);
			}
			if(lists != null && lists.size() > 0){
				adapter.refreshList(lists);
				if(lists.size() >= count){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
			}else{
				listView.setPullLoadEnable(false);
				if(inittype == 0){
					handleFail(getString(R.string.mall_my_goods_empty), 0, 2);
				}
			}
			if(refreshSucNum >= 2){
				onStopLoad();
			}
		}else if(inittype == 5){// 点赞成功
			LogUtil.i("ting", "点赞成功 结果 : "+json);
			// The count is bumped from the displayed text, not fetched again; empty text skips
			// both the increment and the animation.
			String numText = zan.getText().toString();
			if(!"".equals(numText)){
				int num = Integer.parseInt(numText);
				zan.setText((num+1)+"");
				zanAnim();
			}
		}else if(inittype == 6){// 编辑宣言提交成功
			LogUtil.i("ting", "宣言提交成功");
			rival.clearFocus();
			rival.setEnabled(false);
			imm.hideSoftInputFromWindow(rival.getWindowToken(), 0);
			Drawable nav_up=getResources().getDrawable(R.drawable.edit_rival_btn);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			editRivalImg.setCompoundDrawables(null, null, nav_up, null);
			isEdit = false;
		}else if(inittype == 7){// 学霸日记列表加载更多 请求成功
			LogUtil.i("ting", "学霸日记列表加载更多请求成功 结果 : "+json);
			Gson gson = new Gson();
			TypeToken<List<XBDiaryListBean>> type = new TypeToken<List<XBDiaryListBean>>() {};
			List<XBDiaryListBean> lists = null;
			try {
				lists = gson.fromJson(json,type.getType());
			} catch (Exception e) {
				listView.setPullLoadEnable(false);
				handleFail("加载失败", 7, 0);
			}
			if(lists != null && lists.size() > 0){
				// Appends the next page to the rows already shown, unlike refreshList in types 1
				// and 4.
				adapter.addList(lists);
				if(lists.size() >= count){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
			}else{
				listView.setPullLoadEnable(false);
				if(inittype == 0){
					handleFail(getString(R.string.mall_my_goods_empty), 0, 2);
				}
			}
			// Every successful load-more ends the footer loading state, whether or not rows
			// arrived.
			onStopLoad();
		}
	}
	/**
	 * Always dismisses the loading dialog and spinner first. For types 0 and 1 it shows the error
	 * view with errortype (loadData passes 1 when offline and the callbacks pass 0); its retry
	 * removes the view, zeroes sucNum and fires types 0 and 1 again.
	 */
	public void handleFail(String message,int inittype,int errortype){
		LogUtil.i("ting", "学霸基本信息请求失败 结果 : "+message);
		lodingDialog.dismiss();
		lodingBox.setVisibility(View.GONE);
		if(inittype == 0 || inittype == 1){
			sucNum--;
			if(sucNum < 2){
				showExceptionView(frame_box, message, errortype, new ActivitySupport.SetText() {
					@Override
					public void onClick() {
						removeErrorView(frame_box);
						lodingDialog.show();
						lodingBox.setVisibility(View.VISIBLE);
						sucNum = 0;
						loadData(0);
						loadData(1);
					}
				});
			}
		}else if(inittype == 3 || inittype == 4){
			// Refresh failures decrement the refresh counter, stop the refresh and show a toast.
			refreshSucNum--;
			if(refreshSucNum < 2){
				onStopLoad();
				CustomToast.showToast(XBDiaryActivity.this, "刷新失败", Toast.LENGTH_SHORT);
			}
		}else if(inittype == 5){
			// For praise, only status "6-004" shows a toast; any other praise failure shows
			// nothing.
			if(message.equals("6-004")){
				CustomToast.showToast(XBDiaryActivity.this, "今日已赞过", Toast.LENGTH_SHORT);
				return;
			}
		}else if(inittype == 7){
			// Restores the page number raised in onLoadMore so the same page is requested next
			// time.
			pagerNum--;
			onStopLoad();
		}else{
			// Remaining types, such as 2 when offline or a failed manifesto update (6), get the
			// connection toast and stop the list loaders.
			CustomToast.showToast(XBDiaryActivity.this, R.string.check_connection, Toast.LENGTH_SHORT);
			onStopLoad();
		}
	}
}
