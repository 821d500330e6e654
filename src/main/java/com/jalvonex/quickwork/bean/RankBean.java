/*
 * Holds one ranking entry with getters and setters, and only P_count is an int.
 */
package com.jalvonex.quickwork.bean;

public class RankBean {
	private String P_id;// 人id
	private int P_count;// 批阅t贝数量
	private String P_alias;// 昵称
	private String P_photo;// t端头像地址
	/**
	 * Stored as text rather than a number, so Integer.parseInt throws NumberFormatException when
	 * it holds a word instead of digits.
	 */
	private String P_rank;// 用户排名，没有数据返回first

	public String getP_id() {
		return P_id;
	}

	public void setP_id(String p_id) {
		this.P_id = p_id;
	}

	public int getP_count() {
		return P_count;
	}

	public void setP_count(int p_count) {
		this.P_count = p_count;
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

	public String getP_rank() {
		return P_rank;
	}

	public void setP_rank(String p_rank) {
		this.P_rank = p_rank;
	}

}
