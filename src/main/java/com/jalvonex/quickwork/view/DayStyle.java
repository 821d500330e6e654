package com.jalvonex.quickwork.view;

import java.util.Calendar;

/**
 * 日历样式工具
 */
public class DayStyle {

	/**
	 * 第index列对应的星期（Calendar.SUNDAY..SATURDAY），iFirstDayOfWeek为每周第一天
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		int iWeekDay = index + iFirstDayOfWeek;
		if (iWeekDay > Calendar.SATURDAY) {
			iWeekDay -= 7;
		}
		return iWeekDay;
	}
}
