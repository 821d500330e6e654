package com.jalvonex.quickwork.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 *
 */
public class DateUtil {

	public static String date2Str(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** 某时刻所在的日期，yyyy-MM-dd */
	public static String getDay(long time) {
		return date2Str(new Date(time), "yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm:ss 转毫秒，格式不对返回0 */
	public static long getTimestamp(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
