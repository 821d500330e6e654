package com.jalvonex.quickwork.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jalvonex.quickwork.config.StudyGodCode;

import java.util.List;
import java.util.Random;

/**
 * 杂项工具
 *
 */
public class Tools {
	private static Random random = new Random();

	/** 最前面界面的完整类名，取不到返回"" */
	public static String getTopActivityName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	/** 0到n-1的随机数 */
	public static int getRandom(int n) {
		return random.nextInt(n);
	}

	/** 学霸等级是否进入了新的阶（聊天气泡和上一级不同） */
	public static boolean isLadder(int level) {
		return StudyGodCode.getRightQipao(String.valueOf(level)) != StudyGodCode
				.getRightQipao(String.valueOf(level - 1));
	}
}
