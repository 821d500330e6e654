/*
 * Carries one message module's type id, readable through getTypeId.
 */
package com.jalvonex.quickwork.bean;

/**
 * 各消息模块未读数
 */
public class MsgCount {
	/** 消息模块类型 */
	private int typeId;

	public int getTypeId() {
		return typeId;
	}
}
