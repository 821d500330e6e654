/*
 * Android instrumentation test that runs the DES helper's authcode on a short string in decode
 * mode and then in encode mode, and asserts nothing.
 */
package com.jalvonex.junitest;

import android.test.AndroidTestCase;

import com.jalvonex.quickwork.util.DES;

public class DEStest extends AndroidTestCase {
	public void test(){;
		DES des=DES.getInstance("YOUR_DES_KEY");
		String abcenc=des.authcode("abc", "DECODE", "YOUR_DES_KEY");
		String abc=des.authcode(abcenc, "ENCODE", "YOUR_DES_KEY");
	}
	public void test2(){
	}
}
