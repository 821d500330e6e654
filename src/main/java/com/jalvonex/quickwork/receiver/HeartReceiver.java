/*
 * On each heartbeat alarm, sends a heartbeat over the IM socket when the connection is still the
 * current, live one, and otherwise starts FzClientService to reconnect.
 */
package com.jalvonex.quickwork.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.im.SocketBaseService;
import com.jalvonex.quickwork.util.NetworkUtil;

/**
 * 闹钟心跳：连接仍是当前连接时发送心跳，连接已失效时重启IM服务
 */
public class HeartReceiver extends BroadcastReceiver {
	/** 最后一次成功写socket的时间 */
	public static long lastTime;
	/** 与闹钟的重复间隔相同 */
	private static final long STALE_TIME = 5 * 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		String threadId = intent.getStringExtra("threadId");
		String userId = intent.getStringExtra("userId");
		User user = MainApplication.getInstance().getUser_2();
		// Alarms carrying another user's id, or arriving with no logged-in user, are ignored.
		if (user == null || userId == null || !userId.equals(user.getUserId())) {
			return;
		}
		// All checks must pass: the alarm's thread id equals the current one, the socket is
		// connected, and the last write was under 300000 ms ago. With lastTime 4 minutes back it
		// sends, 6 minutes back it restarts; lastTime starts at 0, so until a write sets it the
		// service is restarted.
		if (threadId != null
				&& threadId.equals(SocketBaseService.msgCurrentThreadId)
				&& SocketBaseService.isSocketConnect
				&& System.currentTimeMillis() - lastTime < STALE_TIME) {
			MsgSendUtil.getInstance(context).getHeart(userId,
					NetworkUtil.getNetType(context) + "",
					intent.getStringExtra("version"));
		} else {
			context.startService(new Intent(context, FzClientService.class));
		}
	}
}
