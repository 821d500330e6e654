/*
 * Exercises the user centre and settings screens under Robolectric against a server that AppHost
 * starts, registering fresh accounts in each test. A test logs in by calling the login endpoint
 * itself and writing the result into UserConfigManager and MainApplication, the way the login
 * screen would, so activities then start as that user. Screens are driven by starting them through
 * host, clicking views and letting host run the app for fixed times. Each result is checked on
 * screen or in a toast and, where it can be, in the server's or the local store's copy of the
 * account. Accounts are cleared before and after every test.
 */
package com.jalvonex.quickwork;

import static com.jalvonex.quickwork.AppHost.account;
import static com.jalvonex.quickwork.AppHost.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.service.DownloadService;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.ui.VersionUpdateActivity;
import com.jalvonex.quickwork.ui.settings.AlternicknameActivity;
import com.jalvonex.quickwork.ui.settings.ChangeGradeActivity;
import com.jalvonex.quickwork.ui.settings.GoodatActivity;
import com.jalvonex.quickwork.ui.settings.SettingsActivity;
import com.jalvonex.quickwork.ui.settings.UpdatePwdActivity;
import com.jalvonex.quickwork.ui.user.MyFansActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.Sample;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre (tab 4) and its settings, as a logged-in user with other users on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own host and tag.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Clock-based suffix added to every account name and nickname, e.g. a nanoTime of 5123456789
	 * gives "456789".
	 */
	private final String tag = Long.toString(System.nanoTime() % 1000000);

	@Before
	public void server() throws Exception {
		AppHost.startServer();
		AppHost.clearAccounts();
	}

	@After
	public void clearAccounts() throws Exception {
		// The host is ended before the accounts are cleared, and this runs even when the test
		// failed.
		host.end();
		AppHost.clearAccounts();
	}

	@Test
	public void profileShowsServerNumbersAndFollowChangesBothCounts() throws Exception {
		// Both accounts share the password secret1 so login can switch between them.
		String him = account("him" + tag, "secret1"), me = account("me" + tag, "secret1");
		login(him, "secret1");
		// Logged in as him, this request makes him follow me, so me starts with one fan and
		// follows no one.
		post("/Iteration/User/AttentUser", "userId", me, "type", "0");
		login(me, "secret1");
		// FRAG_WHICH 4 opens MainActivity on the user-centre tab; the run gives the profile time
		// to load from the server.
		Activity main = host.start(MainActivity.class, new Intent().putExtra("FRAG_WHICH", 4));
		host.run(2000);
		JSONObject info = info(me);
		assertEquals("1", text(main, R.id.tv_myfansnum));
		assertEquals("0", text(main, R.id.tv_myatnum));
		// Bean and experience figures must match the server, the latter shown as wdexp/qamax, e.g.
		// 30 and 100 give "30/100".
		assertEquals(info.getString("P_bean"), text(main, R.id.tv_mybeans));
		assertEquals(info.getString("P_wdexp") + "/" + info.getString("P_qamax"), text(main, R.id.textView_user_exp));
		click(main, R.id.rl_myfans);
		Activity fans = host.until(MyFansActivity.class, 3000);
		host.run(1500);
		ListView list = (ListView) fans.findViewById(R.id.xListView);
		// Header views count as adapter positions, so the first real row, him, sits at the header
		// count.
		int row = list.getHeaderViewsCount();
		list.getAdapter().getView(row, null, list).findViewById(R.id.iv_fans_header).performClick();
		Activity other = host.until(OtherQAActivity.class, 3000);
		host.run(1500);
		// On his page, him follows one account (me) and has no fans yet.
		assertEquals("1", text(other, R.id.tv_otatnum));
		assertEquals("0", text(other, R.id.tv_otfansnum));
		// The same button toggles: the first tap makes me follow him (1 and 1 on the server), the
		// second undoes it (0 and 0).
		click(other, R.id.bt_cancle_attent);
		host.run(1500);
		assertEquals("1", info(me).getString("P_atts"));
		assertEquals("1", info(him).getString("P_funs"));
		click(other, R.id.bt_cancle_attent);
		host.run(1500);
		assertEquals("0", info(me).getString("P_atts"));
		assertEquals("0", info(him).getString("P_funs"));
	}

	@Test
	public void nicknameEmptyIsRefusedThenNewOneReachesServerAndAccount() throws Exception {
		String me = user("nk");
		click(settings(), R.id.settings_rl_nickname);
		Activity nick = host.until(AlternicknameActivity.class, 3000);
		// A single space must be refused like an empty name, with the enter-nickname toast.
		text(nick, R.id.et_alternick, " ");
		click(nick, R.id.header_btn_ok);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		text(nick, R.id.et_alternick, "新名" + tag);
		click(nick, R.id.header_btn_ok);
		// The run lets the request finish; on success the screen closes and both the server's
		// alias and the current local account carry the new name.
		host.run(2000);
		assertTrue(nick.isFinishing());
		assertEquals("新名" + tag, info(me).getString("P_alias"));
		assertEquals("新名" + tag, stored().getNickname());
	}

	/** An avatar picked from the gallery as a picture file and cropped is uploaded and shown. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarPictureIsUploadedAndShown() throws Exception {
		user("av");
		click(host.start(SettingsActivity.class, null), R.id.setting_iv_header);
		Activity select = host.until(SelectPicActivity.class, 3000);
		click(select, R.id.btn_pick_photo);
		// This 300-pixel PNG is what the gallery hands back; NATIVE graphics mode lets Bitmap
		// compress and decode real pixels.
		File picture = new File(select.getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the gallery's and the cropper's answers
		shadowOf(select).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The cropper returns a 200-pixel bitmap in data, so a shown width of 200 proves the
		// cropped image, not the 300-pixel file, was used.
		shadowOf(select).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(picture), "image/*"),
				Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// By now SelectPicActivity has closed and the settings screen is returned, with the
		// upload's success toast.
		Activity settings = host.run(3000);
		assertEquals(settings.getString(R.string.upload_head_icon_sucess), ShadowToast.getTextOfLatestToast());
		ImageView shown = settings.findViewById(R.id.setting_iv_header);
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void gradeChangeReachesServerAndAccount() throws Exception {
		String me = user("gr");
		click(settings(), R.id.settings_rl_grade);
		Activity grade = host.until(ChangeGradeActivity.class, 3000);
		((GridView) grade.findViewById(R.id.gv_grade_item)).getChildAt(10).performClick(); // 高二
		click(grade, R.id.header_btn_ok);
		host.run(2000);
		// The dialog raised after OK is answered with its button2, after which the change is
		// saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		host.run(2000);
		assertTrue(grade.isFinishing());
		assertEquals("g2", stored().getInclass());
		// login returns the server's own user record, so this checks the server copy, not the
		// local one.
		assertEquals("g2", login(me, "secret1").getString("P_inclass"));
	}

	@Test
	public void passwordCheckedByServerThenStoredAndUsedByNextLogin() throws Exception {
		String me = user("pw");
		click(settings(), R.id.settings_rl_pwd);
		Activity pwd = host.until(UpdatePwdActivity.class, 3000);
		// A wrong old password with matching new ones reaches the server, whose error 3-015 comes
		// back as the app's mapped message.
		text(pwd, R.id.oldpassword, "wrong12");
		text(pwd, R.id.newpassword1, "newpw12");
		text(pwd, R.id.newpassword2, "newpw12");
		click(pwd, R.id.header_btn_ok);
		host.run(2000);
		assertEquals(ErrorCode2Msg.getDefaultError("3-015"), ShadowToast.getTextOfLatestToast());
		// Only the old password is corrected; the new fields keep newpw12.
		text(pwd, R.id.oldpassword, "secret1");
		click(pwd, R.id.header_btn_ok);
		host.run(2000);
		assertTrue(pwd.isFinishing());
		// The store holds authcode DECODE of the plain password, as login below writes it, so
		// ENCODE gives the plain text back.
		assertEquals("newpw12", DES.getInstance(Constant.DES_KEY).authcode(stored().getPassword(), "ENCODE", Constant.DES_KEY));
		// Once the app is marked as not on its first start, WelcomeActivity reaching MainActivity
		// shows that the stored account with the new password logs in.
		new SharePreferenceUtil(pwd).setisFirst(false);
		host.start(WelcomeActivity.class, null);
		host.until(MainActivity.class, 8000); // auto-login with the stored account
	}

	@Test
	public void newVersionDownloadsWithProgressThenOffersInstall() throws Exception {
		// 300 KiB of seeded random bytes form the release file, so the installed file can be
		// compared byte by byte.
		File apk = File.createTempFile("release", ".apk");
		byte[] bytes = new byte[300 * 1024];
		new Random(7).nextBytes(bytes);
		Files.write(apk.toPath(), bytes);
		// With these properties set, the update screen must show QuickWork 9.9 and download this
		// file.
		System.setProperty("quickwork.release.apk", apk.getPath());
		System.setProperty("quickwork.release", "9.9");
		try {
			user("up");
			click(settings(), R.id.settings_rl_update);
			Activity up = host.until(VersionUpdateActivity.class, 5000);
			assertTrue(AppHost.texts(up).contains("QuickWork 9.9"));
			Application app = RuntimeEnvironment.getApplication();
			ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
			// Binding DownloadService yields this instance's binder, and the started intent is fed
			// to the same instance below, so the screen and the download share one service.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(null));
			click(up, R.id.yes_update_btn);
			service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1); // the started and the bound service are one
			List<Integer> progress = new ArrayList<Integer>();
			ProgressBar bar = (ProgressBar) up.findViewById(R.id.down_progressbar);
			// System.exit throws instead of ending the JVM, so the app's quit after the download
			// ends the loop; every other permission check passes.
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(Permission p) {
				}

				public void checkExit(int status) {
					throw new SecurityException("exit");
				}
			});
			try {
				// Up to 1000 rounds, each running one main-looper task or sleeping 10 ms so
				// background work can post; each bar value is recorded when it differs from the
				// last one.
				for (int t = 0; t < 1000; t++) {
					if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
					else Thread.sleep(10);
					if (progress.isEmpty() || progress.get(progress.size() - 1) != bar.getProgress()) progress.add(bar.getProgress());
				}
				// Reached only if the app never called exit.
				fail("download not finished, progress " + progress);
			} catch (SecurityException exit) { // the app quits so that the installer can run
			} finally {
				System.setSecurityManager(null);
			}
			// At least four recorded values ending at 100, e.g. [0, 31, 64, 100].
			assertTrue(progress.toString(), progress.size() > 3 && progress.get(progress.size() - 1) == 100);
			// The install intent carries the APK type and a file holding exactly the seeded bytes.
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			System.clearProperty("quickwork.release");
			apk.delete();
		}
	}

	@Test
	public void logOutClearsAccountStopsSocketAndNotifications() throws Exception {
		user("lo");
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A posted notification that logging out must clear.
		nm.notify(1, new Notification());
		Activity settings = settings();
		while (shadowOf(app).getNextStoppedService() != null) continue;
		click(settings, R.id.settings_btn_exit);
		// The first service stopped by the exit is FzClientService.
		assertEquals(FzClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		host.until(LoginActivity.class, 3000);
		// No current user remains in the store.
		assertNull(stored());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void goodAtSubjectReachesServerAndAccount() throws Exception {
		String me = user("ga");
		Activity good = host.start(GoodatActivity.class, null);
		// OK with no subject picked is refused with the select-subject toast.
		click(good, R.id.header_btn_ok);
		assertEquals(good.getString(R.string.select_sub_empty), ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) good.findViewById(R.id.classgroup);
		// Grid position 1 must end up as subject code 01, both locally and on the server.
		grid.performItemClick(grid.getChildAt(1), 1, 0); // 语文
		click(good, R.id.header_btn_ok);
		host.run(2000);
		assertTrue(good.isFinishing());
		assertEquals("01", stored().getGoodat());
		// The server's copy is read from GetUserInfo, posted without a uid.
		assertEquals("01", new JSONObject(post("/Iteration/Comm/GetUserInfo").getString("result")).getString("P_dosub"));
	}

	// ---------------------------------------------------------------- helpers

	/** Tab 4 of MainActivity, then its settings button. */
	private Activity settings() throws Exception {
		host.start(MainActivity.class, new Intent().putExtra("FRAG_WHICH", 4)).findViewById(R.id.right_mycenter_img).performClick();
		return host.until(SettingsActivity.class, 3000);
	}

	private static User stored() {
		// The current user in the local store, or null when there is none, as after logging out.
		return UserConfigManager.getInstance(RuntimeEnvironment.getApplication()).queryByisCurrent();
	}

	private static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Registers an account and logs it in; returns its id. */
	private String user(String nick) throws Exception {
		String id = account(nick + tag, "secret1");
		login(id, "secret1");
		return id;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in on the server and stores the user as current, as LoginActivity does on success. */
	private static JSONObject login(String id, String pwd) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("id", id);
		// The password is sent encrypted with Sample and DES_KEY.
		p.put("pwd", new Sample().encrypt(pwd, Constant.DES_KEY));
		JSONObject o = new JSONObject(EntityUtils.toString(HttpUtils.getInstance().sendLogin(
				"http://user.homework-service.example/Account/LoginAppSecurity", p, false).getEntity(), "UTF-8"));
		// Any status other than 1-001 fails the test at once.
		assertEquals("1-001", o.getString("status"));
		JSONObject u = new JSONObject(o.getString("result"));
		UserConfigManager dao = UserConfigManager.getInstance(RuntimeEnvironment.getApplication());
		// A local record is added only the first time, so a later login keeps the stored one,
		// including a changed password; the password is kept as authcode DECODE of the plain text.
		if (dao.query(id) == null) dao.add(id, DES.getInstance(Constant.DES_KEY).authcode(pwd, "DECODE", Constant.DES_KEY),
				u.getString("P_alias"), 1, "0", u.getString("P_inclass"), 1, 0, u.getString("P_photo"), "" + System.currentTimeMillis(), "", 0, 0, "");
		// Both the store and MainApplication get this user as current.
		dao.alterCurrentUser(id);
		MainApplication.getInstance().setUser(dao.queryByisCurrent());
		return u;
	}

	private static JSONObject info(String uid) throws Exception {
		// Server profile of uid, parsed from the result field of GetUserInfo.
		return new JSONObject(post("/Iteration/User/GetUserInfo", "uid", uid).getString("result"));
	}

}
