/*
 * Wraps a Context so that getRegistId can return the DeviceUuidFactory UUID as a string
 * registration ID.
 */
package com.jalvonex.quickwork.util;

import android.content.Context;

/**
 * 设备相关工具
 *
 */
public class DeviceUtil {

	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	/**
	 * 获取注册ID
	 *
	 * @return 设备的唯一标识UUID
	 */
	public String getRegistId() {
		DeviceUuidFactory du = new DeviceUuidFactory(context);
		return du.getDeviceUuid().toString();
	}

}
