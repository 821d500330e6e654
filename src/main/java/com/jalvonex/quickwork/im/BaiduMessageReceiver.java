/*
 * Baidu push events enter here: message text is handed on unchanged, while a bind result of 0
 * switches the app to Baidu delivery. Push type 1 marks Baidu and 2 marks Xiaomi in
 * MiMessageReceiver, and Utils.hasBind reads the same stored value.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.jalvonex.quickwork.manager.MsgSetManager;

/**
 * 百度推送的接收者：透传消息交给MsgReceiveUtil，绑定成功后记下uid和channelId、保存推送方式并重连IM
 */
public class BaiduMessageReceiver extends PushMessageReceiver {

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		MsgReceiveUtil.receive(message, context, "1", "1");
	}

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// A non-zero errorCode leaves the stored ids and push type untouched.
		if (errorCode == 0) {
			MsgSharePrerence.getInstance(context).setBaiduPush(userId, channelId);
			MsgSharePrerence.getInstance(context).savePushType(1);
			MsgSetManager.getInstance(context).setPushType("1");
			// Stopping before starting makes the service go through a fresh start instead of only
			// receiving another start command.
			context.stopService(new Intent(context, FzClientService.class));
			context.startService(new Intent(context, FzClientService.class));
		}
	}
}
