/*
 * Holds one dated text entry: an Integer id, its content, and two time strings, a formatted one
 * and a raw one, filled either by the four-argument constructor or by setters.
 */
package com.jalvonex.quickwork.bean;

public class SignDairy {
	private Integer P_id;
	private String P_content;
	private String P_timeF;
	private String P_time;

	public SignDairy() {
	}

	public SignDairy(Integer p_id, String p_content, String p_ftime,
			String p_time) {
		super();
		P_id = p_id;
		P_content = p_content;
		this.P_timeF = p_ftime;
		P_time = p_time;
	}

	public Integer getP_id() {
		return P_id;
	}

	public void setP_id(Integer p_id) {
		P_id = p_id;
	}

	public String getP_content() {
		return P_content;
	}

	public void setP_content(String p_content) {
		P_content = p_content;
	}

	public String getP_timeF() {
		return P_timeF;
	}

	/**
	 * Writes P_timeF, the field read by getP_timeF, even though the setter name differs from the
	 * getter's.
	 */
	public void setP_ftime(String p_ftime) {
		this.P_timeF = p_ftime;
	}

	public String getP_time() {
		return P_time;
	}

	public void setP_time(String p_time) {
		P_time = p_time;
	}

}
