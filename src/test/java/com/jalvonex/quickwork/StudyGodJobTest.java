/*
 * Robolectric tests of the study-god challenge, run against the server's real-time rounds. Rival
 * accounts join a round and each asks a question. The tested user joins the same round, draws
 * cards on SelectQuestionActivity, and answers or gives up the questions behind them. The static
 * ASKER map records who asked each question, so a test can log in as the asker to adopt an answer.
 * Accounts share one session through login(), so every post acts as the account logged in last.
 * Methods run in name order, so the test that waits for a round to end comes last.
 */
package com.jalvonex.quickwork;

import static com.jalvonex.quickwork.AppHost.account;
import static com.jalvonex.quickwork.AppHost.login;
import static com.jalvonex.quickwork.AppHost.post;
import static com.jalvonex.quickwork.AppHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.quickwork.bean.UpGreadResultBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.XBInTaskListBean;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.QuitAnswerQiangActivity;
import com.jalvonex.quickwork.ui.studygod.BeforeTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.ChallengeFailedActivity;
import com.jalvonex.quickwork.ui.studygod.ChallengeSucceedActivity;
import com.jalvonex.quickwork.ui.studygod.GuideActivity;
import com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.PromotionResultActivity;
import com.jalvonex.quickwork.ui.studygod.QuitChallengeActivity;
import com.jalvonex.quickwork.ui.studygod.QuitStudyGodActivity;
import com.jalvonex.quickwork.ui.studygod.SelectQuestionActivity;
import com.jalvonex.quickwork.ui.studygod.TimeOverActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The study-god (学霸) challenge from tab 0, against rivals on the replacement server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the rounds are shared: the one that waits for the round's end runs last
public class StudyGodJobTest {
	/** Question id → asker id, for the questions the rivals of these tests asked. */
	private static final Map<String, String> ASKER = new HashMap<String, String>();
	/**
	 * Each test gets its own host, ended in logOut().
	 */
	private final AppHost host = new AppHost();
	/**
	 * Five digits of System.nanoTime(), appended to account names so that runs do not reuse them.
	 */
	private final String tag = Long.toString(System.nanoTime() % 100000);

	@Before
	public void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void logOut() throws Exception {
		host.end();
		AppHost.clearAccounts();
	}

	@Test
	public void enterFromTabGiveUpCardThenChallenge() throws Exception {
		// At least one rival must be in the round for the search to find someone.
		rivals(1);
		user("me" + tag);
		Activity main = host.start(MainActivity.class, new Intent().putExtra("login", true));
		host.run(1500);
		// The entry from tab 0 of MainActivity.
		main.findViewById(R.id.xueba_layout).performClick();
		Activity guide = host.until(GuideActivity.class, 5000);
		TextView manifesto = (TextView) guide.findViewById(R.id.guide_2_up_ev);
		// An empty manifesto must be refused when search_rival is clicked.
		manifesto.setText("");
		guide.findViewById(R.id.search_rival).performClick();
		assertEquals("你还没有填写宣言哦！", ShadowToast.getTextOfLatestToast());
		// This toast comes from the text change alone, with no click in between.
		manifesto.setText("一二三四五六七八九十一二三四五");
		assertEquals("宣言不能超过15个字哦", ShadowToast.getTextOfLatestToast());
		manifesto.setText("天天向上");
		// Real and looper time pass between the first click on search_rival and the second one
		// below.
		Thread.sleep(500);
		host.run(600); // FastClickUtils
		guide.findViewById(R.id.search_rival).performClick();
		// Up to 60 s, because rivals appear one by one before the list screen opens.
		Activity before = host.until(BeforeTaskXBListActivity.class, 60000); // rivals appear one by one
		before.findViewById(R.id.beginChallenge).performClick();
		SelectQuestionActivity select = (SelectQuestionActivity) host.until(SelectQuestionActivity.class, 5000);
		host.run(1000);
		// With no card drawn yet, back finishes the board without a prompt and returns to
		// InTaskXBListActivity.
		select.findViewById(R.id.header_tv_back).performClick(); // nothing done yet: no give-up prompt
		assertTrue(select.isFinishing());
		host.until(InTaskXBListActivity.class, 3000).findViewById(R.id.beginChallenge).performClick();
		select = (SelectQuestionActivity) host.until(SelectQuestionActivity.class, 5000);
		host.run(1500);
		// The fifth card is given up; the chat's back press shows the QuitAnswerQiangActivity
		// prompt.
		giveUp(select, 4, QuitAnswerQiangActivity.class);
		// Only the given-up card changes its picture; card 0 keeps the default one.
		assertEquals(R.drawable.select_question_giveup, card(select, 4));
		assertEquals(R.drawable.select_question_default, card(select, 0));
		// After a card has been given up, back asks whether to quit the challenge.
		select.findViewById(R.id.header_tv_back).performClick();
		Activity quit = host.until(QuitChallengeActivity.class, 3000);
		quit.findViewById(R.id.no_quit_img).performClick(); // "放弃任务"
		Activity failed = host.until(ChallengeFailedActivity.class, 3000);
		host.run(2000);
		assertTrue(AppHost.texts(failed), AppHost.texts(failed).contains("[挑战失败]"));
	}

	/** Each answered card turns into a smiley once the asker has dealt with the answer; the fifth wins the challenge. */
	@Test
	public void answerFiveCardsToWin() throws Exception {
		// rivals(1) has already asked question 0, which the first card draws.
		String rival = rivals(1).get(0), me = user("five" + tag);
		// Joins the round as the tested user through the same calls the guide screen makes.
		post("/Super/User/UpdateManifesto?manifesto=five");
		post("/Super/Rise/SearchRival");
		Activity list = host.start(InTaskXBListActivity.class, null);
		host.run(1500);
		Adapter rows = ((ListView) list.findViewById(R.id.xbList)).getAdapter();
		List<String> ranked = new ArrayList<String>();
		// Only rows holding XBInTaskListBean are ranked players; other rows are skipped.
		for (int i = 0; i < rows.getCount(); i++) if (rows.getItem(i) instanceof XBInTaskListBean) ranked.add(((XBInTaskListBean) rows.getItem(i)).P_Id);
		assertTrue(ranked.toString(), ranked.contains(me) && ranked.contains(rival));
		list.findViewById(R.id.beginChallenge).performClick();
		SelectQuestionActivity select = (SelectQuestionActivity) host.until(SelectQuestionActivity.class, 5000);
		host.run(1500);
		for (int k = 0; k < 5; k++) {
			// From the second card on, the rival must ask a fresh question before the card is
			// drawn, then the session goes back to the tested user.
			if (k > 0) {
				ask(rival, k);
				login(me);
			}
			ChatActivity chat = flip(select, k);
			// A null asker here means the card drew a question the rivals did not ask.
			String asker = ASKER.get(chat.getIntent().getStringExtra("qId"));
			assertNotNull("the newest open question is drawn: the rival's", asker);
			((TextView) chat.findViewById(R.id.chat_et_content)).setText("答案" + k);
			chat.findViewById(R.id.chat_btn_send).performClick();
			host.run(2500);
			// The answer id is read from the chat's intent after the send.
			String aid = chat.getIntent().getStringExtra("key_an_id");
			// The asker adopts the answer with score 5; the card counts as done only after that.
			login(asker);
			post("/Iteration/Answer/DealAnswer", "aId", aid, "type", "1", "score", "5");
			login(me);
			// The chat reloads after the adoption so that it returns its result on back.
			chat.onRefresh();
			host.run(1500);
			chat.onBackPressed();
			// host.run returns the activity on top when it ends, which after the fifth card is the
			// success screen.
			Activity next = host.run(2000);
			if (k < 4) assertEquals(R.drawable.select_question_finish, card(select, k));
			else assertTrue(next instanceof ChallengeSucceedActivity);
		}
		// Lets the success screen load before its texts are read.
		host.run(2000);
		assertTrue(AppHost.texts(host.current), AppHost.texts(host.current).contains("[成功获得5张笑脸!]"));
	}

	/** Four cards may be given up; giving up a fifth fails the challenge. */
	@Test
	public void giveUpFiveCardsToFail() throws Exception {
		// Five rivals, so each of the five cards can draw a different open question.
		rivals(5); // a question given up stays open, so its asker cannot ask another
		user("lose" + tag);
		post("/Super/User/UpdateManifesto?manifesto=lose");
		post("/Super/Rise/SearchRival");
		host.start(InTaskXBListActivity.class, null);
		host.run(1500);
		host.current.findViewById(R.id.beginChallenge).performClick();
		SelectQuestionActivity select = (SelectQuestionActivity) host.until(SelectQuestionActivity.class, 5000);
		host.run(1500);
		for (int k = 0; k < 5; k++) {
			// The first four give-ups show QuitAnswerQiangActivity; the fifth shows
			// QuitStudyGodActivity, and confirming it ends the challenge.
			giveUp(select, k, k < 4 ? QuitAnswerQiangActivity.class : QuitStudyGodActivity.class);
			if (k < 4) assertEquals(R.drawable.select_question_giveup, card(select, k));
		}
		assertTrue(host.until(ChallengeFailedActivity.class, 3000) != null);
	}

	/** When the round's countdown ends on the rank list, the time-over notice leads to the promotion result. */
	@Test
	public void roundEndShowsPromotionResult() throws Exception {
		rivals(1);
		user("end" + tag);
		post("/Super/User/UpdateManifesto?manifesto=end");
		post("/Super/Rise/SearchRival");
		// Seconds left in the current round, read as the joined user.
		long left = Long.parseLong(post("/Super/Rise/GetRiseInfo").getJSONObject("result").getString("P_leftTime"));
		assertTrue("a round lasts quickwork.rise.seconds=90", left <= 100);
		// The shadowed ActivityManager reports InTaskXBListActivity as the top task's activity
		// while the round ends.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), InTaskXBListActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		host.start(InTaskXBListActivity.class, null);
		host.run(1000);
		// Real time must pass, because the round is timed by the server's clock, not the looper's.
		Thread.sleep(1000 * left + 1500); // the server's clock is real time
		// Waits the round's remaining time plus 2 s for the notice.
		Activity over = host.until(TimeOverActivity.class, 1000 * left + 2000);
		host.run(1500);
		over.findViewById(R.id.upGradeResult).performClick();
		Activity result = host.until(PromotionResultActivity.class, 3000);
		assertTrue(result.getIntent().getBooleanExtra("isTimeOut", false));
		// The joined user answered nothing in the round, so the result's P_rankRes is "0".
		assertEquals("0", ((UpGreadResultBean) result.getIntent().getSerializableExtra("GreadResultBean")).P_rankRes); // no brains
	}

	private ChatActivity flip(SelectQuestionActivity select, int pos) throws Exception {
		GridView g = (GridView) select.findViewById(R.id.gridVeiw);
		// The grid child at pos must already be laid out; the click opens the drawn question's
		// chat.
		g.performItemClick(g.getChildAt(pos), pos, pos);
		ChatActivity chat = (ChatActivity) host.until(ChatActivity.class, 6000);
		host.run(1500);
		return chat;
	}

	/** Leaves the drawn question unanswered: the chat's give-up prompt, confirmed, and the chat's result back to the board. */
	private void giveUp(SelectQuestionActivity select, int pos, Class<? extends Activity> promptCls) throws Exception {
		// Backing out of the chat before sending opens the give-up prompt of type promptCls.
		flip(select, pos).onBackPressed();
		host.until(promptCls, 3000).findViewById(R.id.no_quit_btn).performClick();
		// 3.5 s lets the give-up request and the board's update finish before the card is read.
		host.run(3500);
	}

	private static int card(Activity select, int pos) {
		GridView g = (GridView) select.findViewById(R.id.gridVeiw);
		// The id of the drawable resource that the card's image was created from, to compare with
		// R.drawable values.
		return shadowOf(((ImageView) g.getChildAt(pos).findViewById(R.id.iv_img)).getDrawable()).getCreatedFromResId();
	}

	/** Rivals that opened 学霸 and joined a round, each with an open question. */
	private List<String> rivals(int n) throws Exception {
		// Each rival is created and logged in, sets a manifesto, joins the round and asks one
		// question; the last rival stays logged in when this returns.
		List<String> ids = new ArrayList<String>();
		for (int k = 0; k < n; k++) {
			ids.add(account("rv" + k + tag, "secret1"));
			post("/Super/User/UpdateManifesto?manifesto=go" + k);
			post("/Super/Rise/SearchRival");
			ask(ids.get(k), k);
		}
		return ids;
	}

	/** The rival (logged in on the shared session) asks a question. */
	private static void ask(String rival, int k) throws Exception {
		// Logs in as the rival first, because the question is posted as the current session.
		login(rival);
		// Each question is "1+k=?", and its returned quesId is stored against the rival for the
		// answer tests.
		ASKER.put(post("/Iteration/Qeustion/AddQuestion", "pattern", "1", "sub", "2", "offer", "0", "body", "1+" + k + "=?")
				.getJSONObject("result").getString("quesId"), rival);
	}

}
