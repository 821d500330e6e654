/*
 * Serializable report record with public fields only and no accessors; nothing here enforces that
 * P_apply matches P_type.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

public class AnswerReportBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String P_id;		// 记录ID
	public int P_type;		// 类型：0-代表回答举报，1-代表追问举报
	public int P_apply;		// 申诉状态(P_type=1时有效)
							// 0-没申诉，1-申诉中，2-申诉成功，3-申诉失败
	public String P_msg;	// 约定的举报原因提示信息
}
