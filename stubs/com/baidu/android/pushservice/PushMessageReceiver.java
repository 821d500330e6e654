// Stand-in for Baidu Cloud Push's receiver base: turns a broadcast into the matching callback.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Actions: BIND (int "error_code", "app_id", "user_id", "channel_id") and MESSAGE ("content", "custom_content").
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	static final String BIND = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = String.valueOf(intent.getAction());
		if (action.equals(BIND)) {
			onBind(context, intent.getIntExtra("error_code", 0), intent.getStringExtra("app_id"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"), null);
		} else if (action.equals(MESSAGE)) {
			onMessage(context, intent.getStringExtra("content"), intent.getStringExtra("custom_content"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
