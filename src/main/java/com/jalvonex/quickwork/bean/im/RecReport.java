/*
 * Reads two delimited fields: the first is both the receiver id and checker, the second the
 * message text. Shorter content assigns nothing.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 接收 举报情况 消息
 */
public class RecReport extends ReceiveBaseBaen {
	/**
	 * 举报者Mid
	 */
	private String checker;
	
	public String getChecker() {
		return checker;
	}

	public void setChecker(String checker) {
		this.checker = checker;
	}

	public RecReport(String command, String content) {
		String st[] = content.split(split_tag);
		if (st.length >= 2) {
			this.command = command;
			setReceivId(st[0]);
			this.checker = st[0];
			this.msgContent = st[1];
		}
	}
}
