/*
 * Binding is not supported, since onBind returns null; the static map lives as long as the
 * process, not the service.
 */
package com.jalvonex.quickwork.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvonex.quickwork.bean.im.SendHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台任务服务；questionMap按问题id保存已发出的求助
 */
public class BackTaskService extends Service {
	public static Map<String, SendHelp> questionMap = new HashMap<String, SendHelp>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
