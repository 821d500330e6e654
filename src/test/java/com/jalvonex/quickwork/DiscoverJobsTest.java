/*
 * Drives MainActivity's discover tab against the shared replacement server. Each test registers
 * accounts over HTTP through AppHost, stores one as the app's current user, clicks views and steps
 * the host until the expected activity is on top. It then checks screen texts, toasts, the local
 * user record or the server's own answers. Before each test the server is started and stored
 * accounts are cleared; after it, the host ends every activity and service and the accounts are
 * cleared again.
 */
package com.jalvonex.quickwork;

import static com.jalvonex.quickwork.AppHost.account;
import static com.jalvonex.quickwork.AppHost.call;
import static com.jalvonex.quickwork.AppHost.current;
import static com.jalvonex.quickwork.AppHost.login;
import static com.jalvonex.quickwork.AppHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.discover.BindPhoneTip;
import com.jalvonex.quickwork.ui.discover.ExchangeShareActivity;
import com.jalvonex.quickwork.ui.discover.GoodsDetail;
import com.jalvonex.quickwork.ui.discover.MallMain;
import com.jalvonex.quickwork.ui.discover.MyGoods;
import com.jalvonex.quickwork.ui.discover.RankingActivity;
import com.jalvonex.quickwork.ui.discover.SignInActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.QuesShareActivity;
import com.jalvonex.quickwork.ui.settings.BindPhoneActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import quickworkserver.QuickWorkServer;

/** Ranking, mall, sign-in and question share from MainActivity's tab 2 (FindFragment) with a logged-in user, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
	/**
	 * JUnit creates a fresh instance per test method, so each test gets its own empty activity
	 * stack and service map.
	 */
	private final AppHost host = new AppHost();
	/**
	 * The suffix is nanoTime mod 100000, for example 12345 giving nicknames such as rq12345, so
	 * names differ between tests and runs that share one server per JVM.
	 */
	private final String tag = Long.toString(System.nanoTime() % 100000);

	@Before
	public void server() throws Exception {
		// Exceptions that escape threads without their own handler are printed instead of going to
		// the default handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		AppHost.startServer();
		AppHost.clearAccounts();
	}

	@After
	public void clearAccounts() throws Exception {
		// end runs before the accounts are deleted, so late ticks and replies still find the
		// test's account and do not spill into the next test.
		host.end();
		AppHost.clearAccounts();
	}

	@Test
	public void rankingShowsServerRowsAndOpensAUser() throws Exception {
		// Both accounts are registered, and each registration leaves the HTTP session as the
		// newest account's until adoptedAnswer logs in again.
		String asker = account("rq" + tag, "secret1"), star = account("rs" + tag, "secret1");
		// Two adopted answers give star rows this week on the adopted-answers board before the
		// ranking opens.
		adoptedAnswer(asker, star, "10");
		adoptedAnswer(asker, star, "10");
		String me = account("rv" + tag, "secret1"); // the board lists three users at least
		current(me, "rv" + tag);
		// weekrange on the discover tab is expected to open RankingActivity, which until waits up
		// to 3 s for.
		click(find(), R.id.weekrange);
		Activity rank = host.until(RankingActivity.class, 3000);
		View top = header(rank, 0);
		JSONObject first = first("1"); // other tests' users may stand above ours on the shared server
		assertEquals(first.getString("P_alias"), ((TextView) top.findViewById(R.id.item_rk_tv_one)).getText().toString());
		assertEquals(first.getString("P_count"), ((TextView) top.findViewById(R.id.item_rk_tv_accept_one)).getText().toString());
		// Tapping the top row's first avatar must open OtherQAActivity carrying that row's P_id as
		// other_m_id.
		top.findViewById(R.id.item_rk_iv_one).performClick();
		Activity other = host.until(OtherQAActivity.class, 3000);
		assertEquals(first.getString("P_id"), other.getIntent().getStringExtra("other_m_id"));
		other.finish(); // back to the ranking
		host.run(100);
		// Switching to the second radio button is expected to fill a second fragment_lv_rank list,
		// which header finds at index 1 and compares with the server's type 0 board.
		click(rank, R.id.rank_rbo_two);
		assertEquals(first("0").getString("P_alias"), ((TextView) header(rank, 1).findViewById(R.id.item_rk_tv_one)).getText().toString());
		host.end(); // the closed lists' pull headers leave no reset receiver behind
		// Every receiver still registered after end is checked, and the failure message names the
		// context that kept a receiver for the reset action.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.getContext().toString(), w.getIntentFilter().hasAction("cn.abel.action.broadcast"));
	}

	/** The server's first row of this week's ranking (type 1 adopted answers, 0 all answers). */
	private static JSONObject first(String type) throws Exception {
		// The result field holds the array as a JSON string, so it is parsed a second time;
		// getJSONObject(0) throws if the week has no rows.
		return new JSONArray(call(false, "/Iteration/Rank/GetWeekRank", "type", type).getString("result")).getJSONObject(0);
	}

	/** The top-3 header of the ranking tab's list (0 采纳之星, 1 乐帮达人) once the server's rows are in. */
	private View header(Activity a, int tab) throws Exception {
		// Polls at most 50 times with 100 ms of host time each, about 5 s, rescanning the window
		// every pass because the list for tab may not exist or be filled yet.
		for (int t = 0; t < 50; t++) {
			List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
			lists(a.getWindow().getDecorView(), lists);
			Adapter ad = lists.size() > tab ? lists.get(tab).getAdapter() : null;
			for (int p = 0; ad != null && p < ad.getCount(); p++) {
				// Each position is built from the adapter with no convert view, and the first row
				// whose layout has item_rk_tv_one is taken as the top-3 header.
				View v = ad.getView(p, null, lists.get(tab));
				if (v.findViewById(R.id.item_rk_tv_one) != null) return v;
			}
			host.run(100);
		}
		throw new AssertionError("no ranking rows in " + AppHost.texts(a));
	}

	private static void lists(View v, List<AdapterView<?>> out) {
		// The walk is depth-first from the decor view, so list indexes follow tree order; the cast
		// assumes only AdapterViews carry this id.
		if (v.getId() == R.id.fragment_lv_rank) out.add((AdapterView<?>) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void exchangeAsksForPhoneThenDeductsBeansAndListsTheGoods() throws Exception {
		String asker = account("eq" + tag, "secret1"), me = account("ex" + tag, "secret1");
		adoptedAnswer(asker, me, "100"); // 100 at register + 2 for the day's first answer + the offer of 100
		login(me);
		current(me, "ex" + tag);
		click(find(), R.id.ll_mall);
		Activity mall = host.until(MallMain.class, 3000);
		// Waits until the mall shows the balance from the comment above, so the exchange below
		// runs with enough beans.
		waitFor(mall, R.id.tv_md, "202", 3000);
		AdapterView<?> list = mall.findViewById(R.id.mall_list);
		Activity detail = openGoods(mall, list);
		// With no phone bound, the first exchange attempt is expected to show BindPhoneTip, whose
		// confirm button leads to BindPhoneActivity.
		click(detail, R.id.getpize);
		host.until(BindPhoneTip.class, 3000).findViewById(R.id.yes_quit_btn).performClick();
		Activity bind = host.until(BindPhoneActivity.class, 3000);
		// The number is 137 plus nanoTime mod 10^8 padded to eight digits, for example 42 becoming
		// 13700000042, so separate runs are unlikely to reuse a number.
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		set(bind, R.id.et_phone_num, phone);
		// The server's SMS count is recorded before requesting a code, then polled for up to about
		// 5 s. The newest message's second field, stripped of non-digits, is typed as the code.
		int sent = QuickWorkServer.SMS.size();
		click(bind, R.id.bt_get_checknum);
		for (int t = 0; t < 50 && QuickWorkServer.SMS.size() == sent; t++) host.run(100);
		set(bind, R.id.et_getcheck_num, QuickWorkServer.SMS.get(QuickWorkServer.SMS.size() - 1)[1].replaceAll("\\D", ""));
		click(bind, R.id.btn_commit);
		host.run(1500);
		// A successful bind is expected to finish the bind screen within the 1.5 s run.
		assertTrue(bind.isFinishing());
		// The goods page is reopened from the mall list, and the second tap on getpize now goes
		// through to ExchangeShareActivity.
		detail = openGoods(mall, list);
		click(detail, R.id.getpize);
		host.until(ExchangeShareActivity.class, 3000);
		assertEquals("本期已兑，在家坐等奖品吧^_^", text(detail, R.id.getpize));
		host.run(1500);
		// The stored current user must show the server's balance after the deduction: 202 minus
		// the notebook's 200 leaves 2.
		assertEquals("2", UserConfigManager.getInstance(detail).queryByisCurrent().getP_bean());
		click(mall, R.id.right);
		Activity mine = host.until(MyGoods.class, 3000);
		host.run(1500);
		assertTrue(AppHost.texts(mine), AppHost.texts(mine).contains("精美笔记本"));
	}

	@Test
	public void exchangeWithTooFewBeansIsRefused() throws Exception {
		// A fresh account is never given extra beans, so the server must refuse the exchange.
		String me = account("fb" + tag, "secret1"); // 100 beans, the notebook needs 200
		current(me, "fb" + tag);
		click(find(), R.id.ll_mall);
		Activity mall = host.until(MallMain.class, 3000);
		Activity detail = openGoods(mall, (AdapterView<?>) mall.findViewById(R.id.mall_list));
		TextView btn = detail.findViewById(R.id.getpize);
		if (btn.isEnabled()) btn.performClick(); // shut at once when the app knows the beans, else by the server's -3
		host.run(1500);
		assertEquals("魔豆不够，赚足腰包再来！", btn.getText().toString());
		assertFalse(btn.isEnabled());
		assertFalse(host.current instanceof ExchangeShareActivity);
		// The server balance is unchanged, proving no beans were taken.
		assertEquals("100", call(false, "/Iteration/User/GetUserInfo", "uid", me).getJSONObject("result").getString("P_bean"));
	}

	@Test
	public void signInOnceADay() throws Exception {
		// Each test uses its own new account, so the first sign-in of the day is always this
		// account's first.
		String me = account("si" + tag, "secret1");
		current(me, "si" + tag);
		Activity main = find();
		click(main, R.id.rl_sign_everyday);
		Activity sign = host.until(SignInActivity.class, 3000);
		host.run(1000);
		sign.findViewById(R.id.et_notepad).requestFocus();
		set(sign, R.id.et_notepad, "今天也要加油");
		click(sign, R.id.tv_sign_commit);
		host.run(2500);
		// ShadowToast keeps only the latest toast, so this checks the server's reply to this
		// sign-in.
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// After a successful sign-in the screen is expected to show a count of 1, hide the note
		// box and list the note that was sent.
		assertEquals("1", text(sign, R.id.tv_hassign));
		assertEquals(View.GONE, sign.findViewById(R.id.ll_sign_container).getVisibility());
		assertTrue(AppHost.texts(sign).contains("今天也要加油"));
		// Clicking on main starts a second SignInActivity above the first; its box must be hidden
		// because the server already records today's sign-in.
		click(main, R.id.rl_sign_everyday);
		Activity again = host.until(SignInActivity.class, 3000);
		assertEquals(View.GONE, again.findViewById(R.id.ll_sign_container).getVisibility());
		// the box is hidden; a note sent anyway (as from a second device) is refused by the server
		again.findViewById(R.id.et_notepad).requestFocus();
		set(again, R.id.et_notepad, "再签一次");
		click(again, R.id.tv_sign_commit);
		host.run(2000);
		// The refusal toast comes from the server because the app's hidden box does not block the
		// commit click.
		assertEquals("已经签到过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completedQuestionShareReportsAndOpensTheQuestion() throws Exception {
		// account leaves the session as me's, so the question posted next is asked by me.
		String me = account("sh" + tag, "secret1");
		String qId = post("/Iteration/Qeustion/AddQuestion", "body", "1+1=?", "sub", "2", "offer", "0", "pattern", "1",
				"source", "android").getJSONObject("result").getString("quesId");
		current(me, "sh" + tag);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuesShareActivity.class); // as QuizFragment sends it
		i.putExtra("qId", qId).putExtra("ques_mode", 1).putExtra("is_fromques", true).putExtra("sub", "2");
		Activity share = host.start(QuesShareActivity.class, i);
		AdapterView<?> grid = share.findViewById(R.id.gv_ques_share_group);
		// The grid item is clicked with a freshly built view at position 2, the WeChat entry.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0); // 微信
		Activity detail = host.until(MyQuesDetailActivity.class, 3000);
		// Choosing a share target is expected to finish the share screen and open the question
		// detail with the same qId.
		assertTrue(share.isFinishing());
		assertEquals(qId, detail.getIntent().getStringExtra("qId"));
		host.run(2000);
		assertTrue(AppHost.texts(detail), AppHost.texts(detail).contains("微信好友"));
	}

	// ---------------------------------------------------------------- helpers

	/** MainActivity on tab 2 (发现). */
	private Activity find() throws Exception {
		// FRAG_WHICH 2 opens MainActivity straight on the discover tab, and the 1 s run lets the
		// tab load before the caller clicks.
		Activity main = host.start(MainActivity.class, new Intent().putExtra("FRAG_WHICH", 2));
		host.run(1000);
		return main;
	}

	/** Opens the notebook (精美笔记本) from the mall's first tab once it has loaded. */
	private Activity openGoods(Activity mall, AdapterView<?> list) throws Exception {
		// Retries up to 50 times, 100 ms apart, because the mall list fills only once the server's
		// goods arrive.
		for (int t = 0; t < 50; t++) {
			Adapter a = list.getAdapter();
			for (int p = 0; p < a.getCount(); p++) {
				View row = a.getView(p, null, list);
				TextView title = row.findViewById(R.id.tv_title);
				if (title != null && title.getText().toString().contains("精美笔记本")) {
					// The row view handed over is a new one from getView, not the one shown on
					// screen; only its position and id matter to the click.
					list.performItemClick(row, p, a.getItemId(p));
					Activity d = host.until(GoodsDetail.class, 3000);
					// The detail is returned only after it shows the price of 200, so callers act
					// on a loaded page.
					waitFor(d, R.id.tv_md_num, "200", 3000);
					return d;
				}
			}
			host.run(100);
		}
		throw new AssertionError("no goods in " + AppHost.texts(mall));
	}

	private void waitFor(Activity a, int id, String text, long ms) throws Exception {
		// Steps the host in 100 ms slices until the text matches or ms is spent, then asserts, so
		// a timeout fails showing expected and last seen text.
		for (long t = 0; t < ms && !text.equals(text(a, id)); t += 100) host.run(100);
		assertEquals(text, text(a, id));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Returns null for a missing view so that waitFor keeps waiting; the cast assumes the view
		// is a TextView.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** asker asks with the offer, answerer answers, asker adopts; the session ends as asker's. */
	private static void adoptedAnswer(String asker, String answerer, String offer) throws Exception {
		// Each step logs in first because the server acts for the session's user: asker asks,
		// answerer rushes and answers, asker deals.
		login(asker);
		String q = post("/Iteration/Qeustion/AddQuestion", "body", "3x=6, x=?", "sub", "2", "offer", offer, "pattern", "1",
				"source", "android").getJSONObject("result").getString("quesId");
		login(answerer);
		// The rush must come before the answer, and every post also asserts status 1-001.
		post("/Iteration/Answer/RaceAnswer", "qId", q);
		String a = post("/Iteration/Answer/AnswerQues", "qId", q, "body", "x=2").getJSONObject("result").getString("answerId");
		login(asker);
		post("/Iteration/Answer/DealAnswer", "aId", a, "type", "1", "score", "5");
	}

}
