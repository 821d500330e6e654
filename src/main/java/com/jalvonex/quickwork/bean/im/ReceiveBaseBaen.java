/*
 * Base bean for incoming IM messages, holding sender, receiver, content, message id, info type and
 * question mode. It is Serializable, so instances can be passed in Intent extras; the protected
 * fields are meant for subclasses to fill directly.
 */
package com.jalvonex.quickwork.bean.im;

import java.io.Serializable;

/**
 * 接收消息基类
 */
public class ReceiveBaseBaen implements IMsgBaseBean, Serializable {

	/**
	 * A fixed value keeps serialized instances readable after fields are added or removed; new
	 * fields then read back as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	/** 命令字 */
	protected String command;
	/** 接收人ID */
	protected String receivId;
	/** 发送人ID */
	protected String sendMid;
	/** 消息内容 */
	protected String msgContent;
	/** 消息ID */
	private String messageId;
	/** 信息类型 */
	private int infoType;
	/** 问题模式 */
	private int qType;

	public String getReceivId() {
		return receivId;
	}

	public void setReceivId(String receivId) {
		this.receivId = receivId;
	}

	public String getSendMid() {
		return sendMid;
	}

	public void setSendMid(String sendMid) {
		this.sendMid = sendMid;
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

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public int getqType() {
		return qType;
	}

	public void setqType(int qType) {
		this.qType = qType;
	}
}
