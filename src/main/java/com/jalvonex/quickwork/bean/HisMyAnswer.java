/*
 * Serializable record of one answer with its question ID, acceptance flag, time, offer, asker ID,
 * state and red-bean value, all as Strings. It offers a no-argument constructor and one that takes
 * all ten fields, and the getters and setters read and write those same fields.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
 * changing a member can make copies serialized earlier unreadable.
 */
public class HisMyAnswer implements Serializable{
	
	private String P_aid;
	private String P_qid;
	private String P_abody;
	//以@##@作分割图片之间
	private String P_apic;
	private String P_isaccpt;
	private String P_time;
	private String P_offerct;//悬赏点
	private String P_askerId;//答题者id
	private String P_state;//问题状态
	private String P_redbean;//送出红包
	public String getP_redbean() {
		return P_redbean;
	}
	public void setP_redbean(String p_redbean) {
		this.P_redbean = p_redbean;
	}
	public String getP_state() {
		return P_state;
	}
	public void setP_state(String p_state) {
		this.P_state = p_state;
	}
	public String getP_askerId() {
		return P_askerId;
	}
	public void setP_askerId(String p_askerId) {
		this.P_askerId = p_askerId;
	}
	public HisMyAnswer() {
		super();
	}
	
	
	/**
	 * Arguments are assigned in field declaration order; all are Strings, so swapped arguments
	 * compile without error.
	 */
	public HisMyAnswer(String p_aid, String p_qid, String p_abody,
			String p_apic, String p_isaccpt, String p_time, String p_offerct,
			String p_askerId, String p_state, String p_redbean) {
		super();
		P_aid = p_aid;
		P_qid = p_qid;
		P_abody = p_abody;
		P_apic = p_apic;
		P_isaccpt = p_isaccpt;
		P_time = p_time;
		P_offerct = p_offerct;
		P_askerId = p_askerId;
		P_state = p_state;
		P_redbean = p_redbean;
	}
	public String getP_aid() {
		return P_aid;
	}
	public void setP_aid(String p_aid) {
		this.P_aid = p_aid;
	}
	public String getP_qid() {
		return P_qid;
	}
	public void setP_qid(String p_qid) {
		this.P_qid = p_qid;
	}
	public String getP_abody() {
		return P_abody;
	}
	public void setP_abody(String p_abody) {
		this.P_abody = p_abody;
	}
	public String getP_apic() {
		return P_apic;
	}
	public void setP_apic(String p_apic) {
		this.P_apic = p_apic;
	}
	public String getP_isaccpt() {
		return P_isaccpt;
	}
	public void setP_isaccpt(String p_isaccpt) {
		this.P_isaccpt = p_isaccpt;
	}
	public String getP_time() {
		return P_time;
	}
	public void setP_time(String p_time) {
		this.P_time = p_time;
	}
	public String getP_offerct() {
		return P_offerct;
	}
	public void setP_offerct(String p_offerct) {
		this.P_offerct = p_offerct;
	}
	
}
