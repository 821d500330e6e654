/*
 * Reads receiver id, sender id and message text from the first three delimited fields; shorter
 * content assigns nothing.
 */
package com.jalvonex.quickwork.bean.im;

import java.io.Serializable;

/**
 * 被祝贺
 */
public class RecPraise extends ReceiveBaseBaen  implements Serializable{
	public RecPraise(String command, String content) {
		String st[] = content.split(split_tag);
		if (st.length >= 3) {
			this.command = command;
			this.receivId = st[0];
			this.sendMid = st[1];
			this.msgContent = st[2];
		}
	}
}
