/*
 * Checks the messages tab, message settings, the chat socket connection and notifications of the
 * app against the local server. Before each test the asker posts a question and the answerer races
 * and answers it, then the asker is logged in and made the app's current user, so every test
 * starts with one answer message. Messages reach the app as a count the server reports, as a frame
 * sent over a raw socket as the answerer, or as a broadcast carrying the same fields. Tests then
 * count posted notifications by title and read the static connection state of SocketBaseService.
 * The setup's order shows that post acts for the account last created or logged in.
 */
package com.jalvonex.quickwork;

import static com.jalvonex.quickwork.AppHost.account;
import static com.jalvonex.quickwork.AppHost.current;
import static com.jalvonex.quickwork.AppHost.login;
import static com.jalvonex.quickwork.AppHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.im.SocketBaseService;
import com.jalvonex.quickwork.im.XGMessageReceiver;
import com.jalvonex.quickwork.receiver.HeartReceiver;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.msg.MsgConfigActivity;
import com.jalvonex.quickwork.ui.msg.MsgListActivity;
import com.jalvonex.quickwork.ui.settings.SettingsActivity;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages tab and settings, IM connection and notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * SEP joins the fields of frame and broadcast bodies; MI and XG are the broadcast actions of
	 * two push receivers, and ANSWER is the notification title counted.
	 */
	private static final String SEP = "[\\f]", ANSWER = "收到回答",
			MI = "com.xiaomi.mipush.RECEIVE_MESSAGE", XG = "com.tencent.android.tpush.action.TEXT_MESSAGE";
	private final AppHost host = new AppHost();
	/**
	 * The application Robolectric created, used for intents, broadcasts and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the setup: the two user ids, the question, the answer and the message it produced.
	 */
	private String asker, answerer, qId, aId, mesId;

	/** The answerer answers the asker's question; the asker is the app's user. */
	@Before
	public void twoUsers() throws Exception {
		AppHost.startServer();
		asker = account("asker", "secret1");
		// res parses the "result" field as JSON and reads quesId from it.
		qId = res(post("/Iteration/Qeustion/AddQuestion", "pattern", "1", "sub", "2", "offer", "0", "body", "2+3=?"), "quesId");
		answerer = account("answerer", "secret1");
		// RaceAnswer precedes AnswerQues; the answer's reply yields both the answer id and the
		// message id that later frames and broadcasts carry.
		post("/Iteration/Answer/RaceAnswer", "qId", qId);
		JSONObject r = post("/Iteration/Answer/AnswerQues", "qId", qId, "body", "5");
		aId = res(r, "answerId");
		mesId = res(r, "mesId");
		// Server login first, then the app's stored user becomes the asker, so the app and the
		// server agree on who is signed in.
		login(asker);
		current(asker, "asker");
	}

	@After
	public void end() throws Exception {
		host.end();
	}

	@Test
	public void tabCountsAndListOpeningMarksRowRead() throws Exception {
		// Still logged in as the asker from the setup, so this second question is also the asker's
		// and gets a second answer message.
		String q2 = res(post("/Iteration/Qeustion/AddQuestion", "pattern", "1", "sub", "3", "offer", "0", "body", "1+1=?"), "quesId");
		login(answerer);
		post("/Iteration/Answer/RaceAnswer", "qId", q2);
		post("/Iteration/Answer/AnswerQues", "qId", q2, "body", "2");
		// The asker is logged in again before MainActivity opens, since it reads counts for the
		// server's current user.
		login(asker);
		Activity main = host.start(MainActivity.class, new Intent(app, MainActivity.class));
		host.run(2000);
		assertEquals("2", text(main, R.id.paopao)); // two answered (1); the rush notices (7) are in no list of the tab
		main.findViewById(R.id.messagex).performClick();
		host.run(2000);
		assertEquals("2", text(main, R.id.answer_me_p));
		main.findViewById(R.id.info_rl_answer).performClick();
		Activity list = host.run(2000);
		assertTrue(list instanceof MsgListActivity);
		ListView lv = list.findViewById(R.id.xListView);
		ListAdapter rows = lv.getAdapter();
		View row = null;
		// Rows are matched by their combined text; if no row matches, row stays null and the click
		// below fails.
		for (int i = 0; i < rows.getCount() && row == null; i++) {
			View v = rows.getView(i, null, lv);
			if (v != null && texts(v).contains("回答了你的问题")) row = v;
		}
		row.performClick();
		assertTrue(host.run(2000) instanceof MyQuesDetailActivity);
		// After one row is read, one unread message remains on the server.
		assertEquals(1, post("/Iteration/Message/GetMessageTotCount").getInt("result"));
		// Reads every matching row, so afterwards no list has unread messages.
		for (int i = 0; i < rows.getCount(); i++) {
			View v = rows.getView(i, null, lv);
			if (v != null && texts(v).contains("回答了你的问题")) v.performClick();
		}
		host.run(1000);
		main = host.start(MainActivity.class, new Intent(app, MainActivity.class));
		host.run(2000);
		// text returns "" for a hidden badge.
		assertEquals("", text(main, R.id.paopao)); // every list read: no badge
	}

	@Test
	public void feedbackFromSecondUserOverImNotifiesAndBroadcasts() throws Exception {
		connectIm();
		sendAsAnswerer("1");
		// Waits up to 50 rounds of 200 ms for the answer notification.
		for (int t = 0; t < 50 && notifications(ANSWER) == 0; t++) host.run(200);
		assertEquals(1, notifications(ANSWER));
		boolean sent = false;
		// |= keeps the result across all recorded broadcasts: true if any carries action_new_msg
		// with this test's message id.
		for (Intent i : shadowOf(app).getBroadcastIntents()) sent |= "action_new_msg".equals(i.getAction()) && mesId.equals(i.getStringExtra("key_msg_id"));
		assertTrue(sent);
	}

	@Test
	public void switchedOffSettingSilencesItsNotification() throws Exception {
		Activity settings = host.start(SettingsActivity.class, null);
		settings.findViewById(R.id.settings_rl_info).performClick();
		// run returns the activity now in front after 500 ms.
		Activity config = host.run(500);
		assertTrue(config instanceof MsgConfigActivity);
		// The tap turns the answer setting off, and the preference is checked at once.
		config.findViewById(R.id.answerpush).performClick();
		assertFalse(MsgSharePrerence.getInstance(app).getAcceptAnswerStatus());
		push(new Intent(MI), "1");
		assertEquals(0, notifications(ANSWER));
		// Notification counts add up within a test, so after this the answer title still has none.
		push(new Intent(MI), "6"); // system messages stay on and open their list
		assertEquals(1, notifications("系统消息"));
		// The second tap turns the setting back on; setClass makes the broadcast explicit to
		// XGMessageReceiver.
		config.findViewById(R.id.answerpush).performClick();
		push(new Intent(XG).setClass(app, XGMessageReceiver.class), "1");
		assertEquals(1, notifications(ANSWER));
	}

	@Test
	public void staleSocketIsReconnected() throws Exception {
		connectIm();
		String thread = SocketBaseService.msgCurrentThreadId;
		Intent alarm = new Intent(app, HeartReceiver.class).putExtra("threadId", thread).putExtra("userId", asker);
		// lastTime six minutes in the past makes the receiver treat the socket as stale; the test
		// waits first for a new thread id, then for the connection.
		HeartReceiver.lastTime = System.currentTimeMillis() - 6 * 60 * 1000;
		new HeartReceiver().onReceive(app, alarm);
		for (int t = 0; t < 50 && thread.equals(SocketBaseService.msgCurrentThreadId); t++) host.run(200);
		for (int t = 0; t < 50 && !SocketBaseService.isSocketConnect; t++) host.run(200);
		assertNotEquals(thread, SocketBaseService.msgCurrentThreadId);
		assertTrue(SocketBaseService.isSocketConnect);
		// A frame sent after reconnecting must still produce a notification.
		sendAsAnswerer("1");
		for (int t = 0; t < 50 && notifications(ANSWER) == 0; t++) host.run(200);
		assertEquals(1, notifications(ANSWER));
	}

	@Test
	public void baiduPushBindsAndNotifies() throws Exception {
		post("/Iteration/User/SetUserPushType", "pushType", "1"); // the Baidu push, drawn at an earlier login
		connectIm();
		// The push type set on the server is stored in MsgSharePrerence once the app has
		// connected.
		assertEquals(1, MsgSharePrerence.getInstance(app).getPushType());
		push(new Intent("com.baidu.android.pushservice.action.MESSAGE"), "1");
		assertEquals(1, notifications(ANSWER));
	}

	@Test
	public void moderatorSeesReportRowAfterLogin() throws Exception {
		// Set before MainActivity starts and cleared after 2000 ms; FRAG_WHICH 3 opens the tab
		// holding the report row.
		System.setProperty("quickwork.moderators", asker);
		Activity main = host.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("FRAG_WHICH", 3));
		host.run(2000);
		System.clearProperty("quickwork.moderators");
		assertEquals(View.VISIBLE, main.findViewById(R.id.info_rl_report).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** MainActivity after login starts the IM service; waits until the chat server login is done. */
	private void connectIm() throws Exception {
		// The wait needs a connected socket and a thread id other than this one, compared by
		// reference, so an old connection does not count; 75 rounds of 200 ms allow 15 s.
		String before = SocketBaseService.msgCurrentThreadId;
		host.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("login", true));
		for (int t = 0; t < 75 && !(SocketBaseService.isSocketConnect && SocketBaseService.msgCurrentThreadId != before); t++) host.run(200);
		assertTrue(SocketBaseService.isSocketConnect);
		host.run(1000);
	}

	/** The answerer's client sends 010004 (SendButHelp) to the asker over its own chat socket. */
	private void sendAsAnswerer(String type) throws Exception {
		// The port comes from the quickwork.chat.port system property, with 80 when it is unset.
		Socket s = new Socket("im.example", Integer.getInteger("quickwork.chat.port", 80));
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		// The first frame logs the socket in as the answerer; the second addresses the asker and
		// carries type, question, answer, text and message id.
		frame(out, "00000401" + SEP + answerer);
		frame(out, "010004" + asker + SEP + answerer + SEP + type + SEP + qId + SEP + aId + SEP + "answered" + SEP + mesId + SEP + "1");
		// 300 ms real time lets the server read both frames before the socket closes.
		Thread.sleep(300);
		s.close();
	}

	private static void frame(DataOutputStream out, String body) throws Exception {
		// Each frame is a 4-byte big-endian length of the UTF-8 bytes, then the bytes: "abc" goes
		// out as 00 00 00 03 61 62 63.
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
		out.flush();
	}

	/** The same 010009 through a push stand-in's broadcast. */
	private void push(Intent broadcast, String type) throws Exception {
		// Same fields as the socket frame, with prefix 010009, in the "content" extra.
		app.sendBroadcast(broadcast.putExtra("content", "010009" + asker + SEP + answerer
				+ SEP + type + SEP + qId + SEP + aId + SEP + "answered" + SEP + mesId + SEP + "1"));
		host.run(300);
		Thread.sleep(1100); // notification ids are the second of the day
	}

	/** Notifications titled as title (a user still online from another test may get help requests). */
	private int notifications(String title) {
		// Counts every notification the shadow recorded during the test, so counts only grow
		// within one test.
		int n = 0;
		for (Notification x : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (title.equals(x.extras.getString(Notification.EXTRA_TITLE))) n++;
		}
		return n;
	}

	private static String texts(View v) {
		// Concatenates the texts of all TextViews under v, depth first, with no separators.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		// A hidden view reads as "", which is how an absent badge is checked.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private static String res(JSONObject o, String key) throws Exception {
		// The "result" field is itself a JSON string, parsed a second time.
		return new JSONObject(o.getString("result")).getString(key);
	}

}
