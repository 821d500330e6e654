/*
 * Instrumentation tests that call app helpers and log the results instead of asserting them. They
 * send an email, take a substring, store a sign-in day with SharePreferenceUtil and read it back,
 * measure a string that mixes scripts, and insert at the head of a list.
 */
package com.jalvonex.junitest;

import android.test.AndroidTestCase;

import com.jalvonex.quickwork.manager.EmailManager;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

public class DemoTest extends AndroidTestCase {

	public void testsub() {

		EmailManager emailManager = EmailManager.getInstance();
		try {
			// MessagingException and IOException are only printed, so a failed send does not fail
			// the test.
			emailManager.sendMail("test.user@mail.example","12323","111111111");
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void test2(){
		
		LogUtil.i("___________________________", "7天".substring(0,1));
	}
	public void test3(){
		
		
		String currentday=DateUtil.getDay(System.currentTimeMillis());
		
		SharePreferenceUtil sputil = new SharePreferenceUtil(this.getContext());
		
		sputil.setHasSign(currentday);
		
		String hasdaystr=sputil.getHasSign();
		
		String day=DateUtil.getDay(System.currentTimeMillis());
		
		// The second getDay call runs just after the first, so the log fires only when the stored
		// day reads back equal to it.
		if(day.equals(hasdaystr)){
			
			LogUtil.i("hassign", "____________________");
		}
		
		
	}
	
	public void test4(){
		
		LogUtil.i("____________________________", StringUtil.String_length("你好abc")+"");
	}
	public void test5(){
		
		List<String> list=new ArrayList<String>();
		list.add("a");
		list.add("b");
		list.add("c");
		// add(0, ...) shifts a, b and c to the right, so get(0) logs d.
		list.add(0,"d");
		LogUtil.i("______________________________", list.get(0));
	}
}
