/*
 * Reads three delimited fields: the asker's id, stored both as quesPerson and as the receiver id,
 * then the question id and the message text. Content with fewer than three fields assigns nothing,
 * and further fields are ignored.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 不用解答的处理
 */
public class RecNoAnsReturnBean extends ReceiveBaseBaen {
	/**
	 * 谁提出了这个问题
	 */
	private String quesPerson;
	/**
	 * 问题的id
	 */
	private String qid;

	public RecNoAnsReturnBean(String command, String content) {
		String[] st = content.split(split_tag);
		if (st.length >= 3) {
			this.command = command;
			this.quesPerson = st[0];
			setReceivId(st[0]);
			this.qid = st[1];
			this.msgContent = st[2];

		}
	}

	public String getQuesPerson() {
		return quesPerson;
	}

	public void setQuesPerson(String quesPerson) {
		this.quesPerson = quesPerson;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

}
