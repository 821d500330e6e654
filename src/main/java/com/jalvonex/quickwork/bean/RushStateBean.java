/*
 * Plain bean for one rush-answer state: an integer id and a display name.
 */
package com.jalvonex.quickwork.bean;

/**
 * 抢答动态，对应rushanswer_info表
 */
public class RushStateBean {
	private int id;
	private String stateName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
