package com.jalvonex.quickwork.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只用一个Toast，新提示替换旧提示。
 * duration可以是Toast.LENGTH_SHORT/LENGTH_LONG，也可以是毫秒数（超过2000按长提示）
 */
public class CustomToast {
	private static Toast toast;

	public static void showToast(Context context, String text, int duration) {
		int d = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, d);
		} else {
			toast.setText(text);
			toast.setDuration(d);
		}
		toast.show();
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getString(resId), duration);
	}
}
