/*
 * Checks app services that run outside any screen. Crash logging must be gated by LogUtil's debug
 * switch, and mail sent through EmailManager must be recorded by the replacement server. The
 * uninstall watcher must react when the data directory is removed, and the AndroidTestCases in
 * junitest are run by hand with the application context. File checks poll through waitFor, which
 * steps a fresh AppHost so main-looper and background work can write.
 */
package com.jalvonex.quickwork;

import static org.junit.Assert.*;

import android.content.Context;
import android.test.AndroidTestCase;

import com.h3c.avoidUninstall.QuickWorkAvoidUninstall;
import com.jalvonex.junitest.DEStest;
import com.jalvonex.junitest.Dbtest;
import com.jalvonex.junitest.DemoTest;
import com.jalvonex.junitest.NotificationTest;
import com.jalvonex.quickwork.manager.EmailManager;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quickworkserver.QuickWorkServer;

/** Crash logs, mail, the uninstall watcher and the AndroidTestCases in com.jalvonex.junitest, in the host. */
@RunWith(RobolectricTestRunner.class)
public class HostServicesTest {

	/**
	 * Polls up to 100 times. Each pass runs a new AppHost for 50 ms of looper time plus its real
	 * sleeps, and the file's full text is returned once it contains text. On timeout it returns
	 * null, so callers assert non-null.
	 */
	private static String waitFor(File f, String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (f.exists()) {
				String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				if (s.contains(text)) return s;
			}
			new AppHost().run(50);
		}
		return null;
	}

	@org.junit.Test
	public void crashIsLoggedOnlyWithTheDebugSwitchOn() throws Exception {
		File log = new File(new SharePreferenceUtil(RuntimeEnvironment.getApplication()).getBasePath(), "log/log.txt");
		LogUtil.saveLog("BUG反馈_", new IllegalStateException("first crash"));
		// Allows time for any background write before checking that nothing was logged while debug
		// is off.
		new AppHost().run(300);
		assertFalse(log.exists());
		LogUtil.setiSDebug(true);
		// The finally block switches the static debug flag back off, so later tests in the JVM do
		// not log.
		try {
			LogUtil.saveLog("BUG反馈_", new IllegalStateException("second crash"));
			String saved = waitFor(log, "second crash");
			assertNotNull(saved);
			// The saved text must begin with the ERROR prefix followed by the tag passed to
			// saveLog.
			assertTrue(saved.startsWith("ERROR BUG反馈_"));
		} finally {
			LogUtil.setiSDebug(false);
		}
	}

	@org.junit.Test
	public void mailReachesTheSmtpHost() throws Exception {
		AppHost.startServer();
		EmailManager.getInstance().sendMail("teacher@mail.example", "反馈", "页面打不开");
		// The last recorded mail is read right after sendMail returns, so the test depends on
		// sendMail finishing the SMTP exchange before it returns.
		QuickWorkServer.Mail last = QuickWorkServer.MAILS.get(QuickWorkServer.MAILS.size() - 1);
		assertTrue(last.to.toString().contains("teacher@mail.example"));
		assertTrue(last.data.contains("Subject:"));
	}

	@org.junit.Test
	public void watcherOpensTheUrlWhenTheDataDirectoryGoes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File data = new File(app.getApplicationInfo().dataDir);
		data.mkdirs();
		// The nanoTime suffix makes the URL unique to this run, so the match in the am log cannot
		// come from an earlier run.
		String url = "http://homework.example/Iteration/Comm/smUnload?phoneid=p" + System.nanoTime();
		// The first init must start a watcher and return its positive pid, and a second init must
		// return -1 while that watcher runs.
		int pid = QuickWorkAvoidUninstall.getInstance().init("10", url);
		assertTrue(pid > 0);
		assertEquals(-1, QuickWorkAvoidUninstall.getInstance().init("10", url));
		deleteTree(data);
		// AM_LOG names the file where the watcher's am commands are expected to be written once
		// the data directory disappears.
		String am = waitFor(new File(System.getenv("AM_LOG")), url);
		assertNotNull(am);
		// The logged command must carry the same user 10 and URL that were passed to init.
		assertTrue(am.contains("am start --user 10 -a android.intent.action.VIEW -d " + url));
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		// listFiles returns null for a plain file or an unreadable directory, so such entries skip
		// the recursion and are deleted directly.
		if (children != null) for (File c : children) deleteTree(c);
		f.delete();
	}

	/** Gives each AndroidTestCase the application context, as the instrumentation would, and runs its methods. */
	@org.junit.Test
	public void junitestAndroidTestCasesPass() throws Exception {
		AppHost.startServer();
		TestResult result = new TestResult();
		// Each suite is built by reflection from the class's test methods, and the context is set
		// on each case before it runs, since AndroidTestCase does not receive one otherwise.
		for (Class<?> c : new Class<?>[] { DEStest.class, Dbtest.class, DemoTest.class, NotificationTest.class }) {
			TestSuite suite = new TestSuite(c);
			for (Enumeration<Test> e = suite.tests(); e.hasMoreElements();) {
				Test t = e.nextElement();
				((AndroidTestCase) t).setContext(RuntimeEnvironment.getApplication());
				t.run(result);
			}
		}
		// Expects 11 test methods in total across the four classes; the message is the first
		// error's text, or empty when there is none.
		assertEquals(11, result.runCount());
		assertTrue(result.errors().hasMoreElements() ? result.errors().nextElement().toString() : "", result.wasSuccessful());
	}
}
