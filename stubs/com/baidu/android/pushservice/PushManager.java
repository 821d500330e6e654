// Stand-in for Baidu Cloud Push's PushManager: startWork binds with a user id and channel id made from the app and API key; stopping does nothing.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
	/** The bind reaches the app's PushMessageReceiver as a broadcast. */
	public static void startWork(final Context context, int loginType, String apiKey) {
		UUID id = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + apiKey).getBytes());
		final Intent bind = new Intent(PushMessageReceiver.BIND).setPackage(context.getPackageName()).putExtra("app_id", apiKey)
				.putExtra("user_id", Long.toString(id.getMostSignificantBits() >>> 1))
				.putExtra("channel_id", Long.toString(id.getLeastSignificantBits() >>> 1));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				context.sendBroadcast(bind);
			}
		});
	}

	public static void stopWork(Context context) {
	}
}
