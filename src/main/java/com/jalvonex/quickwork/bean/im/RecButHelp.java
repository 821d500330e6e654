/*
 * Parses one quick-answer help message whose eight fields follow the order that
 * SendButHelp.toString writes after its six-character prefix.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.util.StringUtil;

import java.io.Serializable;

/**
 * 接收点击快速作答处理发送帮助 消息
 */
public class RecButHelp extends ReceiveBaseBaen implements Serializable {

	private static final long serialVersionUID = 1L;
	private String answerid;
	private String qid;

	public String getAnswerid() {
		return answerid;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public RecButHelp(String command, String content) {
		String st[] = content.split(split_tag);
		// String.split drops trailing empty fields, so trailing blanks also fail this length
		// check. Any part that StringUtil.empty flags returns before anything, command included,
		// is assigned.
		if (st.length >= 8) {
			for (String temp : st) {
				if (StringUtil.empty(temp)) {
					return;
				}
			}
			// Assigned before the try block, so the message id is kept even when a later numeric
			// field fails to parse.
			setMessageId(st[6]);
			try {
				this.command = command;
				setReceivId(st[0]);
				setSendMid(st[1]);
				setInfoType(Integer.parseInt(st[2]));
				setQid(st[3]);
				setAnswerid(st[4]);
				setMsgContent(st[5]);
				setqType(Integer.valueOf(st[7]));
			} catch (Exception e) {
				this.command = null;
				setInfoType(-2);
			}
		}
	}
}
