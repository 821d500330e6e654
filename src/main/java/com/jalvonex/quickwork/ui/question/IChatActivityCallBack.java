/*
 * Declares completion callbacks for answers, added questions and chat list refreshes.
 */
package com.jalvonex.quickwork.ui.question;

public interface IChatActivityCallBack {
	void anwerCompleteOne(String result);
	void anwerCompleteTwo(String result);
	void addQuesComplete();
	void addAnswerComplete();
	void refreshChatListComplete();
}
