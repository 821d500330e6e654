package com.jalvonex.quickwork.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳工具
 *
 */
public class TimestampUtil {

	/** 日期部分 yyyy-MM-dd */
	public static String parseDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** yyyy-MM-dd HH:mm:ss 转Date，格式不对返回null */
	public static Date strToDateLong(String str) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str,
				new ParsePosition(0));
	}
}
