/*
 * With at least two delimited fields, takes the receiver id from the first and the message text
 * from the second; shorter content assigns nothing, command included.
 */
package com.jalvonex.quickwork.bean.im;

import java.io.Serializable;

/**
 * 敌方离线 在线
 */
public class RecEnemyOnline extends ReceiveBaseBaen implements Serializable{
	
	public RecEnemyOnline(String command, String content) {
		String[] st = content.split(split_tag);
		if (st.length >= 2) {
			this.command = command;
			this.receivId = st[0];
			this.msgContent = st[1];

		}
	}
}
