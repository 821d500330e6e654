// Stand-in for Xiaomi push's receiver base: turns a broadcast into the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Actions: "com.xiaomi.mipush.RECEIVE_MESSAGE" and "com.xiaomi.mipush.MESSAGE_CLICKED" (extra "content"),
 * "com.xiaomi.mipush.COMMAND_RESULT" (extras "command", String[] "args", long "result_code").
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = String.valueOf(intent.getAction());
		if (action.equals("com.xiaomi.mipush.RECEIVE_MESSAGE")) {
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content")));
		} else if (action.equals("com.xiaomi.mipush.MESSAGE_CLICKED")) {
			onNotificationMessageClicked(context, new MiPushMessage(intent.getStringExtra("content")));
		} else if (action.equals("com.xiaomi.mipush.COMMAND_RESULT")) {
			String[] args = intent.getStringArrayExtra("args");
			onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
					args == null ? new ArrayList<String>() : Arrays.asList(args), intent.getLongExtra("result_code", 0)));
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
