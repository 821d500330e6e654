/*
 * Builds a congratulation message: the command field, sender id, receiver id and text, joined with
 * send_tag.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 发送祝贺类
 */
public class SendPraise implements IMsgBaseBean {

	private String	command		= "010032";
	/**
	 * 发送人MID
	 */
	private String	sendMid;
	/**
	 * 接收人MID
	 */
	private String	receiveMid;
	/**
	 * 祝贺内容
	 */
	private String	msgContent;

	public SendPraise(String sendMid, String receiveMid,
			String msgContent) {
		super();
		this.msgContent = msgContent;
		this.sendMid = sendMid;
		this.receiveMid = receiveMid;
	}

	@Override
	public String toString() {
		// No field is checked; string concatenation writes a null value as the text null.
		return command + sendMid + send_tag + receiveMid
				+ send_tag + msgContent;
	}

}
