/*
 * Uses the same two-field layout as RecEnemyOnline, receiver id then message text; any extra
 * fields are ignored.
 */
package com.jalvonex.quickwork.bean.im;

import java.io.Serializable;

/**
 * 接收 结束 消息
 */
public class RecGameOver extends ReceiveBaseBaen implements Serializable{
	public RecGameOver(String command, String content) {
		String st[] = content.split(split_tag);
		if (st.length >= 2) {
			this.command = command;
			this.receivId = st[0];
			this.msgContent = st[1];
		}
	}
}
