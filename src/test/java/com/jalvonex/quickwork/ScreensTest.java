/*
 * Parameterized Robolectric test with one case per row of SCREENS: each case opens one activity,
 * or one fragment inside a bare FragmentActivity, as a stored, current user. Extras from the row
 * are put on the activity's intent; a fragment gets none. After the main looper has idled, every
 * @ViewInject field declared in the class or its app superclasses must be non-null. Crashes on
 * background threads are collected by a default handler and fail the case. The @After method
 * destroys the screen and deletes the account, because the database helper outlives the test.
 */
package com.jalvonex.quickwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.jalvonex.quickwork.bean.AdvertiseBean;
import com.jalvonex.quickwork.bean.SearchRivalBean;
import com.jalvonex.quickwork.bean.UpGreadResultBean;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Opens every screen with a logged-in user: its layout inflates and each @ViewInject field of its own layout is bound. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ScreensTest.NullTextToast.class)
public class ScreensTest {
	/** Android's Toast shows null text as empty (TextView.setText(null)); Robolectric's ShadowToast throws on it. */
	@Implements(Toast.class)
	public static class NullTextToast extends ShadowToast {
		/**
		 * Only makeText with CharSequence text is replaced; a null is turned into "" before
		 * ShadowToast sees it.
		 */
		@Implementation
		protected static Toast makeText(Context c, CharSequence text, int duration) {
			return ShadowToast.makeText(c, text == null ? "" : text, duration);
		}
	}

	/**
	 * ME is also the id of the account logIn() stores, so screens given ME as their user id see
	 * the current user; Q and HIM are ids no stored data holds.
	 */
	private static final String Q = "q1", ME = "1001", HIM = "2002";
	/** Class (after com.jalvonex.quickwork.), then the extras (name, value) that its onCreate reads, as the app's callers give them. */
	private static final Object[][] SCREENS = {
			// ui.MainActivity: its native QuickWorkAvoidUninstall.init (hello-jni) is a no-op under Robolectric, so it runs.
			{"ui.MainActivity", "login", true},
			{"GuideViewActivity"}, {"WelcomeActivity"}, {"ui.CheckCloseAcountActivity"}, {"ui.CheckReportActivity"},
			{"ui.CommentsShareActivity", "q_time", "2014-05-01 14:05:30", "a_time", "2014-05-01 14:09:10",
					"d_time", "3分40秒", "q_sub", "数学", "qId", Q},
			{"ui.CompleteInfoActivity"}, {"ui.FindPwdActivity1"},
			{"ui.FindPwdActivity2", "userId", ME, "phonenum", "13800000000", "mes", "1234"},
			{"ui.FindPwdActivity3", "userId", ME, "mes", "1234"},
			{"ui.ImageDetailActivity", "IMAGE_URL", "http://img.example/a.jpg"}, {"ui.LoginActivity"},
			{"ui.PreviewPhotoActivity"}, {"ui.RegistActivity"}, {"ui.SelectPicActivity"},
			{"ui.VersionUpdateActivity", "bean", bean(new VersonBean(), "P_ver", "2.0", "P_dsc", "新版本", "P_url",
					"http://dl.example/qw.apk", "P_store", "")},
			{"ui.discover.BindPhoneTip"}, {"ui.discover.CalendarActivity"},
			{"ui.discover.ExchangeShareActivity", "share_good_id", "g1", "share_img_url", "http://shop.example/g1.jpg"},
			{"ui.discover.GoodsDetail", "GID", "g1", "level", "1", "isInday", true}, {"ui.discover.MallMain"},
			{"ui.discover.MyGoods"}, {"ui.discover.RankingActivity"}, {"ui.discover.SharetoFriendActivity"},
			{"ui.discover.ShopShareActivity", "share_good_id", "g1", "share_img_url", "http://shop.example/g1.jpg"},
			{"ui.discover.SignInActivity"},
			{"ui.msg.MsgConfigActivity"}, {"ui.msg.MsgListActivity", "type", 1, "title", "消息"},
			{"ui.msg.MsgReportListActivity", "title", "举报"}, {"ui.msg.MsgSystemListActivity", "type", 2, "title", "系统"},
			{"ui.msg.MsgTempActivity"}, {"ui.msg.MsgUrlActivity", "titile", "通知", "url", "http://homework.example/n"},
			{"ui.msg.MsgXuebaActivity", "title", "学霸"},
			{"ui.question.AdvertisementActivity", "adbean", bean(new AdvertiseBean(), "P_title", "活动", "P_url",
					"http://homework.example/ad", "P_shareText", "分享")},
			{"ui.question.ChatActivity", "qId", Q, "key_user_a_id", ME, "key_user_q_id", HIM, "key_an_id", "", "answer_mode", 1},
			{"ui.question.ClosedQuesDetailActivity", "qId", Q}, {"ui.question.ClosedQuestion"},
			{"ui.question.CompleteQuestionActivity", "qid", Q, "userID", ME, "sub", "数学", "answerUserId", HIM},
			{"ui.question.DiscussQuesDetailActivity", "qId", Q, "key_m_id", HIM},
			{"ui.question.EvaluateActivity", "aid", "a1", "qid", Q, "name", "答者", "tw_userId", ME, "answer_userId", HIM,
					"moBeanCount", "5"},
			{"ui.question.HisChatActivity", "qId", Q, "key_an_id", "a1"},
			{"ui.question.HisMyQuesDetailActivity", "qId", Q, "key_m_id", ME},
			{"ui.question.HisOtherQuesDetailActivity", "qId", Q, "key_m_id", HIM},
			{"ui.question.MyQuesDetailActivity", "qId", Q},
			{"ui.question.OtherAnswerQuestionActivity", "qId", Q, "name", "问者", "key_user_q_id", HIM},
			{"ui.question.OtherQuesDetailActivity", "qId", Q, "key_m_id", HIM},
			{"ui.question.QuesShareActivity", "qId", Q, "sub", "数学"}, {"ui.question.QuestionCommitActivity"},
			{"ui.question.QuitAnswerChanllengeActivity"}, {"ui.question.QuitAnswerQiangActivity"},
			{"ui.question.QuitEvaluateActivity", "aid", "a1", "qid", Q, "tw_userId", ME, "answer_userId", HIM, "moBeanCount", 5},
			{"ui.question.QuizActivity"}, {"ui.question.QuizClassifyActivity"},
			{"ui.question.QuizRewardActivity"}, {"ui.question.QuizRewardChatActivity"}, {"ui.question.ReportActivity"},
			{"ui.question.RushAnswerActivity"},
			{"ui.question.SatisfactionEvaluateActivity", "aid", "a1", "qid", Q, "name", "答者", "tw_userId", ME,
					"answer_userId", HIM, "moBeanCount", "5"},
			{"ui.question.SearchActivity"},
			{"ui.settings.AlternicknameActivity", "nickname", "tester", "userId", ME}, {"ui.settings.BindPhoneActivity"},
			{"ui.settings.ChangeGradeActivity"}, {"ui.settings.FeedBackActivity"}, {"ui.settings.GoodatActivity"},
			{"ui.settings.HelpActivity"}, {"ui.settings.SaveFlowActivity"}, {"ui.settings.SettingsActivity"},
			{"ui.settings.UpdatePwdActivity"},
			{"ui.studygod.BeforeTaskXBListActivity", "SearchRivalBean", new ArrayList<>(Arrays.asList(
					bean(new SearchRivalBean(), "P_Id", ME, "P_alias", "tester", "P_level", "2", "P_photo", ""),
					bean(new SearchRivalBean(), "P_Id", HIM, "P_alias", "rival", "P_level", "2", "P_photo", "")))},
			{"ui.studygod.ChallengeFailedActivity"}, {"ui.studygod.ChallengeSucceedActivity"},
			{"ui.studygod.CommentsShareDialogActivity", "timeDifference", "3分40秒", "subject", "数学", "qid", Q},
			{"ui.studygod.GetGiftBagActivity", "whereFrom", 1, "GreadResultBean", result()},
			{"ui.studygod.GuideActivity"}, {"ui.studygod.InTaskXBListActivity"},
			{"ui.studygod.OpenXBFailActivity"}, {"ui.studygod.PromotionResultActivity", "isTimeOut", true, "GreadResultBean", result()},
			{"ui.studygod.QuestionOverActivity"}, {"ui.studygod.QuitChallengeActivity"}, {"ui.studygod.QuitStudyGodActivity"},
			{"ui.studygod.SearchRivalActivity"}, {"ui.studygod.SelectQuestionActivity"},
			{"ui.studygod.StudyGodShareActivity", "P_id", ME, "qId", Q, "sub", "数学"}, {"ui.studygod.TimeOverActivity"},
			{"ui.studygod.XBDiaryActivity", "key_m_id", ME, "isSelf", true},
			{"ui.user.HisMyAnswerActivity"}, {"ui.user.HisMyQuesActivity"}, {"ui.user.HisOtherAnswerActivity", "other_m_id", 2002},
			{"ui.user.MyAttentionActivity"}, {"ui.user.MyFansActivity"}, {"ui.user.MyMobeanActivity"},
			{"ui.user.OtherAttentionFansActivity", "other_m_id", 2002, "fans_or_att", "fans"},
			{"ui.user.OtherQAActivity", "other_m_id", HIM}, {"ui.user.UserAnswerActivity", "key_m_id", ME},
			{"ui.user.UserQuesActivity"}, {"view.SessionTimeOutActivity"},
			// MainActivity's five ViewPager pages
			{"ui.question.AnswerHomeFrag"}, {"ui.question.QuizFragment"}, {"ui.discover.FindFragment"},
			{"ui.msg.MsgFragment"}, {"ui.user.MyCenterFrag"},
	};

	/**
	 * One result bean shared by GetGiftBagActivity and PromotionResultActivity.
	 */
	private static UpGreadResultBean result() {
		return bean(new UpGreadResultBean(), "P_id", ME, "P_level", "3", "P_riseCount", "12", "P_vipDay", "7", "P_rankRes", "1");
	}

	/** Sets the named fields of a bean. */
	private static <T> T bean(T b, Object... kv) {
		// kv holds name and value pairs: even indexes are field names and odd indexes are values,
		// so an odd length throws ArrayIndexOutOfBoundsException.
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// getDeclaredField looks only at the bean's own class, so an inherited field name
				// fails as NoSuchFieldException, wrapped below.
				Field f = b.getClass().getDeclaredField((String) kv[i]);
				f.setAccessible(true);
				// A value of the wrong type throws IllegalArgumentException, which is not a
				// ReflectiveOperationException and so passes through unwrapped.
				f.set(b, kv[i + 1]);
			}
			return b;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {0} names each case after its class path, so a failing screen shows in the report by name.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// Each case gets the class path and the whole row; the constructor keeps the row for the
		// extras.
		List<Object[]> rows = new ArrayList<>();
		for (Object[] r : SCREENS) rows.add(new Object[] {r[0], r});
		return rows;
	}

	/**
	 * A list that is safe to use across threads, because the default handler adds from whatever
	 * thread crashed while the test thread reads it.
	 */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
	private final String name;
	private final Object[] row;
	/** The screen's activity, or the FragmentActivity that holds the fragment. */
	private ActivityController<? extends Activity> controller;

	/**
	 * Called once per row by the runner, with the two values made by screens().
	 */
	public ScreensTest(String name, Object[] row) {
		this.name = name;
		this.row = row;
	}

	/** As LoginActivity does after a good login: the account stored and current, and the application's user. */
	@Before
	public void logIn() {
		// the app's CatchHandler ends the VM on an uncaught exception: keep it for the test instead
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// The account and current-user flag live in the app's database, which logOut() cleans up
		// by deleting ME.
		UserConfigManager dao = UserConfigManager.getInstance(RuntimeEnvironment.getApplication());
		dao.add(ME, "pw123456", "tester", 1, "0", "c1", 1, 0, "", System.currentTimeMillis() + "", "", 0, 0, "");
		dao.alterCurrentUser(ME);
		// The application's user is set from the current row read back, the same object the
		// screens look up.
		MainApplication.getInstance().setUser(dao.queryByisCurrent());
	}

	/** The app's database helpers are singletons that outlive a test: leave no account behind for other tests. The screen ends as
	 *  when the app leaves it, so that its timers (AnswerHomeFrag's ticks) stop and post nothing into later tests. */
	@After
	public void logOut() {
		// controller stays null when the test failed before building a screen, e.g. when
		// Class.forName cannot find the class.
		if (controller != null) controller.pause().stop().destroy();
		UserConfigManager.getInstance(RuntimeEnvironment.getApplication()).delete(ME);
	}

	@Test
	public void opens() throws Exception {
		// The row's class path is relative to the app's package.
		Class<?> cls = Class.forName("com.jalvonex.quickwork." + name);
		Object screen;
		View root;
		if (Fragment.class.isAssignableFrom(cls)) {
			// Fragments have no intent here, so the rows for them list no extras; a bare
			// FragmentActivity gives them a container.
			FragmentActivity host = (FragmentActivity) (controller = Robolectric.buildActivity(FragmentActivity.class).setup()).get();
			Fragment f = (Fragment) cls.newInstance();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
			// Runs the commit at once, so onCreateView has run and getView() is set before the
			// checks.
			host.getSupportFragmentManager().executePendingTransactions();
			screen = f;
			root = f.getView();
		} else {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			// Pairs begin at index 1 because index 0 is the class path.
			for (int i = 1; i < row.length; i += 2) put(intent, (String) row[i], row[i + 1]);
			// setup() drives the activity through create, start and resume, so injection in
			// onCreate has happened.
			Activity a = (controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup()).get();
			screen = a;
			root = a.findViewById(android.R.id.content);
		}
		// Five rounds of 40 ms real sleep and 100 ms of looper time, about 200 ms of real and 500
		// ms of looper time, give the background requests time to fail and post their callbacks.
		for (int i = 0; i < 5; i++) { // let the requests to hosts that are not up fail and their callbacks run
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(name + " has no view", root != null);
		// Fields bound from a second tree (RushAnswerActivity's popup, MyCenterFrag's user_center) are
		// injected in onCreate / onCreateView too, so they are checked like the rest.
		List<String> missing = new ArrayList<>();
		// Walks up the superclasses while they are in the app's package, so fields injected by app
		// base classes are checked too, and stops at the first framework class.
		for (Class<?> c = cls; c.getName().startsWith("com.jalvonex"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				f.setAccessible(true);
				// The note is added only when the id cannot be found under root;
				// getResourceEntryName throws if the id is not a resource at all.
				if (f.get(screen) == null) missing.add(f.getName() + (root.findViewById(vi.value()) == null
						? " (id " + root.getResources().getResourceEntryName(vi.value()) + " not in layout)" : ""));
			}
		}
		// All unbound fields are reported together, before crashes, so one run lists every missing
		// binding.
		assertTrue(name + " unbound: " + missing, missing.isEmpty());
		// Only the first crash is attached as the cause.
		if (!crashes.isEmpty()) throw new AssertionError(name + " crashed in a background thread", crashes.get(0));
	}

	/**
	 * String, Integer and Boolean use their typed putExtra; anything else, such as the bean lists
	 * and beans, is cast to Serializable, which throws ClassCastException for other types.
	 */
	private static void put(Intent i, String k, Object v) {
		if (v instanceof String) i.putExtra(k, (String) v);
		else if (v instanceof Integer) i.putExtra(k, (Integer) v);
		else if (v instanceof Boolean) i.putExtra(k, (Boolean) v);
		else i.putExtra(k, (Serializable) v);
	}
}
