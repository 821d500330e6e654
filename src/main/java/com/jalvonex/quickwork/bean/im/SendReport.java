/*
 * Builds a report message: the command field and the chosen option text, then send_tag and the
 * reported party's id. Neither value is checked.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 举报类
 */
public class SendReport implements IMsgBaseBean {

	private String command = "010012";
	/**
	 * 选项的内容
	 */
	private String msgContent;
	/**
	 * 被举报对象mid
	 */
	private String otherid;

	public SendReport(String msgContent, String otherId) {
		super();
		this.msgContent = msgContent;
		this.otherid = otherId;
	}

	@Override
	public String toString() {
		return command + msgContent + send_tag + otherid;
	}

}
