/*
 * Builds the message that resends a question. toString joins the receiver list, sender, question
 * id, a type value, text, message id list and answer type behind a fixed six-character prefix. It
 * returns null when any of five required fields is null.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 再次发送问题
 */
public class SendQuestionAgain implements IMsgBaseBean {

	private String sendMid;

	private String receiveidList;
	private int msgType = 2;
	private String qid;
	private String msgContent;
	private String messageIdList;
	private String answerType;

	public SendQuestionAgain() {
	}

	public SendQuestionAgain(String sendMid, String receiveidList, String qid,
			String msgContent, String messageIdList, String qType) {
		super();
		this.sendMid = sendMid;
		this.receiveidList = receiveidList;
		this.qid = qid;
		this.msgContent = msgContent;
		this.messageIdList = messageIdList;
		// The constructor's last argument, qType, is kept in answerType, which becomes the final
		// field of the message.
		this.answerType = qType;
	}

	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public String getMessageIdList() {
		return messageIdList;
	}

	public void setMessageIdList(String messageIdList) {
		this.messageIdList = messageIdList;
	}

	public String getSendMid() {
		return sendMid;
	}

	public void setSendMid(String sendMid) {
		this.sendMid = sendMid;
	}

	public String getReceiveidList() {
		return receiveidList;
	}

	public void setReceiveidList(String receiveidList) {
		this.receiveidList = receiveidList;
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

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	@Override
	public String toString() {
		// answerType is not part of this check; a null one is written as the text null.
		if (null == receiveidList || null == sendMid || null == qid
				|| null == msgContent || null == messageIdList) {
			return null;
		}
		// The type slot is always the literal 2, whatever msgType holds. The receiver and message
		// id lists are each written as one field, unchanged.
		return "010008" + getReceiveidList() + send_tag
				+ getSendMid() + send_tag + getQid() + send_tag + "2"
				+ send_tag + getMsgContent() + send_tag + getMessageIdList()
				+ send_tag + getAnswerType();
	}

}
