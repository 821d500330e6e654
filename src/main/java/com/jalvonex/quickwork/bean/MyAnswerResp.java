/*
 * Wraps a MyAnswer result with a status string in public fields.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

public class MyAnswerResp implements Serializable {

	private static final long serialVersionUID = 1L;
	public MyAnswer result;// 我的回答列表
	public String status;// 状态
}
