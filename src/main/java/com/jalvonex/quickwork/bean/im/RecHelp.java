/*
 * Reads a help message of at least seven delimited fields; index 3 is skipped and infoType is
 * always set to 0.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 接收 发送帮助 消息
 */
public class RecHelp extends ReceiveBaseBaen {
	private String qid;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public RecHelp(String command, String content) {
		String st[] = content.split(split_tag);
		if (st.length >= 7) {
			this.command = command;
			setReceivId(st[0]);
			setSendMid(st[1]);
			setQid(st[2]);
			setMsgContent(st[4]);
			setMessageId(st[5]);
			setInfoType(0);
			// A non-numeric type field throws NumberFormatException out of the constructor.
			setqType(Integer.parseInt(st[6]));
		}
	}
}
