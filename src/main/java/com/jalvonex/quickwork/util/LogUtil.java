/*
 * Gates all output on the static isDebug flag, which starts false. When the flag is on, the Log
 * wrappers and print pass a message through only if both tag and message are non-null. saveLog
 * hands messages and throwables to background SaveLogTask runs at error level.
 */
package com.jalvonex.quickwork.util;

import android.util.Log;

import com.jalvonex.quickwork.task.SaveLogTask;

/**
 * Log打印工具 * * 追踪日志错误统一用saveLog 调试日志出场用print用系统输出
 */
public class LogUtil {
	
	public  static boolean isDebug = false;/* false不打印 , true 打印 */

	public static void v(String tag, String msg) {
		if (isDebug && msg != null && tag != null) {
			Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug && msg != null && tag != null) {
			Log.i(tag, msg);
		}

	}

	public static void d(String tag, String msg) {
		if (isDebug && msg != null && tag != null) {
			Log.d(tag, msg);
		}

	}

	public static void w(String tag, String msg) {
		if (isDebug && msg != null && tag != null) {
			Log.w(tag, msg);
		}

	}

	public static void e(String tag, String msg) {
		if (isDebug && msg != null && tag != null) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable e) {
		if (isDebug && msg != null && tag != null) {
			Log.e(tag, msg, e);
		}
	}
	/**
	 * 用系统输出打印日志
	 * @param tag
	 * @param msg
	 */
	public static void print(String tag, String msg) {
		if (isDebug && msg != null && tag != null) {
			System.out.println(tag + "==" + msg);
		}
	}

	public static void setiSDebug(boolean isDebug) {
		LogUtil.isDebug = isDebug;
	}

	/**
	 * Starts one task for the text and another for the throwable, so passing both writes two
	 * entries and passing neither writes nothing; the tag is not checked for null here.
	 */
	public static void saveLog(String tag, Throwable ex, String log,
			String fileName) {
		if (isDebug) {
			// A null or empty file name falls back to "log".
			if (fileName == null || fileName.equals("")) {
				fileName = "log";
			}
			if (log != null) {
				new SaveLogTask(tag,
						SaveLogTask.ERROR, log, fileName).execute(new Void[0]);
			}
			if (ex != null) {
				new SaveLogTask(tag,
						SaveLogTask.ERROR, ex, fileName).execute(new Void[0]);
			}
		}

	}

	/**
	 * The shorter overloads pass null for the missing throwable, text or file name.
	 */
	public static void saveLog(String tag, String log, String fileName) {
		saveLog(tag, null, log, fileName);
	}

	public static void saveLog(String tag, String log) {
		saveLog(tag, null, log, null);
	}

	public static void saveLog(String tag, Throwable ex, String fileName) {
		saveLog(tag, ex, null, fileName);
	}

	public static void saveLog(String tag, Throwable ex) {
		saveLog(tag, ex, null, null);
	}
}
