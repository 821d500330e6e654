package com.jalvonex.quickwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import quickworkserver.QuickWorkServer;

/** Does the host's part for the tests and the start example: the server, the looper, and the activities and services that the app starts. */
public final class AppHost {
	private static QuickWorkServer.Handle server;
	public Activity current;

	/** Starts the replacement server once per JVM (a second sandbox finds its ports taken and uses the first). */
	public static synchronized void startServer() throws Exception {
		if (server == null && System.getProperty("quickwork.started") == null) {
			server = QuickWorkServer.start();
			System.setProperty("quickwork.started", "yes");
		}
	}

	/** The app's DB managers are singletons that outlive a test in this JVM: tests start and end with no stored account. */
	public static void clearAccounts() {
		UserConfigManager dao = UserConfigManager.getInstance(RuntimeEnvironment.getApplication());
		for (User u : dao.findAll()) dao.delete(u.getUserId());
	}

	public Activity start(Class<? extends Activity> cls, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		return current = c.get();
	}

	/** Runs the main looper and background work for up to ms, starting what the app asks for; returns the newest activity. */
	public Activity run(long ms) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication sa = shadowOf(app);
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			Intent next = sa.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			}
			Intent svc = sa.getNextStartedService();
			if (svc != null && svc.getComponent() != null) {
				Robolectric.buildService(Class.forName(svc.getComponent().getClassName())
						.asSubclass(android.app.Service.class), svc).create().startCommand(0, 1);
			}
		}
		return current;
	}

	/** The visible texts of the activity's window. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append('[').append(t).append(']');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
