package com.jalvonex.quickwork.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 前台界面判断
 *
 */
public class BackUtil {

	/** 类名为className的界面是否在最前面 */
	public static boolean isActivityRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty()
				&& className.equals(tasks.get(0).topActivity.getClassName());
	}
}
