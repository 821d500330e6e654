/*
 * Holds one item's titles, counts, pictures, description, order and status as Strings, each with a
 * getter and setter, and declares no constructor beyond the default. Counts are text, so any
 * arithmetic needs parsing first, and no setter rejects non-numeric input.
 */
package com.jalvonex.quickwork.bean;

public class MallGoodsDetailBean {
	/**
	 * Every field defaults to null, and getters return null until the matching setter runs, so
	 * callers must check before parsing.
	 */
	private String P_id;
	private String P_mainTitle;
	private String P_subTitle;
	private String P_changeTotle;
	private String P_needBean;
	private String P_changeSurplus;
	/**
	 * P_swichPics is a single String rather than a list; it holds whatever value was set, and no
	 * splitting happens here.
	 */
	private String P_thumbPic;
	private String P_swichPics;
	private String P_description;
	private String P_order;
	private String P_status;
	
	
	public String getP_order() {
		return P_order;
	}
	public void setP_order(String p_order) {
		P_order = p_order;
	}
	public String getP_status() {
		return P_status;
	}
	public void setP_status(String p_status) {
		P_status = p_status;
	}
	public String getP_id() {
		return P_id;
	}
	public void setP_id(String p_id) {
		P_id = p_id;
	}
	public String getP_mainTitle() {
		return P_mainTitle;
	}
	public void setP_mainTitle(String p_mainTitle) {
		P_mainTitle = p_mainTitle;
	}
	public String getP_subTitle() {
		return P_subTitle;
	}
	public void setP_subTitle(String p_subTitle) {
		P_subTitle = p_subTitle;
	}
	public String getP_changeTotle() {
		return P_changeTotle;
	}
	public void setP_changeTotle(String p_changeTotle) {
		P_changeTotle = p_changeTotle;
	}
	public String getP_needBean() {
		return P_needBean;
	}
	public void setP_needBean(String p_needBean) {
		P_needBean = p_needBean;
	}
	public String getP_changeSurplus() {
		return P_changeSurplus;
	}
	public void setP_changeSurplus(String p_changeSurplus) {
		P_changeSurplus = p_changeSurplus;
	}
	public String getP_thumbPic() {
		return P_thumbPic;
	}
	public void setP_thumbPic(String p_thumbPic) {
		P_thumbPic = p_thumbPic;
	}
	public String getP_swichPics() {
		return P_swichPics;
	}
	public void setP_swichPics(String p_swichPics) {
		P_swichPics = p_swichPics;
	}
	public String getP_description() {
		return P_description;
	}
	public void setP_description(String p_description) {
		P_description = p_description;
	}
	
}
