/*
 * Wraps a single public String marker with no accessors or checks.
 */
package com.jalvonex.quickwork.bean;

public class GiveUpQuestionBean {
	public String giveUpQuestion;  //标识
}
