/*
 * Groups a list of date strings with four String counters or flags, each behind a getter and
 * setter.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

public class CalendBean {
/**
 * The list reference itself is stored and returned, so a caller that changes the returned list
 * changes this object's state; the field stays null until it is set.
 */
private List<String> P_dateList;
private String P_isNow;
private String P_ncount;
private String P_nday;
private String P_userday;
public List<String> getP_dateList() {
	return P_dateList;
}
public void setP_dateList(List<String> p_dateList) {
	this.P_dateList = p_dateList;
}
public String getP_isNow() {
	return P_isNow;
}
public void setP_isNow(String p_isNow) {
	this.P_isNow = p_isNow;
}
public String getP_nday() {
	return P_nday;
}
public void setP_nday(String p_nday) {
	this.P_nday = p_nday;
}
public String getP_ncount() {
	return P_ncount;
}
public void setP_ncount(String p_ncount) {
	this.P_ncount = p_ncount;
}
public String getP_userday() {
	return P_userday;
}
public void setP_userday(String p_userday) {
	this.P_userday = p_userday;
}

}
