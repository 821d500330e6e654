package com.jalvonex.quickwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvonex.quickwork.ui.discover.CalendarActivity;

/**
 * 日历星期头单元格
 */
public class DateWidgetDayHeader extends View {
	// 下标为Calendar.SUNDAY(1)..SATURDAY(7)
	private static final String[] WEEK_NAMES = { "", "日", "一", "二", "三", "四", "五", "六" };

	private final Paint pt = new Paint();
	private int iWeekDay = 0;

	public DateWidgetDayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		pt.setAntiAlias(true);
		pt.setFakeBoldText(true);
		pt.setTextSize(iHeight / 2);
	}

	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 背景，四边各留1像素做分隔线
		pt.setColor(CalendarActivity.Calendar_WeekBgColor);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, pt);
		String sDay = WEEK_NAMES[iWeekDay];
		pt.setColor(CalendarActivity.Calendar_WeekFontColor);
		float x = (getWidth() - pt.measureText(sDay)) / 2;
		float y = (getHeight() - pt.ascent() - pt.descent()) / 2;
		canvas.drawText(sDay, x, y, pt);
	}
}
