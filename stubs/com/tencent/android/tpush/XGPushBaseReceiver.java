// Stand-in for Tencent XG push's receiver base: turns a broadcast into the matching callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Actions are "com.tencent.android.tpush.action." + TEXT_MESSAGE (extra "content"), SHOWED ("content"),
 * CLICKED (long "action_type", "custom_content"), REGISTER (int "error_code", "token"),
 * UNREGISTER ("error_code"), SET_TAG and DELETE_TAG ("error_code", "tag").
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	private static final String PREFIX = "com.tencent.android.tpush.action.";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = String.valueOf(intent.getAction());
		if (!action.startsWith(PREFIX)) {
			return;
		}
		int code = intent.getIntExtra("error_code", 0);
		switch (action.substring(PREFIX.length())) {
		case "TEXT_MESSAGE":
			// Only the content is passed; the SDK's XGPushTextMessage also carries a title and
			// custom content, which stay absent here.
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
			break;
		case "SHOWED":
			onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra("content")));
			break;
		case "CLICKED":
			// Only the action type and custom content are kept; the SDK's clicked result also has
			// a message id, title and content.
			onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra("action_type", 0),
					intent.getStringExtra("custom_content")));
			break;
		case "REGISTER":
			onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra("token")));
			break;
		case "UNREGISTER":
			onUnregisterResult(context, code);
			break;
		case "SET_TAG":
			onSetTagResult(context, code, intent.getStringExtra("tag"));
			break;
		case "DELETE_TAG":
			onDeleteTagResult(context, code, intent.getStringExtra("tag"));
			break;
		default:
			break;
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
