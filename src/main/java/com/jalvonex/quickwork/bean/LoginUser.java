/*
 * Holds six String fields for a user, filled either by the six-argument constructor or by the
 * no-argument constructor followed by setters.
 */
package com.jalvonex.quickwork.bean;

public class LoginUser {
	private String P_id;
	private String P_alias;
	private String P_photo;
	private String P_inclass;
	private String P_time;
	/**
	 * Only this field has a lower-case name, so the constructor parameter shares it and needs
	 * this. to reach the field; without it the field would stay null.
	 */
	private String wl;
	
	
	
	public LoginUser(String p_id, String p_alias, String p_photo,
			String p_inclass, String p_time, String wl) {
		super();
		P_id = p_id;
		P_alias = p_alias;
		P_photo = p_photo;
		P_inclass = p_inclass;
		P_time = p_time;
		this.wl = wl;
	}
	public String getWl() {
		return wl;
	}
	public void setWl(String wl) {
		this.wl = wl;
	}
	public String getP_time() {
		return P_time;
	}
	public void setP_time(String p_time) {
		this.P_time = p_time;
	}
	public LoginUser() {
		super();
	}
	public String getP_id() {
		return P_id;
	}
	public void setP_id(String p_id) {
		this.P_id = p_id;
	}
	public String getP_alias() {
		return P_alias;
	}
	public void setP_alias(String p_alias) {
		this.P_alias = p_alias;
	}
	public String getP_photo() {
		return P_photo;
	}
	public void setP_photo(String p_photo) {
		this.P_photo = p_photo;
	}
	public String getP_inclass() {
		return P_inclass;
	}
	public void setP_inclass(String p_inclass) {
		this.P_inclass = p_inclass;
	}
	
}
