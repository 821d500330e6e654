/*
 * Helpers for push setup: checking whether Baidu push is the recorded push type and reading
 * manifest meta-data.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送辅助
 */
public class Utils {

	/** 百度推送绑定成功后推送方式记为1；登录时推送方式先置为-1，需重新绑定 */
	public static boolean hasBind(Context context) {
		return MsgSharePrerence.getInstance(context).getPushType() == 1;
	}

	/** 读取AndroidManifest中application下的meta-data，取不到返回null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Null comes back when the application has no meta-data, the key is absent, or the
			// package lookup fails.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
