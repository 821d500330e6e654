/*
 * Holds one question's fields as strings. They are filled either all at once by the nine-argument
 * constructor or one by one through setters after the empty constructor.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

public class MyQuestion implements Serializable {
	
	/**
	 * Arguments are assigned by position in field order, so swapping two string arguments still
	 * compiles but stores the values in the wrong fields. Every value is kept as text, counts such
	 * as P_acount included.
	 */
	public MyQuestion(String p_qid, String p_qclass, String p_qsub,
			String p_qbody, String p_qpic, String p_qtime, String p_acount,
			String p_offerct, String p_coutPrect) {
		super();
		P_qid = p_qid;
		P_qclass = p_qclass;
		P_qsub = p_qsub;
		P_qbody = p_qbody;
		P_qpic = p_qpic;
		P_qtime = p_qtime;
		P_acount = p_acount;
		P_offerct = p_offerct;
		P_coutPrect = p_coutPrect;
	}

	/**
	 * Leaves every field null until the matching setter is called.
	 */
	public MyQuestion() {
		super();
	}

	private String P_qid;// 问题id
	private String P_qclass;// 年级id
	private String P_qsub;// 科目id
	private String P_qbody;// 问题文本
	private String P_qpic;// 问题图片地址
	private String P_qtime;// 问题时间
	/**
	 * Counts and the offer stay strings, so sorting them as text puts "10" before "9", and they
	 * must be parsed before comparing.
	 */
	private String P_acount;// 回答数
	private String P_offerct;// 悬赏
	private String P_coutPrect;//设置问题为优质问题可以生效多少人次

	public String getP_qid() {
		return P_qid;
	}

	public void setP_qid(String p_qid) {
		this.P_qid = p_qid;
	}

	public String getP_qclass() {
		return P_qclass;
	}

	public void setP_qclass(String p_qclass) {
		this.P_qclass = p_qclass;
	}

	public String getP_qsub() {
		return P_qsub;
	}

	public void setP_qsub(String p_qsub) {
		this.P_qsub = p_qsub;
	}

	public String getP_qbody() {
		return P_qbody;
	}

	public void setP_qbody(String p_qbody) {
		this.P_qbody = p_qbody;
	}

	public String getP_qpic() {
		return P_qpic;
	}

	public void setP_qpic(String p_qpic) {
		this.P_qpic = p_qpic;
	}

	public String getP_qtime() {
		return P_qtime;
	}

	public void setP_qtime(String p_qtime) {
		this.P_qtime = p_qtime;
	}

	public String getP_acount() {
		return P_acount;
	}

	public void setP_acount(String p_acount) {
		this.P_acount = p_acount;
	}

	public String getP_offerct() {
		return P_offerct;
	}

	public void setP_offerct(String p_offerct) {
		this.P_offerct = p_offerct;
	}
	public String getP_coutPrect() {
		return P_coutPrect;
	}

	public void setP_coutPrect(String p_coutPrect) {
		this.P_coutPrect = p_coutPrect;
	}

}
