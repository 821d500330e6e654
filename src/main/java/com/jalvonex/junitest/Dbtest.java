/*
 * Instrumentation tests that each get the shared DraftInfoManager from the test context and call
 * add, delete or query once, without checking any result.
 */
package com.jalvonex.junitest;

import android.test.AndroidTestCase;

import com.jalvonex.quickwork.manager.DraftInfoManager;

public class Dbtest extends AndroidTestCase {
	public void test1() {

		DraftInfoManager dao = DraftInfoManager.getInstance(this.getContext());

		// Arguments are passed by position, and the last four are null.
		dao.add("6000000", "/sd/quickwork", "不好啊", "0", "65662626262", "语文",
				"10", null, null, null, null);
	}

	public void test2() {

		DraftInfoManager.getInstance(this.getContext()).delete("63499806", "0");
	}

	public void test3() {

		DraftInfoManager dao = DraftInfoManager.getInstance(this.getContext());

		dao.query("6000000", "0");

		System.out.println();

	}
}
