/*
 * Draws the pull-to-refresh header of a list: a box a quarter of the screen tall holding a rocket,
 * a person, a moon, a bottom strip and cloud images. The owning list drives it through
 * setVisiableHeight and setState. For STATE_TRANSLATE it reads the static translateScope as the
 * latest drag delta, and setRocket then moves the rocket, person and moon. STATE_REFRESHING starts
 * the cloud animations, STATE_END stops them, and STATE_READY_REFRESHING restores the starting
 * layout. The static fields are shared by every instance, and a local broadcast resets all
 * attached headers.
 */
package com.jalvonex.quickwork.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.ui.studygod.XBDiaryActivity;
import com.jalvonex.quickwork.util.LogUtil;

public class XListViewHeaderNew extends LinearLayout {
	/**
	 * These are the values setState switches on; STATE_NORMAL is also the initial mState, and
	 * STATE_READY has no branch, so it is only recorded.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	public final static int STATE_END = 3;
	public final static int STATE_TRANSLATE = 4;
	public final static int STATE_READY_REFRESHING = 5;
	
	/**
	 * Static and written by the caller just before setState(STATE_TRANSLATE); it holds the drag
	 * delta in pixels and is shared by all instances.
	 */
	public static  float translateScope=0;
	public static float curHight = 0;
	
	/**
	 * Static, so each new instance overwrites it in initView with a quarter of the screen height;
	 * the list reads it as the refresh threshold.
	 */
	public static int headerHeight = 0;
	ImageView bgYun1,bgYun2,yun,rocket,person,flame;//person与火焰只能存在其一
	RelativeLayout bottom;
	RelativeLayout.LayoutParams bottomParams;
	TranslateAnimation bgyunta,yunta;
	ImageView line_bottom;
	RelativeLayout headerBox;//头父背景
	ImageView refreshTxt;//刷新文字
	ImageView moon;
	RelativeLayout.LayoutParams rocketRarams;
	RelativeLayout.LayoutParams personParams;
	RelativeLayout.LayoutParams refreshParams;
	LayoutParams headerBoxParams;
	RelativeLayout.LayoutParams moonParams;
	private LinearLayout mRefreshView;
	private final MyBroadcastReciver resetReceiver = new MyBroadcastReciver();
	private IntentFilter intentFilter;
	private int mState = STATE_NORMAL;
	/**
	 * The Y fields are top margins computed by reSetView, and the height fields come from layout
	 * params in initView.
	 */
	int personY = 0;
	int rocketY = 0;
	int bottomY = 0;
	int refreshTxtY = 0;
	int moonY = 0;
	int rocketHeight = 0;
	int personHeight = 0;
	int bottomHeight = 0;
	int refreshTxtHeight = 0;
	int headerBoxHeight = 0;
	int moonHeight = 0;
	
	/**
	 * Counts starts of the second cloud animation; 0 lets the first start keep its 1500 ms offset,
	 * and cancelAnim sets it back to 0.
	 */
	private int anim1Repeat = 0;
	/**
	 * Running total of translateScope, gating rocket movement in updateRocketHeight and placing
	 * the bottom strip and moon in setRocket; reSetView zeroes it.
	 */
	private int lastY = 0;
	private int lastMoonY = 0;
	public boolean isTogether=false;
	
	public XListViewHeaderNew(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeaderNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		// The content is added with height 0, so the header stays collapsed until
		// setVisiableHeight gives it room.
		mRefreshView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.activity_listview_refresh_header1, null);
		addView(mRefreshView, lp);
		setGravity(Gravity.FILL);
		bgYun1 = (ImageView)  mRefreshView.findViewById(R.id.bg_yun1);
		bgYun2 = (ImageView)  mRefreshView.findViewById(R.id.bg_yun2);
        yun  = (ImageView)  mRefreshView.findViewById(R.id.yun);
        rocket  = (ImageView)  mRefreshView.findViewById(R.id.rocket);
        person  = (ImageView)  mRefreshView.findViewById(R.id.person);
        flame = (ImageView)  mRefreshView.findViewById(R.id.flame);
        bottom = (RelativeLayout)  mRefreshView.findViewById(R.id.bottom);
        line_bottom = (ImageView)  mRefreshView.findViewById(R.id.line_bottom);
        headerBox = (RelativeLayout)  mRefreshView.findViewById(R.id.header_box);
        refreshTxt = (ImageView)  mRefreshView.findViewById(R.id.refresh_txt);
        moon = (ImageView)  mRefreshView.findViewById(R.id.moon);
        
        rocketRarams = (RelativeLayout.LayoutParams) rocket.getLayoutParams();
        personParams = (RelativeLayout.LayoutParams) person.getLayoutParams();
        bottomParams = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        refreshParams = (RelativeLayout.LayoutParams) refreshTxt.getLayoutParams();
        headerBoxParams = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
        moonParams = (RelativeLayout.LayoutParams) moon.getLayoutParams();
        
        
        // With the 800 px fallback height this gives 200, so bottomHeight becomes 100.
        headerHeight = getPhoneHeight()/4;
        headerBoxParams.height = headerHeight;
        headerBox.setLayoutParams(headerBoxParams);
        rocketHeight = rocketRarams.height;
        personHeight = personParams.height;
        bottomHeight = headerHeight/2;
        bottomParams.height = bottomHeight;
        bottom.setLayoutParams(bottomParams);
        refreshTxtHeight = refreshParams.height;
        moonHeight = moonParams.height;
        
        // The same action string that getVisiableHeight broadcasts, so its broadcast reaches this
        // header's receiver.
        intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
	}

	// One receiver per instance, registered while the header is attached to a window. Any
	// broadcast of this action resets every attached header.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getContext().registerReceiver(resetReceiver, intentFilter, Constant.APP_BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(resetReceiver);
		super.onDetachedFromWindow();
	}
	

	/**
	 * Runs on every touch-down (STATE_READY_REFRESHING) and on the reset broadcast. With
	 * headerHeight 200 and bottomHeight 100, bottomY and moonY become 100, personY becomes 110,
	 * and the rocket goes back to the top.
	 */
	public void reSetView() {
		personY = headerHeight - bottomHeight +10;
		rocketY = 0;
		bottomY = headerHeight - bottomHeight;
		refreshTxtY = headerHeight - refreshTxtHeight;
		moonY = bottomY;
		
		lastY = 0;
		lastMoonY = 0;
		
		rocketRarams.topMargin = rocketY;
        rocket.setLayoutParams(rocketRarams);  //置顶位置
        personParams.topMargin = personY;
        person.setLayoutParams(personParams); //置底
        bottomParams.topMargin = bottomY;
        bottom.setLayoutParams(bottomParams);
        moonParams.topMargin = moonY;
        moon.setLayoutParams(moonParams);
        refreshTxt.setVisibility(View.GONE);
        
        bottom.setVisibility(View.VISIBLE);
        line_bottom.setVisibility(View.VISIBLE);
        moon.setVisibility(View.VISIBLE);
        flame.setVisibility(View.GONE);
        person.setVisibility(View.VISIBLE);
        rocket.setImageResource(R.drawable.list_header_rocket);
        
        yun.setVisibility(View.GONE);
        bgYun1.setVisibility(View.GONE);
        bgYun2.setVisibility(View.GONE);
        
		isTogether=false;
		headerBoxParams.height = headerBoxHeight;
        headerBox.setLayoutParams(headerBoxParams);
	}

	/**
	 * 设置状态(传类型STATE_NORMAL STATE_READY STATE_REFRESHING STATE_TRANSLATE)
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// A repeat of the current state is ignored; mState is assigned after the switch, so values
		// without a case are still recorded.
		if (state == mState)
			return;

		switch (state) {
		case STATE_REFRESHING: 
			startBgYunAnimation(bgYun1);
			setTranslateAnim();
			// Centres the rocket, for example a top margin of 100 when headerHeight is 200.
			rocketRarams.topMargin = headerHeight/2;
	        rocket.setLayoutParams(rocketRarams); //居中
			rocket.setImageResource(R.drawable.rocket_person);
	        person.setVisibility(View.GONE);
	        flame.setVisibility(View.VISIBLE);
	        
	        bottom.setVisibility(View.GONE);
	        moon.setVisibility(View.GONE);
	        line_bottom.setVisibility(View.GONE);
	        refreshTxt.setVisibility(View.GONE);
	        
			break;

		case STATE_TRANSLATE: 
			// updateRocketHeight sees lastY before this delta is added; the compound assignment
			// truncates, so 0 plus 5.6 gives 5.
			updateRocketHeight(translateScope);
			lastY+=translateScope;
			break;
			
		case STATE_NORMAL:
	        break;

		case STATE_READY_REFRESHING:
			reSetView();
			break;
			
		case STATE_END: 	
			// cancelAnim dereferences yunta, which only setTranslateAnim creates, so this branch
			// expects an earlier STATE_REFRESHING.
			rocketRarams.topMargin = 0;
	        rocket.setLayoutParams(rocketRarams); 
	        cancelAnim();
	        
	        break;

		}

		mState = state;
	}
	
	private void setTranslateAnim(){
		yun.setVisibility(View.VISIBLE);
		// The front cloud slides from one own-height above its place to 0.3 of the parent's height
		// down, looping every 2.5 s until cancelAnim cancels it.
		yunta = new TranslateAnimation(
				   Animation.RELATIVE_TO_SELF,    0,
				   Animation.RELATIVE_TO_SELF,    0,
				   Animation.RELATIVE_TO_SELF,    -1.0f,
				   Animation.RELATIVE_TO_PARENT,  0.3f);
		yunta.setDuration(2500);
		yunta.setRepeatCount(Animation.INFINITE); 
		yunta.setFillAfter(false);  //false播放完成回到原位
		yun.setAnimation(yunta);
		yunta.start();
	}
	
	/**
	 * 播放背景云动画
	 */
	private void startBgYunAnimation(final ImageView bgYun) {
		LogUtil.i("ting", "播放背景云动画");
		bgYun1.setVisibility(View.VISIBLE);
		AnimationSet as = new AnimationSet(true);
		// Moves the cloud from one own-height above to one below, linearly, forever. Visibility is
		// set on bgYun1 while the animation goes to the bgYun argument.
		final TranslateAnimation ta = new TranslateAnimation(
				   Animation.RELATIVE_TO_SELF,    0,
				   Animation.RELATIVE_TO_SELF,    0,
				   Animation.RELATIVE_TO_SELF,    -1.0f,
				   Animation.RELATIVE_TO_SELF,    1.0f);
		ta.setRepeatCount(Animation.INFINITE);  //循环播放
		ta.setInterpolator(new LinearInterpolator());
		ta.setDuration(2800);
		as.addAnimation(ta);
		as.setFillAfter(false);
		bgYun.startAnimation(as);
		yunAnimTwo(bgYun2);
	}
	
	/**
	 * The second cloud runs once for 3 s after a 1.5 s delay, and its end listener calls this
	 * method again, so it loops through fresh animations.
	 */
	private void yunAnimTwo(final ImageView bgYun){
		bgYun2.setVisibility(View.VISIBLE);
		AnimationSet as = new AnimationSet(true);
		final TranslateAnimation ta = new TranslateAnimation(
				   Animation.RELATIVE_TO_SELF,    0,
				   Animation.RELATIVE_TO_SELF,    0,
				   Animation.RELATIVE_TO_SELF,    -1.0f,
				   Animation.RELATIVE_TO_SELF,    1.0f);
		
		ta.setInterpolator(new LinearInterpolator());
		ta.setStartOffset(1500);
		ta.setDuration(3000);
		as.addAnimation(ta);
		as.setFillAfter(false);
		bgYun.startAnimation(as);
		
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The first start only raises the counter to 1; later starts set this animation's
				// offset to 0.
				if(anim1Repeat == 0){
					anim1Repeat++;
				}else if (anim1Repeat > 0) {
					ta.setStartOffset(0);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				yunAnimTwo(bgYun);
			}
		});
		
	}
	
	/**
	 * Zeroing the counter lets the next refresh start the second cloud with its delay again.
	 */
	private void cancelAnim(){
		anim1Repeat = 0;
		bgYun1.clearAnimation();
		bgYun2.clearAnimation();
		yunta.cancel();
		
		yun.setVisibility(View.GONE);
		bgYun1.setVisibility(View.GONE);
		bgYun2.setVisibility(View.GONE);
	}
	
	//改变火箭高度
	private void updateRocketHeight(float delta) {
		// Upward drags are dropped while the rocket already sits above the box top.
		if (rocketRarams.topMargin < 0 && delta < 0){
			return;
		}
		// Until lastY reaches rocketHeight + 20 (80 px when the rocket is 60 tall), only the box
		// height is fixed and the rocket does not move.
		if (lastY < rocketHeight + 20){
			headerBoxParams.height = headerHeight;
			headerBox.setLayoutParams(headerBoxParams);
			return ;
		}
		setRocket((int)delta,(int)delta+rocketRarams.topMargin);
	}
	
	/**
	 * 设置header高度(已处理后)
	 * 
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// Negative heights, such as an upward drag past zero, collapse to 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
				.getLayoutParams();
		lp.height = height;
		mRefreshView.setLayoutParams(lp);
	}

	/**
	 * 获取header高度(刷新完成后)
	 * 
	 * @return
	 */
	public int getVisiableHeight() {
		// When the content has no laid-out height, the broadcast resets every attached header. The
		// value returned is the height from the last layout pass, not one just set by
		// setVisiableHeight.
		if(mRefreshView.getHeight()<=0){
			Intent intent = new Intent();       
	        intent.setAction("cn.abel.action.broadcast");
	        getContext().sendBroadcast(intent);
		}
		return mRefreshView.getHeight();
	}
	
	//更改小火箭和月亮位置
	private void setRocket(int delta ,int height) {
		refreshTxt.setVisibility(View.GONE);
		// height is the rocket's new top margin. Take personY 110, rocketHeight 60, bottomY 100,
		// bottomHeight 100 and refreshTxtHeight 20: below 90 the rocket moves alone unless already
		// joined, and below 120 the person joins and hangs 20 px under the rocket's top.
		if (height < 0){
			height = 0;
		}
		if (height < personY - rocketHeight/3) { //火箭在person上方
			headerBoxParams.height = headerHeight;
			headerBox.setLayoutParams(headerBoxParams);
			if(isTogether){
				rocketRarams.topMargin = height;
				rocket.setLayoutParams(rocketRarams);
				
				personParams.topMargin = rocketHeight/3 + rocketRarams.topMargin;
				person.setLayoutParams(personParams);
			}else{
				rocketRarams.topMargin = height;
				rocket.setLayoutParams(rocketRarams);
			}
		} else if (height < bottomY + bottomHeight - rocketHeight - refreshTxtHeight) { //火箭下拉到bottom（上升和下即一块动，更改位置到person底标记位置）
			headerBoxParams.height = headerHeight;
			headerBox.setLayoutParams(headerBoxParams);
			isTogether = true;  //person与火箭是否连在一起
			rocketRarams.topMargin = height;
			rocket.setLayoutParams(rocketRarams);
			
			personParams.topMargin = rocketHeight/3 + rocketRarams.topMargin;
			person.setLayoutParams(personParams);
		} else { //大于历史高度后（更多扩大头）
			// Past both zones, nothing moves unless the header shows more than headerHeight. Then
			// the box grows by delta, the bottom strip follows lastY, the moon sits two moon
			// heights above the strip, and the refresh text appears.
			if(this.getVisiableHeight()>headerHeight){ //头已完全出去(以此标去去做出回弹动画)
				headerBoxParams.height = headerBoxParams.height + delta;
				headerBox.setLayoutParams(headerBoxParams);
				
				rocketRarams.topMargin = height;
				rocket.setLayoutParams(rocketRarams);
				
				personParams.topMargin = rocketHeight/3 + rocketRarams.topMargin;
				person.setLayoutParams(personParams);
				
				bottomParams.topMargin = lastY - bottomHeight;
				bottom.setLayoutParams(bottomParams);
				
				moonParams.topMargin = lastY - bottomHeight - (moonHeight+moonHeight); //更新moon位置
				moon.setLayoutParams(moonParams);
				
				refreshTxt.setVisibility(View.VISIBLE);
			}
		}
		// The moon stays hidden while the rocket's bottom is above moonY. Between moonY and the
		// strip's bottom it is shown and moves opposite the drag, with a floor of 20 px.
		if(rocketRarams.topMargin + rocketHeight < moonY){     //月亮下降
			moon.setVisibility(View.GONE);
		}else if(rocketRarams.topMargin + rocketHeight < bottomY + bottomHeight){ 
			moon.setVisibility(View.VISIBLE);
			if(moonParams.topMargin < 20){
				moonParams.topMargin = 20;
				moon.setLayoutParams(moonParams);
			}else{
				lastMoonY = -delta + moonParams.topMargin;
				moonParams.topMargin = lastMoonY;
				moon.setLayoutParams(moonParams);
			}
		}
	}
	
	/**
	 * 获取当前的手机宽度
	 * @return
	 */
	public int getPhoneWith(){
		// Width comes from the static XBDiaryActivity.activity, not this view's context; any
		// exception leaves the 480 default.
		int w=480;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			XBDiaryActivity.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			w = dm.widthPixels;
		} catch (Exception e) {
		}
		return w;
		
	}
	/**
	 * 获取当前的手机高度
	 * @return
	 */
	public int getPhoneHeight(){
		// If the context is not an Activity, the cast fails and the exception is swallowed, so 800
		// is returned.
		int h=800;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			h = dm.heightPixels;
		} catch (Exception e) {
			
		}
		return h;
		
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Checks the action again before calling reSetView.
			if (intent.getAction().equals("cn.abel.action.broadcast"))
			{
				LogUtil.i("ting", "刷新视图不可见，重置所有控件位置");
				reSetView();
			}
		}
		
	}
}
