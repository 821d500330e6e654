/*
 * Builds the outgoing help-request message. Fields are filled through the nine-argument
 * constructor or the setters, with modelId defaulting to "2". toString joins nine values with
 * send_tag behind a fixed six-character prefix: eight fields plus a constant "0" in the sixth
 * slot.
 */
package com.jalvonex.quickwork.bean.im;

import java.io.Serializable;

/**
 * 发送帮助类
 */
public class SendHelp implements IMsgBaseBean,Serializable {

	/**
	 * Fixed explicitly, so serialized instances stay readable for as long as this value is
	 * unchanged.
	 */
	private static final long	serialVersionUID	= 5019995461607375476L;
	/**
	 * 我的systemid
	 */
	private String				myid;
	/**
	 * 请求帮助问题所在班级MID
	 */
	private String				inClass;
	/*
	 * 请求帮助问题所在科目ID
	 */
	private String				subjectId;
	/*
	 * 请求帮助问题ID
	 */
	private String				qid;
	/*
	 * 模板ID
	 */
	private String				modelId				= "2";

	/**
	 * 模板内容
	 */
	private String				modelContent;
	/**
	 * 类型
	 */
	private String				msgType				= "0";
	/**
	 * 信息ID列表
	 */
	private String				msgIdList;
	/**
	 * 答案类型
	 */
	private String				answerType;

	public SendHelp() {
	}

	/**
	 * Passing null for modelId here replaces the "2" default and makes toString return null.
	 */
	public SendHelp(String myid, String inClass, String subjectId,
			String qid, String modelId, String modelContent, String msgType,
			String msgIdList, String answerType) {
		super();
		this.myid = myid;
		this.inClass = inClass;
		this.subjectId = subjectId;
		this.qid = qid;
		this.modelId = modelId;
		this.modelContent = modelContent;
		this.msgType = msgType;
		this.msgIdList = msgIdList;
		this.answerType = answerType;
	}

	public String getMyid() {
		return myid;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public String getInClass() {
		return inClass;
	}

	public void setInClass(String inClass) {
		this.inClass = inClass;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelContent() {
		return modelContent;
	}

	public void setModelContent(String modelContent) {
		this.modelContent = modelContent;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgIdList() {
		return msgIdList;
	}

	public void setMsgIdList(String msgIdList) {
		this.msgIdList = msgIdList;
	}

	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	@Override
	public String toString() {
		// Unlike SendButHelp, this check tests only for null. An empty value still produces a
		// message and leaves that slot blank between two delimiters.
		if (null == myid || null == inClass || null == subjectId
				|| null == qid || null == modelId || null == modelContent
				|| null == msgIdList || null == answerType) {
			return null;
		}
		// Example: myid u, class c, subject s, qid q, default modelId, content t, id list l and
		// answer type a give 010001u[\f]c[\f]s[\f]q[\f]2[\f]0[\f]t[\f]l[\f]a.
		StringBuilder sb = new StringBuilder();
		sb.append("010001");
		sb.append(getMyid());
		sb.append(send_tag);
		sb.append(getInClass());
		sb.append(send_tag);
		sb.append(getSubjectId());
		sb.append(send_tag);
		sb.append(getQid());
		sb.append(send_tag);
		sb.append(getModelId());
		sb.append(send_tag);
		sb.append("0");// 固定字段，始终为0
		sb.append(send_tag);
		sb.append(getModelContent());
		sb.append(send_tag);
		// msgIdList is written as a single field, so any separator inside it passes through
		// unchanged.
		sb.append(getMsgIdList());
		sb.append(send_tag);
		sb.append(getAnswerType());
		return sb.toString();
	}

}
