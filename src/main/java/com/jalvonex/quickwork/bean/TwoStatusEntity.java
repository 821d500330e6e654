/*
 * Groups three strings for one entry of a diary record, a year, a date and a sleep-time
 * distribution, each with a plain getter and setter and no parsing.
 */
package com.jalvonex.quickwork.bean;

public class TwoStatusEntity {
	private String childYear;
	private String childDate;
	private String childDistrib;// 睡觉时间分布

	public String getChildYear() {
		return childYear;
	}

	public void setChildYear(String childYear) {
		this.childYear = childYear;
	}

	public String getChildDate() {
		return childDate;
	}

	public void setChildDate(String childDate) {
		this.childDate = childDate;
	}

	public String getChildDistrib() {
		return childDistrib;
	}

	public void setChildDistrib(String childDistrib) {
		this.childDistrib = childDistrib;
	}
}
