/*
 * Lays out guide-page pictures on a square canvas sized from stored screen dimensions, so that the
 * whole group can be rotated as one dial. The first child is centred near the top of the screen.
 * The second is placed where the first would land after a quarter turn about the pivot that the
 * guide activity sets.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 引导页1-动画实现
 */
public class GodInsGroupPerson extends ViewGroup {

	private int page = 1;
	private ImageView imageviewperson1;
	private ImageView imageviewperson2;
	private ImageView imageviewperson3;
	private FrameLayout fl_image;
	private int startx;
	private View welcome1, welcome2, welcome3, welcome4;
	private int mTouchSlop;
	private int screenHeight;
	private int screenWidth;
	private SharedPreferences sp;
	private Context context;

	public GodInsGroupPerson(Context context) {
		super(context);
	}

	@TargetApi(11)
	public GodInsGroupPerson(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Mode 0 is private; 800 and 480 are used when the screen size was never stored.
		sp = context.getSharedPreferences("device_info", 0);
		screenHeight = sp.getInt("screen_height", 800);// 屏幕高度
		screenWidth = sp.getInt("screen_width", 480);// 屏幕宽度
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 测量方法
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i == 0) {
				// 测量
				child.measure(screenWidth, screenHeight);
			} else {
				child.measure(screenHeight, screenWidth);
			}
		}
		// ViewConfiguration配置周围的一些配置信息，最小滑动距离
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// The side is twice the height plus the width, so a height of 800 and a width of 480 give
		// a 2080-pixel square.
		setMeasuredDimension(screenHeight * 2 + screenWidth, screenHeight * 2
				+ screenWidth);
	}

	// 负责对子View进行定位
	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
			int b) {
		// changed 这个View有新的尺寸或者位置，l是当前左边位置，距离父控件，t是当前顶边位置，距离父控件， r是当前右边位置，距离父控件，
		// b是当前底边位置，距离父控件
		View welcome1 = getChildAt(0);
		// Sizes scale from a 1240-high design: at 800 high this gives top 322, height 285, width
		// 211 and left 134.
		int topx = (int) (screenHeight / 1240F * 500);
		int hx = (int) (screenHeight / 1240F * 443);
		int wx = (int) (hx / 443F * 329);
		int lx = (int) ((screenWidth - wx + 0.0F) / 2);
		welcome1.layout(lx, topx, lx + wx, hx + topx);

		View welcome2 = getChildAt(1);
		// This is the same box with width and height swapped, turned 90 degrees clockwise about
		// (width/2, height + width/2): at 480x800 it spans 673,934 to 958,1145.
		welcome2.layout(screenWidth + screenHeight - hx - topx, screenHeight
				+ lx, screenWidth + screenHeight - topx, screenHeight + lx + wx);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
