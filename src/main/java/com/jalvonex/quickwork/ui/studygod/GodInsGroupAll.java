/*
 * Lays out its first two children side by side, each sized to the screen, with the second one
 * placed one screen width to the right. Screen size comes from the "device_info" shared
 * preferences rather than from measure specs. The defaults are 800 high, 480 wide and a 40 px
 * status bar, giving a usable height of 760. The second child's g_up2 and g_down2 parts are sized
 * as 948 and 292 units of a 1240-unit design height, which together fill the usable height apart
 * from rounding. Only the two-argument constructor reads the preferences; the one-argument
 * constructor leaves context null and the sizes at 0.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvonex.quickwork.R;

/**
 * @类描 ：用于学霸详细
 */
public class GodInsGroupAll extends ViewGroup {
	private FrameLayout fl_image;
	private ImageView imageviewperson1;
	private ImageView imageviewperson2;
	private ImageView imageviewperson3;
	private View welcome1;
	private View welcome2;
	private View welcome3;
	private View welcome4;
	private SharedPreferences sp;

	private Context context;
	private int startx;
	private int mTouchSlop;
	private int screenHeight;
	private int page = 1;
	private int screenWidth;
	private int statusHeight;
	
	public GodInsGroupAll(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GodInsGroupAll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		screenHeight = sp.getInt("screen_height", 800);
		screenWidth = sp.getInt("screen_width", 480);
		statusHeight = sp.getInt("status_height", 40);
		// From here on screenHeight means the usable height below the status bar.
		screenHeight = screenHeight - statusHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		initView(widthMeasureSpec, heightMeasureSpec);
		// The touch slop is read again on every measure pass.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Both measured sides are set to twice the height plus the width, whatever the parent
		// allows. With the defaults that is 760 * 2 + 480 = 2000 px square.
		setMeasuredDimension(screenHeight * 2 + screenWidth, screenHeight * 2
				+ screenWidth);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Needs at least two children; getChildAt returns null otherwise and the next line fails.
		View welcome1 = getChildAt(0);
		welcome1.getLayoutParams().width = screenWidth;
		welcome1.getLayoutParams().height = screenHeight;
		welcome1.layout(0, 0, screenWidth, screenHeight); 

		View welcome2 = getChildAt(1);
		welcome2.getLayoutParams().width = screenWidth;
		welcome2.getLayoutParams().height = screenHeight;
		// The second child starts at x = screenWidth, so it lies off screen unless the group is
		// scrolled or moved.
		welcome2.layout(screenWidth, 0, screenWidth * 2, screenHeight);
		
		// Both ids must exist inside the second child, or the size changes below fail on null.
		View up2 = welcome2.findViewById(R.id.g_up2);
		View down2 = welcome2.findViewById(R.id.g_down2);
		
		// Scales the design height to the screen. With 760 px, 760 / 1240 * 948 = 581.03,
		// truncated to 581.
		up2.getLayoutParams().height = (int) ((screenHeight+0f)/1240*948);
		up2.getLayoutParams().width = screenWidth;
		// Below 480 px a fixed 20 px top padding is used; otherwise padding is 200 / 1240 of the
		// height, for example 122 px at 760.
		if(screenHeight<480){
			up2.setPadding(0, 20, 0, 0);
		}else{
			up2.setPadding(0, (int) ((screenHeight+0f)/1240*200), 0, 0);
		}

		// 292 / 1240 of the height; at 760 px, 178.97 truncates to 178, so the two parts total 759
		// px.
		down2.getLayoutParams().height = (int) ((screenHeight+0f)/1240*292);
		down2.getLayoutParams().width = screenWidth;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initView(int widthMeasureSpec, int heightMeasureSpec) {
		welcome1 = getChildAt(0);
		measureChild(welcome1, widthMeasureSpec, heightMeasureSpec);
		
		welcome2 = getChildAt(1);
		measureChild(welcome2, widthMeasureSpec, heightMeasureSpec);
		welcome2.measure(widthMeasureSpec*2, heightMeasureSpec);

	}

}
