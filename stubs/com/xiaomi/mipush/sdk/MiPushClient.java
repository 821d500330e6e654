// Stand-in for Xiaomi push's MiPushClient: this is no MIUI device, and registration calls do nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void unregisterPush(Context context) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}

	public static boolean shouldUseMIUIPush(Context context) {
		return false;
	}
}
