/*
 * Holds a user's sign-in state as counters and a reward range: whether signed in, consecutive and
 * total days, the awarded amount and its minimum and maximum. Values are copied in unchanged with
 * no range checks, so nothing here enforces awardnum lying between rangmin and rangmax.
 */
package com.jalvonex.quickwork.bean;

/**
 * 签到实体
 * 
 * 
 */
public class SignInBean {
	/** 用户ID */

	private String userId;
	/** 签到状态 */
	private int hassign;
	/** 连续签到天数 */
	private int consign;
	/** 奖励 范围随机秒脑 */
	private int awardnum;
	/** 秒脑范围最小值 */
	private int rangmin;
	/** 秒脑范围最大值 */
	private int rangmax;
	/** 总共签到天数 */
	private int allsign;

	/**
	 * Leaves every int at 0 and userId null, for filling through setters.
	 */
	public SignInBean() {

	}

	/**
	 * The arguments after userId are all positional ints, so callers must keep this exact order:
	 * status, consecutive days, award, minimum, maximum, total days.
	 */
	public SignInBean(String userId, int hassign, int consign, int awardnum,
			int rangmin, int rangmax, int allsign) {
		this.userId = userId;
		this.hassign = hassign;
		this.consign = consign;
		this.awardnum = awardnum;
		this.rangmin = rangmin;
		this.rangmax = rangmax;
		this.allsign = allsign;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getHassign() {
		return hassign;
	}

	public void setHassign(int hassign) {
		this.hassign = hassign;
	}

	public int getConsign() {
		return consign;
	}

	public void setConsign(int consign) {
		this.consign = consign;
	}

	public int getAwardnum() {
		return awardnum;
	}

	public void setAwardnum(int awardnum) {
		this.awardnum = awardnum;
	}

	public int getRangmin() {
		return rangmin;
	}

	public void setRangmin(int rangmin) {
		this.rangmin = rangmin;
	}

	public int getRangmax() {
		return rangmax;
	}

	public void setRangmax(int rangmax) {
		this.rangmax = rangmax;
	}

	public int getAllsign() {
		return allsign;
	}

	public void setAllsign(int allsign) {
		this.allsign = allsign;
	}

}
