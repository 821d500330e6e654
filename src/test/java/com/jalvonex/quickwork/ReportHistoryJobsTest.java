/*
 * Robolectric tests that drive the app's screens through AppHost: a user reports a question, and
 * moderator and guardian accounts then see the report check and ban screens; users also browse
 * their own current and older questions and answers. Each test starts the server, creates accounts
 * with user(), and acts as the account made or logged in last. System properties are set during a
 * test to mark moderators, guardians or a history cutoff. The @After method clears those
 * properties and the accounts, so no test sees another's roles. Screens are opened with host.start
 * or reached by clicks, then host.until waits for them and host.run lets their requests finish.
 */
package com.jalvonex.quickwork;

import static com.jalvonex.quickwork.AppHost.answer;
import static com.jalvonex.quickwork.AppHost.ask;
import static com.jalvonex.quickwork.AppHost.login;
import static com.jalvonex.quickwork.AppHost.post;
import static com.jalvonex.quickwork.AppHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvonex.quickwork.adapter.HisOtherAnswerAdapter;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.CheckCloseAcountActivity;
import com.jalvonex.quickwork.ui.CheckReportActivity;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.question.HisChatActivity;
import com.jalvonex.quickwork.ui.question.HisOtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.ReportActivity;
import com.jalvonex.quickwork.ui.user.HisMyAnswerActivity;
import com.jalvonex.quickwork.ui.user.HisMyQuesActivity;
import com.jalvonex.quickwork.ui.user.HisOtherAnswerActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.ui.user.UserAnswerActivity;
import com.jalvonex.quickwork.ui.user.UserQuesActivity;
import com.jalvonex.quickwork.util.Sample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Report and moderator check, and own questions and answers, through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ReportHistoryJobsTest {
	/**
	 * A fresh AppHost for each test; clear() ends it, so activities it started do not leak into
	 * the next test.
	 */
	private final AppHost host = new AppHost();
	/**
	 * The last six digits of System.nanoTime() are appended to account names so that names from
	 * separate runs differ, e.g. 123456789012 gives "789012".
	 */
	private final String tag = Long.toString(System.nanoTime() % 1000000);

	@Before
	public void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void clear() throws Exception {
		// The host is ended before properties and accounts are cleared, so no open screen is still
		// loading with this test's roles.
		host.end();
		System.clearProperty("quickwork.moderators");
		System.clearProperty("quickwork.history.before");
		System.clearProperty("quickwork.guardians");
		AppHost.clearAccounts();
	}

	@Test
	public void reportAndModeratorSeesIt() throws Exception {
		// The asker; ask() on the next line posts as this account, and its returned id is what the
		// detail screen is opened with.
		user("rq" + tag);
		String qid = ask("spam spam spam", 1, 5);
		String reporter = user("rr" + tag);
		// Opened as the reporter, who is neither moderator nor guardian, the report button leads
		// to the plain ReportActivity.
		openReport(qid);
		host.until(ReportActivity.class, 3000).findViewById(R.id.bt_report_make_ad).performClick();
		host.run(2000);
		assertEquals("举报成功，感谢你的反馈", ShadowToast.getTextOfLatestToast());
		// Reads the reporter's own reports from id 0 up to 20 rows, and expects the question with
		// inform type 4, the type set by the click above.
		String list = post("/Iteration/Inform/InformList", "mfgId", reporter, "count", "20", "minInformId", "0").toString();
		assertTrue(list, list.contains("\"P_QuestionID\":\"" + qid + "\"") && list.contains("\"P_InformType\":\"4\""));
		// a guardian opening the reported question gets the check screen with the report's type
		String mod = user("rm" + tag);
		// The account becomes a moderator only after it exists, because the property holds its id.
		System.setProperty("quickwork.moderators", mod);
		// A new MainActivity is needed so that the centre fragment reloads the user info under the
		// moderator role; the assertion below checks the stored P_protect value is 2.
		centre(); // MyCenterFrag stores P_protect from the user info
		assertEquals(2, UserConfigManager.getInstance(RuntimeEnvironment.getApplication()).queryByisCurrent().getP_protect());
		// The same entry now leads to CheckReportActivity instead of ReportActivity, chosen from
		// the role.
		openReport(qid);
		Activity check = host.until(CheckReportActivity.class, 3000);
		host.run(1500);
		String t = AppHost.texts(check);
		assertTrue(t, t.contains("散布广告") && t.contains("举报属实") && t.contains("被举报人累计次数：0"));
	}

	@Test
	public void checkScreenWithNoUserLoggedInCloses() {
		// No user() call comes before this, so there is no current account, and the activity
		// finishes during setup.
		assertTrue(Robolectric.buildActivity(CheckReportActivity.class).setup().get().isFinishing());
	}

	@Test
	public void guardianAppliesForBanAndAdminBans() throws Exception {
		// The asker's id is kept so that the login attempt at the end can check that this account
		// is locked.
		String asker = user("bq" + tag);
		String qid = ask("buy followers here", 1, 5);
		user("br" + tag);
		// Posted directly as the "br" user rather than through ReportActivity; it is the report
		// the guardian will check.
		post("/Iteration/Inform/InformMessage", "questionId", qid, "answerId", "", "informType", "4");
		// user() makes the guardian and returns its id in one step, so the property names the
		// account that then opens the report.
		System.setProperty("quickwork.guardians", user("bg" + tag));
		centre();
		openReport(qid);
		Activity check = host.until(CheckReportActivity.class, 3000);
		host.run(1500);
		check.findViewById(R.id.ib_down).performClick(); // the guardian picks another type: 污言秽语
		// The type popup is only reachable through the private "pw" field, so it is read by
		// reflection.
		java.lang.reflect.Field pw = CheckReportActivity.class.getDeclaredField("pw");
		pw.setAccessible(true);
		ListView types = (ListView) ((PopupWindow) pw.get(check)).getContentView().findViewById(R.id.list);
		// Picks the third row, position 2 with id 2, using a view made by the adapter.
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		// The third child of btn_box is taken by position; the label assertion catches a change in
		// button order.
		Button apply = (Button) ((ViewGroup) check.findViewById(R.id.btn_box)).getChildAt(2);
		assertEquals("申请封号", apply.getText().toString());
		apply.performClick();
		// Confirms the dialog opened by the apply button; the toast after it shows that the
		// application was sent.
		check.findViewById(R.id.confirm_btn).performClick();
		host.run(1500);
		assertEquals("已提交，等待管理员审核", ShadowToast.getTextOfLatestToast());
		// A second role account, a moderator, now opens the same question and gets the ban screen
		// because an application is pending.
		System.setProperty("quickwork.moderators", user("ba" + tag));
		centre();
		openReport(qid);
		Activity close = host.until(CheckCloseAcountActivity.class, 3000);
		host.run(1500);
		// The ban screen shows the type the guardian picked, not the reporter's original type 4.
		assertEquals("污言秽语", ((TextView) close.findViewById(R.id.report_type)).getText().toString());
		close.findViewById(R.id.check_to).performClick();
		close.findViewById(R.id.yes_close).performClick();
		host.run(1500);
		// The password is encrypted with Constant.DES_KEY as the login call expects.
		String pwd = new Sample().encrypt("secret1", Constant.DES_KEY);
		// post() reports a failed reply by throwing AssertionError, whose message carries the
		// server's result code.
		AssertionError e = assertThrows(AssertionError.class, () -> post("/Account/LoginAppSecurity", "id", asker, "pwd", pwd));
		assertTrue(e.getMessage(), e.getMessage().contains("3-002")); // 用户被锁定
	}

	@Test
	public void myQuestionsAndAnswers() throws Exception {
		user("hq" + tag);
		String qid = ask("history of 6*7", 1, 5);
		// Opened as the "hq" asker, so its question is the one listed.
		View centre = centre();
		centre.findViewById(R.id.rl_myques).performClick();
		Activity ques = host.until(UserQuesActivity.class, 3000);
		host.run(2000);
		assertTrue(AppHost.texts(ques), AppHost.texts(ques).contains("history of 6*7"));
		ListView lv = (ListView) ques.findViewById(R.id.listview);
		// The first own row comes right after the list's header rows; clicking it should open that
		// question's detail.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		assertEquals(qid, host.until(MyQuesDetailActivity.class, 3000).getIntent().getStringExtra("qId"));
		// Switches to a second account, which answers the question just viewed.
		user("ha" + tag);
		answer(qid, "forty-two", 1);
		// A new centre is opened so that its screens load as the answering account.
		centre().findViewById(R.id.rl_myas).performClick();
		Activity ans = host.until(UserAnswerActivity.class, 3000);
		host.run(2000);
		assertTrue(AppHost.texts(ans), AppHost.texts(ans).contains("forty-two"));
	}

	@Test
	public void oldQuestionsAnswersAndChat() throws Exception {
		// qs holds the two questions asked last, which the next user answers; ids holds the three
		// users' ids in order of creation.
		String[] qs = new String[2], ids = new String[3];
		// With u counting 0 to 2, user o1 answers o0's "old question 00" and "01" as "old answer
		// 10" and "11", and o2 answers o1's questions as "old answer 20" and "21".
		for (int u = 0; u < 3; u++) { // each user answers the previous user's two discussions, then starts two
			ids[u] = user("o" + u + tag);
			for (int k = 0; k < 2; k++) {
				// The first user has no earlier questions to answer.
				if (u > 0) answer(qs[k], "old answer " + u + k, 3);
				qs[k] = ask("old question " + u + k, 3, 0);
			}
			// nine more questions of the first user's, which the second answers after his two (adopted, so off his open list):
			// his answer to "old question 00" comes 11th in his old answers
			for (int k = 0; k < 9 && u == 1; k++) {
				// Only when u is 1 does each pass switch accounts: o0 asks, o1 answers, then o0
				// adopts the answer with DealAnswer.
				login(ids[0]);
				String q = ask("more " + k, 1, 5);
				login(ids[1]);
				String a = answer(q, "more answer " + k, 1);
				login(ids[0]);
				post("/Iteration/Answer/DealAnswer", "aId", a, "type", "1", "score", "5");
			}
		}
		// Set one millisecond past now, so everything made above falls before the cutoff.
		System.setProperty("quickwork.history.before", "" + (System.currentTimeMillis() + 1));
		// The centre opens as o2, the last user made.
		centre().findViewById(R.id.rl_myques).performClick();
		assertTrue(texts(UserQuesActivity.class).contains("查看更多历史提问"));
		// Row 2 follows o2's two questions, so it is the history entry whose text is checked just
		// above.
		row(host.current, R.id.listview, 2).performClick();
		String t = texts(HisMyQuesActivity.class);
		assertTrue(t, t.contains("old question 20") && t.contains("old question 21"));
		// Answers use the same layout: two rows for o2's two answers, then the history entry at
		// row 2.
		centre().findViewById(R.id.rl_myas).performClick();
		texts(UserAnswerActivity.class);
		row(host.current, R.id.listview, 2).performClick();
		t = texts(HisMyAnswerActivity.class);
		assertTrue(t, t.contains("old answer 20") && t.contains("old answer 21"));
		ListView lv = (ListView) host.current.findViewById(R.id.xListView);
		// Position 1 of the history answers is expected to be o2's answer to "old question 11";
		// the assertion below checks both texts.
		lv.performItemClick(null, 1, 0);
		t = texts(HisOtherQuesDetailActivity.class);
		assertTrue(t, t.contains("old question 11") && t.contains("old answer 21"));
		// Opens the discussion of the first comment row through its item_detail_rl_discuss area.
		row(host.current, R.id.detail_lv_comment, 0).findViewById(R.id.item_detail_rl_discuss).performClick();
		Activity chat = host.until(HisChatActivity.class, 3000);
		host.run(1500);
		((EditText) chat.findViewById(R.id.chat_et_content)).setText("one more line");
		chat.findViewById(R.id.chat_btn_send).performClick();
		host.run(2000);
		// The sent line must appear on the chat screen itself after the request completes.
		assertTrue(AppHost.texts(chat), AppHost.texts(chat).contains("one more line"));
		// another user's old answers: his page, his answers, the history footer
		host.start(OtherQAActivity.class, new Intent().putExtra("other_m_id", ids[1]));
		host.run(1500);
		host.current.findViewById(R.id.rl_otas).performClick();
		texts(UserAnswerActivity.class);
		// o1's two unadopted answers fill rows 0 and 1, so row 2 is again the history entry.
		row(host.current, R.id.listview, 2).performClick();
		texts(HisOtherAnswerActivity.class);
		ListView his = (ListView) host.current.findViewById(R.id.xListView);
		// The ListView wraps the adapter because of its header and footer, so the app's adapter is
		// unwrapped to read rows by index.
		HisOtherAnswerAdapter rows = (HisOtherAnswerAdapter) ((HeaderViewListAdapter) his.getAdapter()).getWrappedAdapter();
		// The history lists newest first: the nine "more answer" rows take indexes 0 to 8, "old
		// answer 11" is at 9, and "old answer 10" needs the next load.
		assertEquals("old answer 11", rows.get(9).getP_abody());
		// The last adapter position is the footer that loads more history.
		his.getAdapter().getView(his.getAdapter().getCount() - 1, null, his).performClick(); // 查看更多历史回答
		host.run(2000);
		// The next load adds one row, o1's first answer, giving eleven in all.
		assertEquals(11, rows.getCount());
		assertEquals("old answer 10", rows.get(10).getP_abody());
	}

	// ---------------------------------------------------------------- helpers

	private Activity openReport(String qid) throws Exception {
		// Opens the detail with pattern 1 and lets it load, then clicks the header's right button;
		// the role of the current account decides which screen that click opens.
		Activity d = host.start(OtherQuesDetailActivity.class, new Intent().putExtra("qId", qid).putExtra("pattern", 1));
		host.run(1500);
		d.findViewById(R.id.right).performClick();
		return d;
	}

	private View centre() throws Exception {
		// FRAG_WHICH 4 opens MainActivity on the centre tab.
		Activity main = host.start(MainActivity.class, new Intent().putExtra("FRAG_WHICH", 4));
		host.run(1000);
		// The fragment is read from MainActivity's private field, and its view is returned so
		// callers can click its rows.
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("myCenterFrag");
		f.setAccessible(true);
		return ((Fragment) f.get(main)).getView();
	}

	/** Waits for the screen, lets it load and gives its texts. */
	private String texts(Class<? extends Activity> cls) throws Exception {
		// Waits up to 3 s for the screen, then runs the host for 2 s so that its list requests
		// answer before the texts are read.
		Activity a = host.until(cls, 3000);
		host.run(2000);
		return AppHost.texts(a);
	}

	/** Row n of a list's own rows (after its header rows). */
	private static View row(Activity a, int list, int n) {
		// The view comes from the adapter's getView with no convertView, so it is a new view
		// rather than the one on screen; clicking it runs the listeners that getView sets.
		ListView lv = (ListView) a.findViewById(list);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + n, null, lv);
	}

}
