/*
 * Holds one item record as plain strings, with a getter and setter for each field. Values such as
 * P_needBean, P_changeTotle and P_changeSurplus therefore stay as text, and any arithmetic on them
 * needs parsing by the caller. Implementing Serializable lets an instance be written with Java
 * serialization, and every field is a String.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

public class MallZoonBean implements Serializable {

	private String P_description;
	private String P_id;
	private String P_mainTitle;
	private String P_subTitle;
	private String P_thumbPic;
	/**
	 * Stored as one string, and nothing here splits it into separate pictures.
	 */
	private String P_swichPics;
	private String P_waresId;
	private String P_time;

	/**
	 * These three count-like values are kept as strings, so parsing them with Integer.parseInt
	 * throws NumberFormatException on null or non-numeric text and callers must check first.
	 */
	private String P_needBean;
	private String P_changeTotle;
	private String P_changeSurplus;

	public String getP_waresId() {
		return P_waresId;
	}

	public void setP_waresId(String p_waresId) {
		this.P_waresId = p_waresId;
	}

	public String getP_time() {
		return P_time;
	}

	public void setP_time(String p_time) {
		this.P_time = p_time;
	}

	public String getP_id() {
		return P_id;
	}

	public void setP_id(String p_id) {
		this.P_id = p_id;
	}

	public String getP_mainTitle() {
		return P_mainTitle;
	}

	public void setP_mainTitle(String p_mainTitle) {
		this.P_mainTitle = p_mainTitle;
	}

	public String getP_subTitle() {
		return P_subTitle;
	}

	public void setP_subTitle(String p_subTitle) {
		this.P_subTitle = p_subTitle;
	}

	public String getP_changeTotle() {
		return P_changeTotle;
	}

	public void setP_changeTotle(String p_changeTotle) {
		this.P_changeTotle = p_changeTotle;
	}

	public String getP_needBean() {
		return P_needBean;
	}

	public void setP_needBean(String p_needBean) {
		this.P_needBean = p_needBean;
	}

	public String getP_changeSurplus() {
		return P_changeSurplus;
	}

	public void setP_changeSurplus(String p_changeSurplus) {
		this.P_changeSurplus = p_changeSurplus;
	}

	public String getP_thumbPic() {
		return P_thumbPic;
	}

	public void setP_thumbPic(String p_thumbPic) {
		this.P_thumbPic = p_thumbPic;
	}

	public String getP_swichPics() {
		return P_swichPics;
	}

	public void setP_swichPics(String p_swichPics) {
		this.P_swichPics = p_swichPics;
	}

	public String getP_description() {
		return P_description;
	}

	public void setP_description(String p_description) {
		this.P_description = p_description;
	}

}
