/*
 * Describes one question waiting for answers: body text, packed picture string, reward and system
 * values, answer mode, report marker, subject, counts and both raw and formatted ask times. It is
 * Serializable and all accessors are plain pairs with no conversion, so every numeric value other
 * than P_pattern arrives and leaves as a string.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

/**
 * 等待回答的数据
 * 
 * 
 */
public class UserQuestion implements Serializable {
	private String P_qId;
	private String P_sortId;
	private String P_body;
	/** P_pic是带分隔的照片字符串 */
	private String P_pic;
	/** 悬赏数目 */
	private String P_offervalue;
	/** 秒脑数量 */
	private String P_systemvalue;
	/** 问题解答方式 0为快回答，1为秒回答 */
	private int P_pattern;
	/** 是否令人反感 大于0 就是被人举报过 */
	private String P_report;
	/** 科目英文体，用于选择数据库哪个目录*/
	private String P_subject;
	
	/** 问题发布时间（格式化）*/
	private String P_timeaskF;
	/** 回答问题数*/
	private String P_answcount;
	/** 相关记录 */
	private String P_coutPrect;
	/** 问题提问时间 */
	private String P_timeask;
	
	public String getP_qId() {
		return P_qId;
	}

	public void setP_qId(String p_qId) {
		this.P_qId = p_qId;
	}

	public String getP_sortId() {
		return P_sortId;
	}

	public void setP_sortId(String p_sortId) {
		this.P_sortId = p_sortId;
	}

	public String getP_body() {
		return P_body;
	}

	public void setP_body(String p_body) {
		this.P_body = p_body;
	}

	/**
	 * Returns the whole delimited picture string as stored; splitting it into separate entries is
	 * left to the caller.
	 */
	public String getP_pic() {
		return P_pic;
	}

	public void setP_pic(String p_pic) {
		this.P_pic = p_pic;
	}

	public String getP_offervalue() {
		return P_offervalue;
	}

	public void setP_offervalue(String p_offervalue) {
		this.P_offervalue = p_offervalue;
	}

	public String getP_systemvalue() {
		return P_systemvalue;
	}

	public void setP_systemvalue(String p_systemvalue) {
		this.P_systemvalue = p_systemvalue;
	}

	/**
	 * The only int field, so an unset question reads as 0, the same as an explicitly stored 0.
	 */
	public int getP_pattern() {
		return P_pattern;
	}

	public void setP_pattern(int p_pattern) {
		this.P_pattern = p_pattern;
	}

	/**
	 * A string, so the greater-than-zero test in the field's note needs a numeric parse first; it
	 * reads null until set.
	 */
	public String getP_report() {
		return P_report;
	}

	public void setP_report(String p_report) {
		this.P_report = p_report;
	}

	public String getP_subject() {
		return P_subject;
	}

	public void setP_subject(String p_subject) {
		this.P_subject = p_subject;
	}

	public String getP_timeaskF() {
		return P_timeaskF;
	}

	public void setP_timeaskF(String p_timeaskF) {
		this.P_timeaskF = p_timeaskF;
	}

	public String getP_answcount() {
		return P_answcount;
	}

	public void setP_answcount(String p_answcount) {
		this.P_answcount = p_answcount;
	}

	public String getP_coutPrect() {
		return P_coutPrect;
	}

	public void setP_coutPrect(String P_coutPrect) {
		this.P_coutPrect = P_coutPrect;
	}

	public String getP_timeask() {
		return P_timeask;
	}

	public void setP_timeask(String p_timeask) {
		P_timeask = p_timeask;
	}
	
	

}
