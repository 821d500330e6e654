/*
 * Exercises local rules without the server: Sample's password cipher, DraftInfoManager's drafts
 * kept per user and type, and UserConfigManager's current-account flag, all using the Robolectric
 * application's databases.
 */
package com.jalvonex.quickwork;

import static org.junit.Assert.*;

import android.content.Context;

import com.jalvonex.quickwork.bean.DraftInfo;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.manager.DraftInfoManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.Sample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local rules that the jobs rest on: the password cipher, drafts and stored accounts in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	@Test
	public void passwordCipherRoundTripsAndRejectsAnotherKey() {
		Sample sample = new Sample();
		String sent = sample.encrypt("secret12", Constant.DES_KEY);
		assertNotNull(sent);
		assertEquals("secret12", sample.decrypt(sent, Constant.DES_KEY));
		// Decrypting with a different key must return null rather than wrong text.
		assertNull(sample.decrypt(sent, "0123456789abcdef"));
	}

	@Test
	public void draftIsReplacedPerUserAndTypeThenDeleted() {
		DraftInfoManager drafts = DraftInfoManager.getInstance(RuntimeEnvironment.getApplication());
		drafts.add("u1", "/a.jpg", "first", "1", "t1", "数学", "5", null, null, null, null);
		// A second add for u1 with type 1 replaces the first, so the query returns the second
		// draft's content, image and reward.
		drafts.add("u1", "/b.jpg", "second", "1", "t2", "语文", "10", null, null, null, null);
		drafts.add("u1", null, "other type", "2", "t3", null, null, null, null, null, null);
		DraftInfo d = drafts.query("u1", "1");
		assertEquals("second", d.getContent());
		assertEquals("/b.jpg", d.getImagepath());
		assertEquals("10", d.getReward());
		// Deleting u1 type 1 must leave the type 2 draft untouched.
		drafts.delete("u1", "1");
		assertNull(drafts.query("u1", "1"));
		assertEquals("other type", drafts.query("u1", "2").getContent());
	}

	@Test
	public void onlyOneStoredAccountIsCurrent() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserConfigManager dao = UserConfigManager.getInstance(ctx);
		dao.add("100", "p1", "甲", 1, "", "c1", 0, 0, "", "t", "", 0, 0, "");
		dao.add("200", "p2", "乙", 0, "", "c2", 0, 0, "", "t", "", 0, 0, "");
		// After switching to 200, it is the account queryByisCurrent returns, even though 100 was
		// added first.
		dao.alterCurrentUser("200");
		assertEquals("200", dao.queryByisCurrent().getUserId());
		// Once every flag is cleared, queryByisCurrent returns null instead of any stored account.
		dao.alterAllNotCurrent();
		assertNull(dao.queryByisCurrent());
	}
}
