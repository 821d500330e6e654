/*
 * Instrumentation test that posts one notification built with NotificationCompat, with a title,
 * text, small icon and a determinate progress bar.
 */
package com.jalvonex.junitest;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.test.AndroidTestCase;

import com.jalvonex.quickwork.R;

public class NotificationTest extends AndroidTestCase {
	private Notification notification = null;
	private NotificationManager mNotifyManager = null;
	private NotificationCompat.Builder mBuilder;
	final int id = 1;

	public NotificationTest() {
	};

	public void test1() {

		mNotifyManager = (NotificationManager) getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(getContext());
		mBuilder.setContentTitle("魔方格 正在下载")// 设置通知栏标题
				.setContentText("下载进度") // 设置通知栏显示内容
				.setSmallIcon(R.drawable.ask_xueba);// 设置通知小ICON
		// A max of 100 with progress 75 fills the bar three quarters; false makes it determinate.
		mBuilder.setProgress(100, 75, false);
		// Reusing the fixed id 1 replaces an earlier notification from this test instead of adding
		// another.
		mNotifyManager.notify(id, mBuilder.build());
	}
}
