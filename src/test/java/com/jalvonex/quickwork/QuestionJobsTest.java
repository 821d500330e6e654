/*
 * Drives asking, rushing to answer, chatting and evaluating through the app's activities against
 * the local server. user creates an account and returns its id, which keys drafts; ask and answer
 * post for the server's current user, and relogin switches both the server login and the app's
 * current user before the asker's screens open. The quiz form lives in a fragment of MainActivity
 * read by reflection, and pick opens a picker from it and returns to it. beans reads the current
 * user's balance from the server, so rewards are checked as differences. After each test the host
 * is ended and accounts cleared.
 */
package com.jalvonex.quickwork;

import static com.jalvonex.quickwork.AppHost.answer;
import static com.jalvonex.quickwork.AppHost.ask;
import static com.jalvonex.quickwork.AppHost.login;
import static com.jalvonex.quickwork.AppHost.post;
import static com.jalvonex.quickwork.AppHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.DraftInfoManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.CommentsShareActivity;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.EvaluateActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.QuizClassifyActivity;
import com.jalvonex.quickwork.ui.question.QuitEvaluateActivity;
import com.jalvonex.quickwork.ui.question.QuizRewardActivity;
import com.jalvonex.quickwork.ui.question.RushAnswerActivity;

import java.io.File;
import java.io.FileOutputStream;

import com.jalvonex.quickwork.bean.QuestionBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Ask, rush and answer in the chat, evaluate; through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {
	/**
	 * One host per test; it tracks the activity in front and is ended in the teardown.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Up to six digits from nanoTime appended to nicknames, so accounts made by different tests
	 * are unlikely to clash.
	 */
	private final String tag = Long.toString(System.nanoTime() % 1000000);

	@Before
	public void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void clearAccounts() throws Exception {
		host.end();
		AppHost.clearAccounts();
	}

	@Test
	public void askFromTheQuizTab() throws Exception {
		String me = user("ask" + tag);
		MainActivity main = main();
		View quiz = quiz(main);
		quiz.findViewById(R.id.header_btn_ok).performClick();
		// Validation order: the subject toast comes before the content toast.
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		pick(quiz, R.id.quiz_ll_classify, QuizClassifyActivity.class, R.id.classify_ll_math);
		pick(quiz, R.id.quiz_ll_reward, QuizRewardActivity.class, R.id.reward_btn_five);
		quiz.findViewById(R.id.header_btn_ok).performClick();
		assertEquals("请输入问题内容或拍照", ShadowToast.getTextOfLatestToast());
		((TextView) quiz.findViewById(R.id.quiz_et_content)).setText("3x+1=7, x=?");
		quiz.findViewById(R.id.header_btn_ok).performClick();
		// Sending opens a screen whose intent carries qId; the form is then emptied and the user's
		// draft deleted.
		Activity detail = host.run(3000);
		assertTrue(detail.getClass().getSimpleName(), detail.getIntent().hasExtra("qId"));
		assertEquals("", ((TextView) quiz.findViewById(R.id.quiz_et_content)).getText().toString());
		assertNull(DraftInfoManager.getInstance(detail).query(me, "1"));
		main.findViewById(R.id.mine).performClick(); // tab 4 refetches the profile
		host.run(2000);
		// The profile tab shows the server balance after the ask.
		assertEquals("" + beans(), ((TextView) main.findViewById(R.id.tv_mybeans)).getText().toString());
	}

	/** A draft is kept when the user leaves or the send fails (offline), restored on return, and dropped after a send. */
	@Test
	public void draftKeptAndRestored() throws Exception {
		String me = user("dr" + tag);
		MainActivity main = main();
		View quiz = quiz(main);
		pick(quiz, R.id.quiz_ll_classify, QuizClassifyActivity.class, R.id.classify_ll_physics);
		pick(quiz, R.id.quiz_ll_reward, QuizRewardActivity.class, R.id.reward_btn_five);
		((TextView) quiz.findViewById(R.id.quiz_et_content)).setText("why is the sky blue");
		// Finishing MainActivity saves the form as the draft keyed by the user and "1".
		main.finish();
		host.run(100);
		assertEquals("why is the sky blue", DraftInfoManager.getInstance(main).query(me, "1").getContent());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline from here on, so the form is restored from the draft and the count from the
		// cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		main = main();
		quiz = quiz(main);
		assertEquals("why is the sky blue", ((TextView) quiz.findViewById(R.id.quiz_et_content)).getText().toString());
		assertEquals("物理", ((TextView) quiz.findViewById(R.id.quiz_tv_classify)).getText().toString());
		assertEquals("5", ((TextView) quiz.findViewById(R.id.quiz_tv_reward)).getText().toString());
		assertEquals("0万", ((TextView) quiz.findViewById(R.id.tv_how_many)).getText().toString()); // the cached user count
		// The draft is deleted first, so finding it again below proves the failed send wrote it
		// back.
		DraftInfoManager.getInstance(main).delete(me, "1");
		quiz.findViewById(R.id.header_btn_ok).performClick(); // offline: the send fails
		assertEquals("why is the sky blue", DraftInfoManager.getInstance(main).query(me, "1").getContent());
	}

	/** A photo picked from the gallery is shown on the form and kept in the draft for the next start, then asked with the question. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoShownKeptInDraftAndAsked() throws Exception {
		ShadowBuild.setModel("HUAWEI HN3-U01"); // no uninstall hook: its library is loaded in the other tests' sandbox
		user("ph" + tag);
		MainActivity main = main();
		View quiz = quiz(main);
		quiz.findViewById(R.id.quiz_ll_camera).performClick(); // the first tap opens the picture chooser
		Activity select = host.until(SelectPicActivity.class, 3000);
		select.findViewById(R.id.btn_pick_photo).performClick();
		// A 60×40 PNG in the cache directory is delivered as the gallery's result; its width of 60
		// is checked on the form, after a restart, and on the detail screen.
		File photo = new File(select.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(select).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo))); // the gallery's answer
		host.run(1000);
		assertEquals(60, width(quiz, R.id.quiz_iv_camera));
		main.finish();
		host.run(100);
		quiz = quiz(main());
		assertEquals(60, width(quiz, R.id.quiz_iv_camera));
		pick(quiz, R.id.quiz_ll_classify, QuizClassifyActivity.class, R.id.classify_ll_math);
		pick(quiz, R.id.quiz_ll_reward, QuizRewardActivity.class, R.id.reward_btn_five);
		quiz.findViewById(R.id.header_btn_ok).performClick();
		String qid = host.run(3000).getIntent().getStringExtra("qId"); // the share offer, then the question
		host.start(MyQuesDetailActivity.class, new Intent().putExtra("qId", qid));
		assertEquals(60, width(host.run(2000).getWindow().getDecorView(), R.id.detail_iv_pic));
	}

	@Test
	public void rushAnswerAndEvaluate() throws Exception {
		String asker = user("qa" + tag);
		// The third argument is the offer: 10 beans, of which 20 % come back on adoption.
		String qid = ask("what is 2+3", 1, 10);
		// The asker's balance, read before switching to the answering user.
		int before = beans();
		user("ra" + tag);
		Activity rush = host.start(RushAnswerActivity.class, null);
		host.run(2000);
		ListView list = (ListView) rush.findViewById(R.id.xListView);
		// Index 0 is skipped; if no item matches, row 1 is clicked.
		int row = 1; // questions of other tests may stand before this one
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Object q = list.getAdapter().getItem(i);
			if (q instanceof QuestionBean && qid.equals(((QuestionBean) q).get_id())) row = i;
		}
		list.performItemClick(null, row, 0);
		Activity other = host.until(OtherQuesDetailActivity.class, 3000);
		host.run(1500);
		other.findViewById(R.id.rush_answer).performClick();
		Activity chat = host.until(ChatActivity.class, 3000);
		host.run(1500);
		chat.findViewById(R.id.detail_iv_picker).performClick(); // the first tap opens the picture chooser
		// The picker is closed at once, leaving the chat for a text answer.
		host.until(SelectPicActivity.class, 3000).finish();
		((TextView) chat.findViewById(R.id.chat_et_content)).setText("five");
		chat.findViewById(R.id.chat_btn_send).performClick();
		host.run(2000);
		// Switches to the asker before opening the asker's detail screen.
		relogin(asker);
		Activity mine = host.start(MyQuesDetailActivity.class, new Intent().putExtra("qId", qid));
		host.run(2000);
		assertTrue(AppHost.texts(mine), AppHost.texts(mine).contains("five"));
		// the asker sees the answer, opens its turn and evaluates it
		ListView rows = (ListView) mine.findViewById(R.id.detail_lv_comment);
		// Position 2 is the first answer row on this screen.
		rows.performItemClick(null, 2, 0);
		Activity turn = host.until(ChatActivity.class, 3000);
		host.run(2000);
		assertTrue(AppHost.texts(turn), AppHost.texts(turn).contains("five"));
		turn.findViewById(R.id.header_btn_ok).performClick();
		Activity ev = host.until(EvaluateActivity.class, 3000);
		ev.findViewById(R.id.satisfaction_imv).performClick();
		ev.findViewById(R.id.header_btn_ok).performClick();
		host.until(CommentsShareActivity.class, 3000).findViewById(R.id.back_home).performClick(); // the share offer of a satisfied evaluation
		assertSame(turn, host.run(1000)); // back in the chat that opened the evaluation
		assertEquals("采纳答案返了2魔豆，亲，偷乐去吧", ShadowToast.getTextOfLatestToast()); // 20 % of the 10 offered
		assertEquals(before + 2, beans());
	}

	/** Supplements (P_type 1) are not answer rows: the first row opens the first answer, not the supplement; the footer opens nothing. */
	@Test
	public void answerRowOpensItsAnswer() throws Exception {
		String asker = user("sa" + tag);
		String qid = ask("name a prime", 1, 5);
		// A supplement by the asker, which adds a row to the list that is not an answer.
		post("/Iteration/Qeustion/ReplenishQues", "qId", qid, "body", "an even one", "source", "android", "pic", "");
		user("sb" + tag);
		String aid = answer(qid, "two", 1);
		relogin(asker);
		Activity mine = host.start(MyQuesDetailActivity.class, new Intent().putExtra("qId", qid));
		host.run(2000);
		ListView rows = (ListView) mine.findViewById(R.id.detail_lv_comment);
		rows.performItemClick(null, rows.getCount() - 2, 0); // the footer below the answers opens nothing
		rows.performItemClick(null, 2, 0);
		Intent chat = host.until(ChatActivity.class, 3000).getIntent();
		// The opened chat belongs to the answer that answer returned.
		assertEquals(aid, chat.getStringExtra("key_an_id"));
	}

	/** Leaving an own discussion with an answer not yet evaluated asks for the evaluation, which adopts that answer and returns 20 % of the beans. */
	@Test
	public void leavingDiscussionEvaluatesPendingAnswer() throws Exception {
		String asker = user("da" + tag);
		String qid = ask("discuss 7*8", 3, 15);
		// Offer 15 here, so adoption returns 20 %, i.e. 3 beans.
		int before = beans();
		user("db" + tag);
		answer(qid, "56", 3);
		relogin(asker);
		Activity mine = host.start(DiscussQuesDetailActivity.class, new Intent().putExtra("qId", qid));
		host.run(2000);
		// Leaving with an unevaluated answer opens QuitEvaluateActivity; yes goes on to the
		// evaluation.
		mine.onBackPressed();
		host.until(QuitEvaluateActivity.class, 3000).findViewById(R.id.yes_quit_btn).performClick();
		Activity ev = host.until(EvaluateActivity.class, 3000);
		ev.findViewById(R.id.satisfaction_imv).performClick();
		ev.findViewById(R.id.header_btn_ok).performClick();
		host.run(2000);
		assertEquals("采纳答案返了3魔豆，亲，偷乐去吧", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 3, beans());
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity main() {
		// FRAG_WHICH 1 opens MainActivity on the quiz tab.
		return (MainActivity) host.start(MainActivity.class, new Intent().putExtra("FRAG_WHICH", 1));
	}

	private static View quiz(MainActivity main) throws Exception {
		// quizFragment is private, so it is read by reflection; getView is null until the fragment
		// has made its view.
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("quizFragment");
		f.setAccessible(true);
		return ((Fragment) f.get(main)).getView();
	}

	/** Opens a picker from the quiz form and taps its choice; the picker's result goes back to the form. */
	private void pick(View quiz, int open, Class<? extends Activity> picker, int choice) throws Exception {
		quiz.findViewById(open).performClick();
		Activity p = host.until(picker, 3000);
		host.run(1000);
		p.findViewById(choice).performClick();
		// After the choice, within 100 ms the picker is gone and MainActivity is in front again.
		assertTrue(host.run(100) instanceof MainActivity);
	}

	private static int width(View v, int id) {
		// The cast fails unless the image view holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	private static void relogin(String id) throws Exception {
		login(id);
		// Server login, then the local store marks id as current, then MainApplication takes that
		// user, so new screens act for it.
		UserConfigManager dao = UserConfigManager.getInstance(RuntimeEnvironment.getApplication());
		dao.alterCurrentUser(id);
		MainApplication.getInstance().setUser(dao.queryByisCurrent());
	}

	private static int beans() throws Exception {
		// The balance arrives as a string in "result" and is parsed as an int.
		return Integer.parseInt(post("/User/GetUserBean").getString("result"));
	}

}
