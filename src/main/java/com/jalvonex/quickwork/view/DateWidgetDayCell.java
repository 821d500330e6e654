/*
 * Draws one day of a calendar grid and reports taps on it. setData stores the date and whether it
 * falls in the active month. onDraw recomputes the inset bounds in rect, then drawDayView paints
 * the background and drawDayNumber the centred day text, both through the shared pt paint.
 * setSelected switches to a white background with a sign bitmap and redraws only when the state
 * changes. A touch ending in ACTION_UP, or the centre or enter key, passes this cell to the
 * registered OnItemClick.
 */
package com.jalvonex.quickwork.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.discover.CalendarActivity;

import java.util.Calendar;

/**
 * 日期单元格
 * 
 * 
 */
public class DateWidgetDayCell extends View {
	/**
	 * 垂直日期字号
	 */
	private static int fTextSize = 24;

	// //////////////////////////////////////////////////////
	// 点击处理
	// 点击事件
	private OnItemClick itemClick = null;
	private boolean bTouchedDown = false;
	private boolean bHoliday = false;

	// //////////////////////////////////////////////////////
	// 属性设置
	private Paint pt = new Paint();
	/**
	 * Rebuilt in every onDraw; the two draw helpers and CreateReminder read it, so it holds the
	 * bounds from the last draw.
	 */
	private RectF rect = new RectF();
	private String sDate = "";
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	public static int ANIM_ALPHA_DURATION = 100;

	public DateWidgetDayCell(Context context, int iWidth, int iHeight,
			int screenWidth) {
		super(context);
		// fTextSize is static, so the screen width passed to the most recently built cell sets the
		// text size of every cell.
		fTextSize = getFontSize(screenWidth);
		setFocusable(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth, iHeight);
		setLayoutParams(lp);
		setWillNotDraw(false);
		
	}

	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		// clear() unsets every field first, so hour, minute and second come out as zero instead of
		// the current time; the stored month goes straight into Calendar.MONTH, where January is
		// 0.
		calDate.clear();
		calDate.set(Calendar.YEAR, iDateYear);
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DAY_OF_MONTH, iDateDay);

		return calDate;
	}

	public void setData(int iYear, int iMonth, int iDay, Boolean bHoliday,
			int iActiveMonth) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		// sDate is the text that drawDayNumber draws; the active-month test below compares months
		// only, not years.
		sDate = Integer.toString(iDateDay);

		// 设置月份属性
		if (iDateMonth == iActiveMonth)
			bIsActiveMonth = true;
		else
			bIsActiveMonth = false;

		// 设置是否有排程
		this.bHoliday = bHoliday;
	}
	


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 建立区域
		rect.set(0, 0, getWidth(), getHeight());
		// Shrinks the area by one pixel on each side, so the cell is painted one pixel inside its
		// bounds.
		rect.inset(1, 1);

		drawDayView(canvas);
		drawDayNumber(canvas);
	}

	private void drawDayView(Canvas canvas) {
		// 绘制背景
		if (bSelected) {
			if (bSelected) {
				int alpha=0;
				// Both gradient colours are opaque white, so the fill is plain white.
				LinearGradient lGradBkg = new LinearGradient(rect.left + alpha, 0, rect.right + alpha, 0, 0xFFFFFFFF,
						0xFFFFFFFF, Shader.TileMode.CLAMP);
				pt.setShader(lGradBkg);
				canvas.drawRect(rect, pt);
				Paint pt1 = new Paint();
				Bitmap mm = BitmapFactory.decodeResource(getResources(), R.drawable.sign);
				// The sign bitmap's top-left corner sits 10 px left of the horizontal centre and 5
				// px below the vertical centre, e.g. at (40, 45) in a 100 by 80 rect.
				canvas.drawBitmap(mm,rect.width()/2-10, rect.height()/2+5, pt1);
			}
		} else {
			int alpha=0;
			LinearGradient lGradBkg = new LinearGradient(rect.left + alpha, 0, rect.right + alpha, 0, 0xFFFFFFFF,
					0xFFFFFFFF, Shader.TileMode.CLAMP);
			pt.setShader(lGradBkg);
			// The shader is cleared before drawing so the fill uses this colour.
			// getColorBkg returns Calendar_DayBgColor whatever bHoliday is.
			int color = getColorBkg(bHoliday);
			pt.setShader(null);
			pt.setColor(color);
			canvas.drawRect(rect, pt);
		}
	}



	//画日期圆数字
	public void drawDayNumber(Canvas canvas) {
		// pt is shared with drawDayView, so its shader, colour and text settings are reset here
		// before the number is drawn.
		pt.setTypeface(null);
		pt.setAntiAlias(true);
		pt.setShader(null);
		pt.setFakeBoldText(true);
		pt.setTextSize(fTextSize);
		pt.setColor(Color.BLACK);
		pt.setUnderlineText(false);
		
		// Days outside the active month are drawn grey instead of black.
		if (!bIsActiveMonth)
			pt.setColor(Color.GRAY);
		// 在中心位置画出数字
		int iPosX = (int) rect.left + ((int) rect.width() >> 1)
				- ((int) pt.measureText(sDate) >> 1);
		// 底部居中
		int iPosY = (int) (getHeight() - ((getHeight() - getTextHeight()) / 2) - pt
				.getFontMetrics().bottom);
		// x centres the text, e.g. rect.left 1, width 100 and text width 20 give 1 + 50 - 10 = 41;
		// y sets the baseline at the view height minus half the spare height minus the font's
		// bottom, so the text block sits midway.
		canvas.drawText(sDate, iPosX, iPosY, pt);
		pt.setUnderlineText(false);
	}

	// 字高度
	private int getTextHeight() {
		// ascent is negative, so this adds its size to the descent to get the full text height.
		return (int) (-pt.ascent() + pt.descent());
	}

	/**
	 * 获得背景色
	 * 
	 * @param bHoliday
	 *            是否假日
	 * @return 颜色值
	 */
	public static int getColorBkg(boolean bHoliday) {
		return CalendarActivity.Calendar_DayBgColor;
	}

	/**
	 * 设置选定日期
	 * 
	 * @param bEnable
	 *            状态
	 */
	@Override
	public void setSelected(boolean bEnable) {
		// Redraws only when the selection state actually changes.
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// 点击处理

	/**
	 * 单击触发器
	 * 
	 * 
	 */
	public interface OnItemClick {
		// 项目单击事件
		void OnClick(DateWidgetDayCell daySelected);
	}

	/**
	 * 设置单击事件
	 * 
	 * @param event
	 */
	public void setItemClick(OnItemClick event) {
		itemClick = event;
	}

	// 触发项目单击事件
	public void doItemClick() {
		// Does nothing when no listener has been set.
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
	}

	// //////////////////////////////////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bTouchedDown = true;
			this.invalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bTouchedDown = false;
			this.invalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			bTouchedDown = false;
			this.invalidate();
			// The click fires on release, after the pressed flag has been cleared.
			doItemClick();
		}

		// Returns false for every action, so the event is never reported as consumed here.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The default key handling runs first and its result is returned unchanged; centre and
		// enter also fire the click.
		boolean bResult = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER)
			doItemClick();

		return bResult;
	}

	public static void startAlphaAnimIn(final View view) {
		// Fades the given view from half to full opacity over ANIM_ALPHA_DURATION milliseconds.
		final AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow();
		view.startAnimation(anim);

	}

	/**
	 * 创建有coupon.
	 * 
	 * @param canvas
	 *            the canvas
	 * @param color
	 *            the fill color
	 */
	public void CreateReminder( final Canvas canvas , final int color ) {
		

		// Sets FILL_AND_STROKE on the shared pt, and that style stays set for later drawing with
		// it.
		pt.setStyle( Paint.Style.FILL_AND_STROKE ) ;
		pt.setColor( color ) ;
		
		final Path path = new Path();
		final float x1, y1, x2, y2, x3, y3;
		// The triangle fills the top-right corner, with both legs a quarter of rect.width(), e.g.
		// 25 for a width of 100.
		x1 = rect.right - ( rect.width() / 4 );
		y1 = rect.top;
		x2 = rect.right;
		y2 = rect.top;
		x3 = rect.right;
		y3 = rect.top + ( rect.width() / 4 );
		
		path.moveTo( x1, y1 ); // 此点为多边形的起点
		path.lineTo( x2, y2 );
		path.lineTo( x3, y3 );
		path.lineTo( x1, y1 );
		path.close(); // 封闭
		canvas.drawPath( path, pt );

		
	}
	
	/**
	 * Chooses the text size by screen-width band, e.g. 720 gives 30, 1080 gives 40 and anything
	 * above 1080 gives 42.
	 */
	private int getFontSize(int screenWidth) {
		int size = 0;
		if (screenWidth <= 240) {
			size = 10;
		} else if (screenWidth <= 320 && screenWidth > 240) {
			size = 18;
		} else if (screenWidth <= 480 && screenWidth > 320) {
			size = 24;
		} else if (screenWidth <= 720 && screenWidth > 480) {
			size = 30;
		} else if (screenWidth <= 1080 && screenWidth > 720) {
			size = 40;
		} else {
			size = 42;
		}
		return size;
	}
	
}
