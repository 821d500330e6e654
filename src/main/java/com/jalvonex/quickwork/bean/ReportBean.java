/*
 * Holds one report record for display: who reported whom, on which question and answer, when, and
 * of what type, plus a message text. Every field is a plain getter and setter pair with no checks,
 * except that reading the message falls back to a fixed placeholder when none was set.
 */
package com.jalvonex.quickwork.bean;

/**
 * 对应消息提醒的实体
 * 
 * 
 */
public class ReportBean {
	/** 举报类型：有数字和文字类型("0、1、2、3、4")，给屏幕显示用的 */
	private String P_InformType;

	/** 举报出来的消息，给屏幕显示用的 */
	private String P_Message;

	/** 举报编号 */
	private String P_InformID;

	/** 举报的问题编号 */
	private String P_QuestionID;

	/** 参与问题编号（一般指采纳者编号） */
	private String P_AnswerID;

	/** 举报时间 */
	private String P_InformTime;

	/** 举报者编号 */
	private String P_InformUser;

	/** 被举报者编号 */
	private String P_InformedUser;

	/** 问题类型(快答/秒答) */
	private int P_QuestionType;

	/** 问题发布者 */
	private String P_QuestionUser;

	public String getP_QuestionUser() {
		return P_QuestionUser;
	}

	public void setP_QuestionUser(String p_QuestionUser) {
		P_QuestionUser = p_QuestionUser;
	}

	/**
	 * Question type is the only int field; all ids and the time are kept as strings exactly as
	 * given.
	 */
	public int getP_QuestionType() {
		return P_QuestionType;
	}

	public void setP_QuestionType(int p_QuestionType) {
		P_QuestionType = p_QuestionType;
	}

	public String getP_InformID() {
		return P_InformID;
	}

	public void setP_InformID(String p_InformID) {
		P_InformID = p_InformID;
	}

	public String getP_QuestionID() {
		return P_QuestionID;
	}

	public void setP_QuestionID(String p_QuestionID) {
		P_QuestionID = p_QuestionID;
	}

	public String getP_AnswerID() {
		return P_AnswerID;
	}

	public void setP_AnswerID(String p_AnswerID) {
		P_AnswerID = p_AnswerID;
	}

	public String getP_InformTime() {
		return P_InformTime;
	}

	public void setP_InformTime(String p_InformTime) {
		P_InformTime = p_InformTime;
	}

	public String getP_InformUser() {
		return P_InformUser;
	}

	public void setP_InformUser(String p_InformUser) {
		P_InformUser = p_InformUser;
	}

	public String getP_InformedUser() {
		return P_InformedUser;
	}

	public void setP_InformedUser(String p_InformedUser) {
		P_InformedUser = p_InformedUser;
	}

	public String getP_InformType() {
		return P_InformType;
	}

	public void setP_InformType(String p_InformType) {
		P_InformType = p_InformType;
	}

	/**
	 * Substitutes the fixed text 数据为空 when the message is null, so display code never receives
	 * null; an empty string is not replaced and comes back empty.
	 */
	public String getP_Message() {
		if (P_Message == null) {
			return "数据为空";
		} else {
			return P_Message;
		}
	}

	public void setP_Message(String p_Message) {
		P_Message = p_Message;
	}

}
