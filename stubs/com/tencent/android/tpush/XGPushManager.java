// Stand-in for Tencent XG push's XGPushManager: registration succeeds with a device token made from the app and account.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		final String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + account).getBytes()).toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
	}
}
