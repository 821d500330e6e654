/*
 * Carries one message's fields with getters and setters, mixing string identifiers and times with
 * two int codes, P_typeId and P_pattern. It does not implement Serializable, so Java serialization
 * of an instance throws NotSerializableException.
 */
package com.jalvonex.quickwork.bean;

public class MessageBean {

	private String P_FromMfgID;// 好友的t端id
	private String P_QID;// 问题id
	private String P_Msg;// 消息体
	/**
	 * Unlike P_ReadTime, the send time and P_timeF carry no format rule here, and both are opaque
	 * strings.
	 */
	private String P_SendTime;
	private String P_ReadTime;// 已读时间
	private String P_AnswerId;
	private int P_typeId;// c端消息类型：变化类型 0 升级，2提问被回答，3悬赏被采纳M
	private String _id;
	private String P_timeF;
	// 消息类型：4好友申请，即：M9中的 P_type=1，
	// 6高频：即：p_type为（2公共回答时，3悬赏回答时，P_userid为J82上人的用户id时，
	// 1私聊：即：P_userid不为J82上人的用户id；

	public int getP_pattern() {
		return P_pattern;
	}

	public void setP_pattern(int p_pattern) {
		this.P_pattern = p_pattern;
	}

	public String getP_timeF() {
		return P_timeF;
	}

	public void setP_timeF(String p_timeF) {
		this.P_timeF = p_timeF;
	}

	/**
	 * Declared below its accessors but is an ordinary field, and as an int it reads 0 until
	 * setP_pattern is called.
	 */
	private int P_pattern;// 模式类型

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getP_typeId() {
		return P_typeId;
	}

	public void setP_typeId(int p_typeId) {
		this.P_typeId = p_typeId;
	}

	public String getP_QID() {
		return P_QID;
	}

	public void setP_QID(String p_QID) {
		P_QID = p_QID;
	}

	public String getP_Msg() {
		return P_Msg;
	}

	public void setP_Msg(String p_Msg) {
		P_Msg = p_Msg;
	}

	public String getP_SendTime() {
		return P_SendTime;
	}

	public void setP_SendTime(String p_SendTime) {
		P_SendTime = p_SendTime;
	}

	public String getP_FromMfgID() {
		return P_FromMfgID;
	}

	public void setP_FromMfgID(String p_FromMfgID) {
		P_FromMfgID = p_FromMfgID;
	}

	public String getP_ReadTime() {
		return P_ReadTime;
	}

	public void setP_ReadTime(String p_ReadTime) {
		P_ReadTime = p_ReadTime;
	}

	public String getP_AnswerId() {
		return P_AnswerId;
	}

	public void setP_AnswerId(String p_AnswerId) {
		P_AnswerId = p_AnswerId;
	}

}
