/*
 * Reads four delimited fields in this order: asker id, answerer id, question id and message text.
 * Shorter content assigns nothing.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 接收 准备解答未响应 消息
 */
public class RecNoResPunish extends ReceiveBaseBaen {
	/**
	 * 谁提出了这个问题
	 */
	private String quesPerson;
	/**
	 * 准备解答的人
	 */
	private String answerPerson;
	/**
	 * 问题的id
	 */
	private String qid;

	public RecNoResPunish(String command, String content) {
		String[] st = content.split(split_tag);
		if (st.length >= 4) {
			this.command = command;
			this.quesPerson = st[0];
			// The receiver is the answerer in the second field, not the asker in the first, unlike
			// RecNoAnsReturnBean, where the first field is the receiver.
			setReceivId(st[1]);
			this.answerPerson = st[1];
			this.qid = st[2];
			this.msgContent = st[3];

		}
	}

	public String getQuesPerson() {
		return quesPerson;
	}

	public void setQuesPerson(String quesPerson) {
		this.quesPerson = quesPerson;
	}

	public String getAnswerPerson() {
		return answerPerson;
	}

	public void setAnswerPerson(String answerPerson) {
		this.answerPerson = answerPerson;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

}
