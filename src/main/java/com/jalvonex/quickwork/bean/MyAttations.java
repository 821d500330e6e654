/*
 * Describes one related person with string fields and an int relation attribute, each reached
 * through a getter and setter.
 */
package com.jalvonex.quickwork.bean;

public class MyAttations {

	private String P_id;// 人id
	private String P_uId;// 用户id
	private String P_alias;// 别名
	private String P_photo;// t端头像地址
	/**
	 * The level is kept as text, not as a number.
	 */
	private String P_level;// 经验级别
	/**
	 * As an int, P_attr reads 0 until setP_attr runs, so 0 cannot be told apart from an unset
	 * value.
	 */
	private int P_attr; // 关系属性

	public String getP_id() {
		return P_id;
	}

	public void setP_id(String p_id) {
		this.P_id = p_id;
	}

	public String getP_uId() {
		return P_uId;
	}

	public void setP_uId(String p_uId) {
		this.P_uId = p_uId;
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

	public String getP_level() {
		return P_level;
	}

	public void setP_level(String p_level) {
		this.P_level = p_level;
	}

	public int getP_attr() {
		return P_attr;
	}

	public void setP_attr(int p_attr) {
		this.P_attr = p_attr;
	}

}
