/*
 * Draws a guide of four concentric outlined circles and two axis lines crossing at the view
 * centre, all with one semi-transparent stroke paint.
 */
package com.jalvonex.quickwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 罗盘图片
 * 
 */
public class RingView extends View {
	private final Context context;

	/* 构造函数 */
	public RingView(Context context) {
		this(context, null);
	}
	
	private final Paint paint;

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE); // 设置空心
	}

	/**
	 * 绘制罗盘图片
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int circleDiff = 4;
		int width = (getWidth()) / 2;
		int height = (getHeight()) / 2;
		// Radii are multiples of a quarter of half the width, e.g. a width of 400 gives centre x
		// 200 and radii 50, 100, 150 and 200, so the outer circle meets the left and right edges;
		// the height does not affect the radii.
		int w = width / circleDiff;
		paint.setARGB(155, 167, 190, 206);
		paint.setStrokeWidth(2);
		canvas.drawCircle(width, height, w, paint);
		
		paint.setARGB(155, 167, 190, 206);
		paint.setStrokeWidth(2);
		canvas.drawCircle(width, height, w*2, paint);
		
		paint.setARGB(155, 167, 190, 206);
		paint.setStrokeWidth(2);
		canvas.drawCircle(width, height, w*3, paint);
		
		paint.setARGB(155, 167, 190, 206);
		paint.setStrokeWidth(2);
		canvas.drawCircle(width, height, w*4, paint);
		
		//纵坐标
		canvas.drawLine(width, 0, width, getHeight(), paint); 
		//横坐标
		canvas.drawLine(0, height, getWidth(), height, paint);
		
		super.onDraw(canvas); 
	}
}
