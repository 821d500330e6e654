/*
 * Builds the outgoing quick-answer help message. Fields are set through the constructor or the
 * setters, then toString checks them and joins eight values with send_tag behind a fixed
 * six-character prefix. The field order is the one RecButHelp reads back. toString returns null,
 * not a partial message, when a required value is missing.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.util.StringUtil;

/**
 * 点击快速作答,发送求助类
 */
public class SendButHelp implements IMsgBaseBean {

	/**
	 * 发送者MID
	 */
	private String sendMid;

	/**
	 * 接收者MID
	 */
	private String receiveid;
	/**
	 * 发送信息类型
	 */
	private int msgType;
	/**
	 * 问题ID
	 */
	private String qid;
	/**
	 * 答案ID
	 */
	private String answerid;
	/**
	 * 消息内容
	 */
	private String msgContent;
	/**
	 * 后台推送的messageID
	 */
	private String messageId;
	/**
	 * 快递类型
	 */
	private String qType;

	public String getqType() {
		return qType;
	}

	public void setqType(String qType) {
		this.qType = qType;
	}

	public SendButHelp() {
	}

	public SendButHelp(String sendMid, String receiveid, int msgType,
			String qid, String answerid, String msgContent, String messageId,
			String qType) {
		super();
		this.sendMid = sendMid;
		this.receiveid = receiveid;
		this.msgType = msgType;
		this.qid = qid;
		this.answerid = answerid;
		this.msgContent = msgContent;
		this.messageId = messageId;
		this.qType = qType;
	}

	public String getSendMid() {
		return sendMid;
	}

	public void setSendMid(String sendMid) {
		this.sendMid = sendMid;
	}

	public String getReceiveid() {
		return receiveid;
	}

	public void setReceiveid(String receiveid) {
		this.receiveid = receiveid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getAnswerid() {
		// Values that StringUtil.isEmpty flags come back as "0", and toString writes that value in
		// the answer slot.
		return StringUtil.isEmpty(answerid) ? "0" : answerid;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String toString() {
		// Only one of qid and answerid needs to be present. A negative msgType also rejects the
		// message, while qType is not checked.
		if (StringUtil.empty(receiveid) || StringUtil.empty(sendMid)
				|| (StringUtil.empty(qid) && StringUtil.empty(answerid))
				|| StringUtil.empty(msgContent) || StringUtil.empty(messageId)
				|| msgType < 0) {
			return null;
		}
		// Example: receiver r, sender s, type 1, qid q, answer id a, text hi, message id m and
		// qType 3 give 010004r[\f]s[\f]1[\f]q[\f]a[\f]hi[\f]m[\f]3.
		StringBuilder sb = new StringBuilder();
		sb.append("010004");
		sb.append(getReceiveid());
		sb.append(send_tag);
		sb.append(getSendMid());
		sb.append(send_tag);
		sb.append(getMsgType());
		sb.append(send_tag);
		sb.append(getQid());
		sb.append(send_tag);
		sb.append(getAnswerid() == null ? "0" : getAnswerid());
		sb.append(send_tag);
		sb.append(getMsgContent());
		sb.append(send_tag);
		sb.append(getMessageId());
		sb.append(send_tag);
		sb.append(getqType());
		return sb.toString();
	}

}
