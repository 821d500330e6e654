/*
 * Holds three display strings for a user, an alias, a photo and a sex value, with plain getters
 * and setters.
 */
package com.jalvonex.quickwork.bean;

public class UserInfo {
	private String P_alias;
	private String P_photo;
	private String P_sex;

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

	public String getP_sex() {
		return P_sex;
	}

	public void setP_sex(String p_sex) {
		this.P_sex = p_sex;
	}
	

}
