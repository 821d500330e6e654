/*
 * Posts and cancels status-bar notifications through the system NotificationManager, using the
 * sound and vibration switches stored in MsgSharePrerence. send builds a notification with a
 * custom layout and takes its id from the clock. showDefaultNotification uses the caller's id and
 * adds an LED pattern. The clear methods remove notifications by id or all at once, and one
 * instance built with the first context serves every caller.
 */
package com.jalvonex.quickwork.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;

import java.util.Date;

public class NoticeManager {
	private SharePreferenceUtil sp;
	private Context context;
	private static NoticeManager noticeManager = null;

	private NoticeManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static NoticeManager getInstance(Context context) {
		// Later calls ignore their context argument and return the instance built on the first
		// call.
		if (noticeManager == null)
			noticeManager = new NoticeManager(context);
		return noticeManager;
	}

	/**
	 * 发送通知
	 * 
	 * @param type
	 *            //消息类型
	 * @param typeIcon
	 *            //图标
	 * @param title
	 *            //标题
	 * @param content
	 *            //内容
	 * @param intent
	 *            //意图
	 */
	public void send(int type, int typeIcon, String title, String content, Intent intent) {
		// Only type 6 is checked against the accept switch; every other type is posted regardless
		// of it.
		MsgSharePrerence sp = MsgSharePrerence.getInstance(context);
		// 判断是否接收推送消息，false-不接收消息
		if (type == 6 && !sp.getAcceptSysMsgStatus())
			return;
		NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notifition);
		contentView.setImageViewResource(R.id.image, typeIcon);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, content);
		notification.contentView = contentView;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Every call uses request code 0. When intents match by action, data and component,
		// FLAG_UPDATE_CURRENT makes all earlier notifications from send open with the newest
		// intent's extras.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pi;
		// Sound and vibration are read from the stored switches on each call, so a change to them
		// affects only notifications posted afterwards.
		if (sp.getSoundStatus())
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034112");
		if (sp.getVibrationsStatus())
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.sys_msg;
		notification.tickerText = title;
		// The id stays 1 if formatting or parsing the time fails.
		int notifactionid = 1;
		try {
			// The id is built from the current time. For example, 3 March 09:05:07 gives
			// "0303090507", which parses to 303090507. The largest possible value, 1231235959,
			// still fits in an int. Two sends in the same second share an id, so the second
			// replaces the first.
			String date = DateUtil.date2Str(new Date(), "MMddHHmmss");
			notifactionid = Integer.parseInt(date);
		} catch (Exception e) {
		}
		notification.setLatestEventInfo(context, title, content, pi);
		nm.notify(notifactionid, notification);
	}

	/**
	 * 显示通知
	 * 
	 * @param title
	 * @param body
	 * @param intent
	 * @param notifactionid
	 */
	public void showDefaultNotification(String title, String body, Intent intent, int notifactionid) {
		// This extra is written into the caller's own Intent object before it is wrapped.
		intent.putExtra("fromNotification", true);
		MsgSharePrerence sp = MsgSharePrerence.getInstance(context);
		Notification mNotification = new Notification();

		// The light stays on for 300 ms and off for 1000 ms, so each flash cycle lasts 1.3
		// seconds.
		mNotification.ledARGB = Color.GREEN;
		mNotification.ledOnMS = 300; // 闪光时间，毫秒
		mNotification.ledOffMS = 1000;
		// 补充标志
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		if (sp.getSoundStatus())
			mNotification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034112");

		if (sp.getVibrationsStatus())
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;

		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 设置通知图标
		mNotification.icon = R.drawable.notify;
		// 状态栏消息提醒
		mNotification.tickerText = title;
		// 发出通知时通知的时间
		mNotification.when = System.currentTimeMillis();

		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notification id doubles as the request code, so notifications with different ids
		// keep separate pending intents, and FLAG_ONE_SHOT lets each one be fired only once.
		// Posting with an id that is already shown replaces that notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifactionid, intent, PendingIntent.FLAG_ONE_SHOT);
		// 设置状态栏中的通知的信息.
		mNotification.setLatestEventInfo(context, title, body, contentIntent);
		// 获取NotificationManager实例
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		// 发出通知
		mNotificationManager.notify(notifactionid, mNotification);
	}

	/** 清除所有通知 */
	public void clearAllNotifation() {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * 清除指定id通知
	 * 
	 * @param id
	 *            指定id
	 */
	public void clearNotifationWithID(int id) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	/**
	 * 清除最后一条通知
	 */
	public void clearLastMsgNotify() {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		// Only these two fixed ids are cancelled; notifications posted under any other id remain.
		mNotificationManager.cancel(2445);
		mNotificationManager.cancel(2444);
	}

	/**
	 * 清除指定id通知
	 * 
	 * @param ids
	 *            指定id数组
	 */
	public void clearNotifationWithIDs(String[] ids) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		try {
			// One exception ends the whole loop. For ids {"3","x","5"}, 3 is cancelled, "x" fails
			// to parse and 5 is never reached. A null array is caught the same way.
			for (String id : ids) {
				mNotificationManager.cancel(Integer.parseInt(id));
			}
		} catch (Exception e) {
		}
	}
}
