// Stand-in for QQ connect's Tencent: login signs in at once with an openid made from the app id and the app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
	private final String appId;
	private final Context context;
	private boolean sessionValid;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void logout(Context context) {
		sessionValid = false;
	}

	/** Answers onComplete with a JSONObject holding openid, access_token and expires_in. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("openid", hex(UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes())));
		values.put("access_token", hex(UUID.randomUUID()));
		values.put("expires_in", 7776000);
		final JSONObject response = new JSONObject(values);
		sessionValid = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	private static String hex(UUID id) {
		return id.toString().replace("-", "").toUpperCase();
	}
}
