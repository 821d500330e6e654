/*
 * Drives the app's first start, registration, login, auto-login, password recovery and social
 * login in Robolectric against the local QuickWorkServer that AppHost starts. Each test opens a
 * screen through its AppHost, fills and taps views with the text and click helpers, and then
 * advances the main looper with run, until or main until the expected activity appears. The main
 * helper stops at the intent for MainActivity instead of launching it, so the tests read its
 * extras and the current user that UserConfigManager stored. Captchas and text messages the server
 * produced are read straight from QuickWorkServer's static lists.
 */
package com.jalvonex.quickwork;

import static com.jalvonex.quickwork.AppHost.account;
import static com.jalvonex.quickwork.AppHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.CompleteInfoActivity;
import com.jalvonex.quickwork.ui.FindPwdActivity1;
import com.jalvonex.quickwork.ui.FindPwdActivity2;
import com.jalvonex.quickwork.ui.FindPwdActivity3;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.RegistActivity;
import com.jalvonex.quickwork.ui.VersionUpdateActivity;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.SharePreferenceUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quickworkserver.QuickWorkServer;

/** First start, register, log in / auto-login, find password, through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * One host per test instance; it tracks the activity now in front, and the teardown ends it.
	 */
	private final AppHost host = new AppHost();
	/**
	 * nanoTime modulo 1,000,000 gives up to six digits appended to nicknames and ids, e.g. "reg" +
	 * "482913", so accounts made by different tests or runs are unlikely to clash.
	 */
	private final String tag = Long.toString(System.nanoTime() % 1000000);

	/**
	 * Accounts are cleared before each test as well as after it, so a test whose teardown did not
	 * run still leaves the next one a cleared store.
	 */
	@Before
	public void server() throws Exception {
		AppHost.startServer();
		AppHost.clearAccounts();
	}

	@After
	public void clearAccounts() throws Exception {
		host.end();
		AppHost.clearAccounts();
	}

	@Test
	public void firstStartShowsGuideThenLogin() throws Exception {
		host.start(WelcomeActivity.class, null);
		Activity guide = host.until(GuideViewActivity.class, 8000);
		((ViewPager) guide.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(2, false);
		guide.findViewById(R.id.tv_start_joy).performClick();
		host.until(LoginActivity.class, 3000);
		host.start(WelcomeActivity.class, null);
		host.until(LoginActivity.class, 8000); // not first any more, no account: AutoLoginTask → LoginActivity
	}

	/** A newer release is offered on the first start: 以后再说 goes on to the guide. */
	@Test
	public void firstStartUpdateLaterGoesToGuide() throws Exception {
		// With this release property set, the first start shows VersionUpdateActivity before the
		// guide.
		System.setProperty("quickwork.release", "9.9");
		try {
			host.start(WelcomeActivity.class, null);
			click(host.until(VersionUpdateActivity.class, 8000), R.id.no_update_btn);
			host.until(GuideViewActivity.class, 8000);
		} finally {
			// Cleared in finally so a failed wait does not leave the update offer on for later
			// tests in the same JVM.
			System.clearProperty("quickwork.release");
		}
	}

	@Test
	public void registerStoresCurrentUserAndOpensMain() throws Exception {
		// The form is submitted while incomplete several times, and each toast is checked in the
		// order the screen validates: nickname first, then grade, then a password length of 6 to
		// 20.
		click(host.start(LoginActivity.class, null), R.id.login_btn_register);
		Activity reg = host.until(RegistActivity.class, 3000);
		click(reg, R.id.header_btn_ok);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		String nick = "reg" + tag;
		text(reg, R.id.et_nickname, nick);
		text(reg, R.id.et_password, "123");
		click(reg, R.id.header_btn_ok);
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		((GridView) reg.findViewById(R.id.gv_grade_item)).getChildAt(9).performClick(); // 高一
		// Picks the track; the info screen in the social login test shows that the form refuses to
		// submit without it.
		click(reg, R.id.tv_li_ke);
		click(reg, R.id.header_btn_ok);
		assertEquals("请保持您的密码在6-20之间！", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.et_password, "secret1");
		click(reg, R.id.header_btn_ok);
		// Gives registration up to 8000 ms of looper time and returns the unstarted MainActivity
		// intent.
		Intent main = main(8000);
		assertTrue(main.getBooleanExtra("login", false));
		User u = UserConfigManager.getInstance(reg).queryByisCurrent();
		assertEquals(nick, u.getNickname());
		assertEquals("g1", u.getInclass());
		assertEquals("secret1", DES.getInstance(Constant.DES_KEY).authcode(u.getPassword(), "ENCODE", Constant.DES_KEY));
	}

	@Test
	public void loginWrongThenRightThenAutoLogin() throws Exception {
		// account creates a server account and returns the id typed on the login screen and
		// compared with the stored current user below.
		String id = account("lg" + tag, "right12");
		Activity login = host.start(LoginActivity.class, null);
		text(login, R.id.et_mfgnum, id);
		text(login, R.id.et_psw, "wrong12");
		click(login, R.id.login_btn_login);
		// 3000 ms of looper time lets the server's reply arrive, so the latest toast is the login
		// message mapped from error code 3-001.
		run(3000);
		assertEquals(ErrorCode2Msg.getLoginError("3-001"), ShadowToast.getTextOfLatestToast());
		text(login, R.id.et_psw, "right12");
		click(login, R.id.login_btn_login);
		main(8000);
		assertEquals(id, UserConfigManager.getInstance(login).queryByisCurrent().getUserId());
		// Clearing the first-start flag makes WelcomeActivity skip the guide and log in with the
		// stored credentials, so the next MainActivity intent carries login=true.
		new SharePreferenceUtil(login).setisFirst(false);
		host.start(WelcomeActivity.class, null);
		assertTrue(main(8000).getBooleanExtra("login", false));
	}

	@Test
	public void findPasswordBySms() throws Exception {
		// "139" plus nanoTime modulo 10^8, zero-padded to eight digits, makes an 11-digit number,
		// e.g. 12345 gives 13900012345.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		String id = account("fp" + tag, "oldpw12");
		// The phone is bound through the server with the code read back from the SMS list, so
		// FindPwdActivity2 has a phone to mask.
		post("/Account/SendPhoneCodes", "phone", phone);
		post("/Account/BingPhones", "code", sms(phone));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network is removed before the screen opens and the saved NetworkInfo is
		// restored afterwards, so the captcha is fetched only by the tap below.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(host.start(LoginActivity.class, null), R.id.login_tv_forget);
		// Captchas drawn so far; the loop below waits up to 100 rounds of 100 ms for a new one,
		// and the newest is typed in.
		int drawn = QuickWorkServer.CAPTCHAS.size();
		Activity f1 = host.until(FindPwdActivity1.class, 3000); // opened offline: no captcha yet
		shadowOf(cm).setActiveNetworkInfo(online);
		click(f1, R.id.iv_verify_img); // the tap loads it once the network is back
		for (int t = 0; t < 100 && QuickWorkServer.CAPTCHAS.size() == drawn; t++) run(100);
		text(f1, R.id.et_mofang_num, id);
		text(f1, R.id.et_check_num, QuickWorkServer.CAPTCHAS.get(QuickWorkServer.CAPTCHAS.size() - 1));
		click(f1, R.id.bt_next_step);
		Activity f2 = host.until(FindPwdActivity2.class, 5000);
		// The mask keeps the first three digits and everything from index 7: 13900012345 shows as
		// 139****2345.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) f2.findViewById(R.id.tv_bind_phone)).getText().toString());
		// Same wait as for the captcha: up to 10 s of looper time for a new SMS after the tap,
		// whose digits are then typed in.
		int sent = QuickWorkServer.SMS.size();
		click(f2, R.id.bt_get_checknum);
		for (int t = 0; t < 100 && QuickWorkServer.SMS.size() == sent; t++) run(100);
		text(f2, R.id.et_check_num, sms(phone));
		click(f2, R.id.bt_commit);
		Activity f3 = host.until(FindPwdActivity3.class, 5000);
		text(f3, R.id.et_newpsw_num, "newpw12");
		click(f3, R.id.bt_newpsw_commit);
		// After the reset the old password must fail with 3-001 and the new one must reach
		// MainActivity.
		Activity login = host.until(LoginActivity.class, 5000);
		text(login, R.id.et_mfgnum, id);
		text(login, R.id.et_psw, "oldpw12");
		click(login, R.id.login_btn_login);
		run(3000);
		assertEquals(ErrorCode2Msg.getLoginError("3-001"), ShadowToast.getTextOfLatestToast());
		text(login, R.id.et_psw, "newpw12");
		click(login, R.id.login_btn_login);
		main(8000);
	}

	@Test
	public void qqLoginCompletesInfoThenOpensMain() throws Exception {
		click(host.start(LoginActivity.class, null), R.id.iv_qq_login);
		Activity info = host.until(CompleteInfoActivity.class, 8000); // unbound QQ (3-013) → QQ profile → complete info
		String nick = info.getIntent().getStringExtra("nickname");
		assertTrue(nick, nick.startsWith("QQ用户"));
		((GridView) info.findViewById(R.id.gv_grade_item)).getChildAt(9).performClick(); // 高一
		// A grade is chosen but no track, so the track toast appears and no request is sent.
		click(info, R.id.header_btn_ok);
		assertEquals("请选择文理", ShadowToast.getTextOfLatestToast());
		click(info, R.id.tv_wen_ke);
		click(info, R.id.header_btn_ok);
		Intent main = main(8000);
		// The info screen's intent asks MainActivity for tab index 0.
		assertEquals(0, main.getIntExtra("FRAG_WHICH", -1));
		User u = UserConfigManager.getInstance(info).queryByisCurrent();
		assertEquals(nick, u.getNickname());
		assertEquals(1, (int) u.getWenli());
		click(host.start(LoginActivity.class, null), R.id.iv_qq_login); // now bound: straight to MainActivity
		assertTrue(main(8000).getBooleanExtra("login", false));
		// Same user id as after completing the info, so the second login reused the bound account
		// instead of making another.
		assertEquals(u.getUserId(), UserConfigManager.getInstance(info).queryByisCurrent().getUserId());
		new SharePreferenceUtil(info).setisFirst(false);
		host.start(WelcomeActivity.class, null); // next start: AutoLoginTask logs in with the stored openid
		assertTrue(main(8000).getBooleanExtra("login", false));
	}

	// ---------------------------------------------------------------- helpers

	private static void click(Activity a, int id) {
		// performClick runs the listener at once; anything it posts waits for the next looper
		// advance.
		a.findViewById(id).performClick();
	}

	private static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Like AppHost.run, but without starting MainActivity (its native library is not built yet): returns the intent that starts it. */
	private Intent main(long ms) throws Exception {
		// Each round advances the looper 50 ms and sleeps 20 ms real time so server threads can
		// reply; ms counts looper time, so 8000 means 160 rounds.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component are skipped; any other started activity is launched
			// through the host, so chains such as Welcome to Login to Main keep moving.
			if (next == null || next.getComponent() == null) continue;
			if (next.getComponent().getClassName().equals(MainActivity.class.getName())) return next;
			host.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		// The failure names the activity the host was left on.
		throw new AssertionError("MainActivity not started, at " + host.current.getClass().getSimpleName());
	}

	private void run(long ms) throws Exception {
		host.run(ms);
	}

	/** The code of the newest text message sent to phone. */
	private static String sms(String phone) {
		// Scans from the newest message back and keeps only its digits, e.g. "code 4821." gives
		// "4821".
		for (int i = QuickWorkServer.SMS.size() - 1; i >= 0; i--) {
			String[] m = QuickWorkServer.SMS.get(i);
			if (m[0].equals(phone)) return m[1].replaceAll("\\D", "");
		}
		throw new AssertionError("no SMS to " + phone);
	}
}
