/*
 * Listens for new-message broadcasts while a ChatActivity is open and reacts only to those for the
 * question that chat shows.
 */
package com.jalvonex.quickwork.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.ui.question.ChatActivity;

/**
 * 聊天界面收到新消息：是当前问题的消息时刷新聊天、取消通知并标记已读
 */
public class ChatReceiver extends BroadcastReceiver {
	private ChatActivity activity;
	private Intent chatIntent;

	public ChatReceiver(ChatActivity activity, Intent chatIntent) {
		this.activity = activity;
		this.chatIntent = chatIntent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"action_new_msg".equals(intent.getAction())) {
			return;
		}
		RecButHelp butHelp = (RecButHelp) intent
				.getSerializableExtra("key_msg_bean");
		// Messages for other questions, or without a question id, return early and keep their
		// notification and unread status.
		if (butHelp == null || butHelp.getQid() == null
				|| !butHelp.getQid().equals(chatIntent.getStringExtra("qId"))) {
			return;
		}
		activity.refreshChatList();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the notify id extra this cancels id 0.
		manager.cancel(intent.getIntExtra("key_msg_notifyid", 0));
		// The message is marked with status "1" only after the chat list has been refreshed.
		MsgSetManager.getInstance(context).setMsgStatus(
				intent.getStringExtra("key_msg_id"),
				intent.getStringExtra("key_msg_type"), "1", "");
	}
}
