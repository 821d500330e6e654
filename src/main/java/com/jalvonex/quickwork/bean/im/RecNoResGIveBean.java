/*
 * Reads three delimited fields: the id of the person preparing to answer, which also becomes the
 * receiver id, then the question id and the message text. With fewer than three fields nothing is
 * assigned, command included.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 准备解答处理
 */
public class RecNoResGIveBean extends ReceiveBaseBaen {
	/**
	 * 准备解答的人
	 */
	private String ansPerson;
	/**
	 * 问题的id
	 */
	private String qid;

	public RecNoResGIveBean(String command, String content) {
		String[] st = content.split(split_tag);
		if (st.length >= 3) {
			this.command = command;
			this.ansPerson = st[0];
			setReceivId(st[0]);
			this.qid = st[1];
			this.msgContent = st[2];

		}
	}

	public String getAnsPerson() {
		return ansPerson;
	}

	public void setAnsPerson(String ansPerson) {
		this.ansPerson = ansPerson;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}
}
