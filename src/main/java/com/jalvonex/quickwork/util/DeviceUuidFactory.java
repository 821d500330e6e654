package com.jalvonex.quickwork.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID生成，取不到时随机生成，生成后保存在"device_id"中不再改变
 *
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static UUID uuid;

	public DeviceUuidFactory(Context context) {
		if (uuid == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
			} else {
				String androidId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId
						.getBytes()) : UUID.randomUUID();
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
