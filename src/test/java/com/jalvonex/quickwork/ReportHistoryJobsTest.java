package com.jalvonex.quickwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.CheckReportActivity;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.ReportActivity;
import com.jalvonex.quickwork.ui.user.UserAnswerActivity;
import com.jalvonex.quickwork.ui.user.UserQuesActivity;
import com.jalvonex.quickwork.util.Sample;
import com.lidroid.xutils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J10 (report, moderator check) and J11 (own questions and answers) through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ReportHistoryJobsTest {
	private final AppHost host = new AppHost();
	private final String tag = Long.toString(System.nanoTime() % 1000000);

	@Before
	public void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void clear() {
		System.clearProperty("quickwork.moderators");
		AppHost.clearAccounts();
	}

	@Test
	public void reportAndModeratorSeesIt() throws Exception {
		login("rq" + tag);
		String qid = ask("spam spam spam");
		String reporter = login("rr" + tag);
		openReport(qid);
		until(ReportActivity.class, 3000).findViewById(R.id.bt_report_make_ad).performClick();
		host.run(2000);
		assertEquals("举报成功，感谢你的反馈", ShadowToast.getTextOfLatestToast());
		String list = post("/Iteration/Inform/InformList", "mfgId", reporter, "count", "20", "minInformId", "0").toString();
		assertTrue(list, list.contains("\"P_QuestionID\":\"" + qid + "\"") && list.contains("\"P_InformType\":\"4\""));
		// a guardian opening the reported question gets the check screen with the report's type
		String mod = login("rm" + tag);
		System.setProperty("quickwork.moderators", mod);
		centre(); // MyCenterFrag stores P_protect from the user info
		assertEquals(2, UserConfigManager.getInstance(RuntimeEnvironment.getApplication()).queryByisCurrent().getP_protect());
		openReport(qid);
		Activity check = until(CheckReportActivity.class, 3000);
		host.run(1500);
		String t = AppHost.texts(check);
		assertTrue(t, t.contains("散布广告") && t.contains("举报属实") && t.contains("被举报人累计次数：0"));
	}

	@Test
	public void myQuestionsAndAnswers() throws Exception {
		login("hq" + tag);
		String qid = ask("history of 6*7");
		View centre = centre();
		centre.findViewById(R.id.rl_myques).performClick();
		Activity ques = until(UserQuesActivity.class, 3000);
		host.run(2000);
		assertTrue(AppHost.texts(ques), AppHost.texts(ques).contains("history of 6*7"));
		ListView lv = (ListView) ques.findViewById(R.id.listview);
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		assertEquals(qid, until(MyQuesDetailActivity.class, 3000).getIntent().getStringExtra("qId"));
		login("ha" + tag);
		post("/Iteration/Answer/RaceAnswer", "qId", qid, "pattern", "1");
		post("/Iteration/Answer/AnswerQues", "qId", qid, "body", "forty-two", "pic", "", "pattern", "1", "source", "x");
		centre().findViewById(R.id.rl_myas).performClick();
		Activity ans = until(UserAnswerActivity.class, 3000);
		host.run(2000);
		assertTrue(AppHost.texts(ans), AppHost.texts(ans).contains("forty-two"));
	}

	// ---------------------------------------------------------------- helpers

	private Activity openReport(String qid) throws Exception {
		Activity d = host.start(OtherQuesDetailActivity.class, new Intent().putExtra("qId", qid).putExtra("pattern", 1));
		host.run(1500);
		d.findViewById(R.id.right).performClick();
		return d;
	}

	private View centre() throws Exception {
		Activity main = host.start(MainActivity.class, new Intent().putExtra("FRAG_WHICH", 4));
		host.run(1000);
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("myCenterFrag");
		f.setAccessible(true);
		return ((Fragment) f.get(main)).getView();
	}

	private Activity until(Class<? extends Activity> cls, long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) if (cls.isInstance(host.run(100))) return host.current;
		throw new AssertionError("no " + cls.getSimpleName() + ", at " + host.current.getClass().getSimpleName());
	}

	/** Registers on the server (the session cookie stays in HttpUtils) and puts the user in place as RegistActivity does. */
	private static String login(String nick) throws Exception {
		String pwd = new Sample().encrypt("secret1", Constant.DES_KEY);
		String id = new JSONObject(post("/Account/RegistAppSecurity", "alias", nick, "pwd", pwd, "inclass", "g1").getString("result")).getString("P_id");
		UserConfigManager dao = UserConfigManager.getInstance(RuntimeEnvironment.getApplication());
		dao.add(id, "secret1", nick, 1, "0", "g1", 1, 0, "", System.currentTimeMillis() + "", "", 0, 0, "");
		dao.alterCurrentUser(id);
		MainApplication.getInstance().setUser(dao.queryByisCurrent());
		return id;
	}

	private static String ask(String body) throws Exception {
		return new JSONObject(post("/Iteration/Qeustion/AddQuestion", "body", body, "pic", "", "pattern", "1", "sub", "2",
				"offer", "5", "source", "x").getString("result")).getString("quesId");
	}

	private static JSONObject post(String path, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		JSONObject o = new JSONObject(EntityUtils.toString(HttpUtils.getInstance().sendHttpPost("http://user.example" + path, p, false).getEntity(), "UTF-8"));
		assertEquals(path + " " + o, "1-001", o.getString("status"));
		return o;
	}
}
