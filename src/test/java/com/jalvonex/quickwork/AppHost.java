package com.jalvonex.quickwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.Sample;
import com.lidroid.xutils.HttpUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

import quickworkserver.QuickWorkServer;

/** Does the host's part for the tests and the start example: the server, the looper, and the activities and services that the app starts. */
public final class AppHost {
	private static QuickWorkServer.Handle server;
	public Activity current;
	/** The started activities, the top last, and the request code each was started for (-1: none). */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requests = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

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

	/** A GET or POST to the replacement server through the app's HttpUtils, so that the session cookie is the app's. */
	public static JSONObject call(boolean post, String path, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		HttpUtils h = HttpUtils.getInstance();
		String url = "http://homework.example" + path;
		return new JSONObject(EntityUtils.toString((post ? h.sendHttpPost(url, p, false) : h.sendHttpGet(url, p, false)).getEntity(), "UTF-8"));
	}

	/** A POST that the server must answer with 1-001. */
	public static JSONObject post(String path, String... kv) throws Exception {
		JSONObject o = call(true, path, kv);
		assertEquals(path + " " + o, "1-001", o.getString("status"));
		return o;
	}

	/** Registers an account on the server (no device seed, so no daily limit); the session is the new account's. Returns its id. */
	public static String account(String nick, String pwd) throws Exception {
		return new JSONObject(post("/Account/RegistAppSecurity", "alias", nick, "pwd", new Sample().encrypt(pwd, Constant.DES_KEY),
				"inclass", "g1").getString("result")).getString("P_id");
	}

	/** Logs in on the server with the tests' password; the session becomes id's. */
	public static void login(String id) throws Exception {
		post("/Account/LoginAppSecurity", "id", id, "pwd", new Sample().encrypt("secret1", Constant.DES_KEY));
	}

	/** A question (subject 2) asked by the session's user; returns its id. */
	public static String ask(String body, int pattern, int offer) throws Exception {
		return new JSONObject(post("/Iteration/Qeustion/AddQuestion", "body", body, "pic", "", "pattern", "" + pattern, "sub", "2",
				"offer", "" + offer, "source", "x").getString("result")).getString("quesId");
	}

	/** The session's user rushes qid and answers it; returns the answer's id. */
	public static String answer(String qid, String body, int pattern) throws Exception {
		post("/Iteration/Answer/RaceAnswer", "qId", qid, "pattern", "" + pattern);
		return new JSONObject(post("/Iteration/Answer/AnswerQues", "qId", qid, "body", body, "pic", "", "pattern", "" + pattern,
				"source", "x").getString("result")).getString("answerId");
	}

	/** As LoginActivity does after a good login: the account stored and current, and the application's user. */
	public static void current(String id, String nick) {
		UserConfigManager dao = UserConfigManager.getInstance(RuntimeEnvironment.getApplication());
		dao.add(id, "secret1", nick, 1, "0", "g1", 1, 0, "", System.currentTimeMillis() + "", "", 0, 0, "");
		dao.alterCurrentUser(id);
		MainApplication.getInstance().setUser(dao.queryByisCurrent());
	}

	/** A new account, registered on the server and put in place as the app's user; returns its id. */
	public static String user(String nick) throws Exception {
		String id = account(nick, "secret1");
		current(id, nick);
		return id;
	}

	public Activity start(Class<? extends Activity> cls, Intent intent) {
		return start(cls, intent, -1);
	}

	private Activity start(Class<? extends Activity> cls, Intent intent, int request) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		requests.add(request);
		return current = c.get();
	}

	/** Runs the main looper and background work for up to ms, doing what the app asks of the system; returns the top activity. */
	public Activity run(long ms) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication sa = shadowOf(app);
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			for (Intent next; (next = sa.getNextStartedActivity()) != null; ) {
				IntentForResult r = null; // the started-for-result records run in step with the started activities
				while (current != null && (r = shadowOf(current).getNextStartedActivityForResult()) != null && r.intent != next) continue;
				if (next.getComponent() != null) start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
						next, r == null ? -1 : r.requestCode);
			}
			for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).get().isFinishing()) finished(i);
			for (Intent svc; (svc = sa.getNextStoppedService()) != null; ) {
				ServiceController<? extends Service> s = services.remove(svc.getComponent().getClassName());
				if (s != null) s.destroy();
			}
			for (Intent svc; (svc = sa.getNextStartedService()) != null; ) {
				String name = svc.getComponent().getClassName();
				if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
				services.get(name).withIntent(svc).startCommand(0, 1);
			}
		}
		return current;
	}

	/** Ends the app as the system does when it leaves: the started activities paused (AnswerHomeFrag's ticking timer stops),
	 *  stopped and destroyed, the top first, and the started services destroyed; then runs the looper until no request is in
	 *  flight and no reply waits. For each test's end: a tick or reply that lands after a test runs in the next test's start,
	 *  where Robolectric has no application yet, and lays out the old test's views. */
	public void end() throws Exception {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause(); // the others were paused when the next one started
		for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).stop().destroy();
		stack.clear();
		requests.clear();
		for (ServiceController<? extends Service> s : services.values()) s.destroy();
		services.clear();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, t = 0; quiet < 3 && t < 100; t++) {
			boolean busy = tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			for (Thread th : Thread.getAllStackTraces().keySet()) busy |= th.getName().equals("xutils") && th.getState() == Thread.State.RUNNABLE;
			quiet = busy ? 0 : quiet + 1;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the app until an activity of cls is on top. */
	public Activity until(Class<? extends Activity> cls, long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) if (cls.isInstance(run(100))) return current;
		throw new AssertionError("no " + cls.getSimpleName() + ", at " + current.getClass().getSimpleName());
	}

	/** A finished activity is destroyed; the one below gets the result it asked for, and resumes when the finished one was on top. */
	private void finished(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Activity a = c.get();
		int request = requests.remove(i);
		boolean top = i == stack.size();
		if (top) c.pause();
		if (i > 0 && request >= 0) shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		if (top && i > 0) current = stack.get(i - 1).resume().get();
		c.stop().destroy();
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
