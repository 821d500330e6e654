/*
 * Declares a single callback for passing a fragment's content height to an implementer.
 */
package com.jalvonex.quickwork.ui.question;

public interface AnswerHomeFragCallBack {
	/**
	 * 设置Fragment内容高度的回调方法
	 * 
	 * @param contentHeight
	 */
	public void setContentHeight(int contentHeight);
}
