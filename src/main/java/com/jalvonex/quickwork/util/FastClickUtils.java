/*
 * Treats a click within 400 ms of the last accepted click as a repeat; repeats leave the timestamp
 * unchanged.
 */
package com.jalvonex.quickwork.util;

/**
 * 防止快速点击
 *
 */
public class FastClickUtils {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 400) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
