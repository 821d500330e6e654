package com.jalvonex.quickwork.bean;

/**
 * 问题详情返回数据类
 * 
 */
public class QuestionDetailResp {
	/**
	 * Both fields are public and start null until assigned.
	 */
	public String status;
	public QdetailInfo result;
}
