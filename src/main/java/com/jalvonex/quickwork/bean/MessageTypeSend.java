/*
 * Plain bean for one queued outgoing message: its row id, the sending user's id and the message
 * text.
 */
package com.jalvonex.quickwork.bean;

/**
 * 待发送消息，对应send_message表
 */
public class MessageTypeSend {
	private int id;
	/** 当前用户ID */
	private int currenId;
	/** 消息内容 */
	private String messageContent;

	public void setId(int id) {
		this.id = id;
	}

	public int getCurrenId() {
		return currenId;
	}

	public void setCurrenId(int currenId) {
		this.currenId = currenId;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
}
