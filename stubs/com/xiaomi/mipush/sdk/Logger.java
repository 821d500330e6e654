// Stand-in for Xiaomi push's Logger: the stand-in SDK writes no log, so the logger is not kept.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	public static void setLogger(Context context, LoggerInterface logger) {
	}
}
