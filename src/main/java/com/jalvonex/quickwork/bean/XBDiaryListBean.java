/*
 * Holds one diary record: id, time and record strings plus a list of TwoStatusEntity entries. The
 * three strings are public yet also have accessors, while twoList is private and starts null.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

public class XBDiaryListBean {
	 public String P_id;
	 public String P_time;
	 public String P_record;
	 
	public String getP_id() {
		return P_id;
	}
	public void setP_id(String p_id) {
		this.P_id = p_id;
	}
	public String getP_time() {
		return P_time;
	}
	public void setP_time(String p_time) {
		this.P_time = p_time;
	}
	public String getP_record() {
		return P_record;
	}
	public void setP_record(String p_record) {
		this.P_record = p_record;
	}
	private List<TwoStatusEntity> twoList;
	public List<TwoStatusEntity> getTwoList() {
		return twoList;
	}
	public void setTwoList(List<TwoStatusEntity> twoList) {
		this.twoList = twoList;
	}
}
