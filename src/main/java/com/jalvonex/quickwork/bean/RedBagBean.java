/*
 * Stores red-bag details and derives userCount from the comma-separated user string.
 */
package com.jalvonex.quickwork.bean;

import com.jalvonex.quickwork.util.StringUtil;

public class RedBagBean {
	/**
	 * Stays -1 until setUser gets a value that StringUtil.empty does not report as empty, and
	 * there is no setter for it.
	 */
	private int userCount = -1;// 人数
	private String mto;// 项目id
	private int count;// 个数
	private String mid;// 红包id
	private String user;// 用户列表
	private String mcont;// 红包内容

	public String getMcont() {
		return mcont;
	}

	public void setMcont(String mcont) {
		this.mcont = mcont;
	}

	public int getUserCount() {
		return userCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		// Counts the pieces after splitting on commas: "a,b,c" gives 3, and "a,b," gives 2 because
		// split drops trailing empty strings. A value reported as empty leaves the previous count
		// in place.
		if (!StringUtil.empty(user)) {
			userCount = user.split(",").length;
		}
		this.user = user;
	}

	public String getMto() {
		return mto;
	}

	public void setMto(String mto) {
		this.mto = mto;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

}
