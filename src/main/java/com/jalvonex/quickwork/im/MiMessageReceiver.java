/*
 * Handles Xiaomi push callbacks and mirrors each event as a text line into MainActivity's log
 * list. Pass-through content goes to MsgReceiveUtil, a tapped notification opens MsgTempActivity
 * with the whole MiPushMessage, and a successful register switches the push type to 2 and restarts
 * FzClientService.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.msg.MsgTempActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送的接收者：透传消息交给MsgReceiveUtil，点击通知进入MsgTempActivity，注册成功后保存推送方式并重连IM
 */
public class MiMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		log("收到消息: " + message.getContent());
		MsgReceiveUtil.receive(message.getContent(), context, "3", "1");
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		log("点击通知: " + message.getContent());
		Intent in = new Intent(context, MsgTempActivity.class);
		in.putExtra("key_message", message);
		// The receiver context is not an Activity, so the new-task flag is needed to start an
		// Activity from it.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		log(message.getCommand() + " " + message.getCommandArguments() + " : "
				+ message.getResultCode());
		// Only a register command with result code 0 changes the push type; other commands are
		// just logged.
		if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
				&& message.getResultCode() == 0) {
			MsgSharePrerence.getInstance(context).savePushType(2);
			MsgSetManager.getInstance(context).setPushType("2");
			context.stopService(new Intent(context, FzClientService.class));
			context.startService(new Intent(context, FzClientService.class));
		}
	}

	/** 日志交给MainActivity的handler显示 */
	private void log(String text) {
		DemoHandler handler = MainActivity.getHandler();
		// Before MainActivity has set up its handler, the log line is dropped.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(0, text));
		}
	}

	public static class DemoHandler extends Handler {
		private Context context;

		public DemoHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Newest lines go to index 0, so the list reads newest first; the screen refreshes
			// only while the activity instance is still set.
			MainActivity.logList.add(0, (String) msg.obj);
			if (MainActivity.mainActivity != null) {
				MainActivity.mainActivity.refreshLogInfo();
			}
		}
	}
}
