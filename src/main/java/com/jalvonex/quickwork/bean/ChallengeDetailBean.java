package com.jalvonex.quickwork.bean;

/**
 * Public fields only, no accessors.
 */
public class ChallengeDetailBean {
	public int P_status;				// 状态码（用于UI判断）
	public int P_brains;				// 得到脑力值
}
