/*
 * Describes one question through grade, subject, offer, times, pictures, body, counts, state,
 * source, nickname and photo, all stored as Strings. The no-argument constructor leaves every
 * field null. The thirteen-argument constructor fills each field in declaration order. Getters and
 * setters share the same storage.
 */
package com.jalvonex.quickwork.bean;

public class HisQdetailBean {
/**
 * Kept as a String code, so callers must parse it or compare it as text.
 */
private String P_qclass;//年级，0初一1初二，。。。
private String P_qsub;
private String P_offerct;//悬赏点
private String P_qtime;//提问时间
private String P_ftime;//距离当前时间目前时间不适合
/**
 * Holds all picture references as one string; this class does not split it.
 */
private String P_qpic;
	//以@##@作分割图片之间
private String P_qbody;
private String P_coutPrect;
private String P_acount;
/**
 * Nothing checks the state against the values listed above, so any text is stored as given.
 */
private String P_state;//0代表提问等待被回答,1代表有同学参与回答,2代表问题结束
private String P_qsource;
private String P_alias;//答题者昵称 
private String P_photo;//答题者头像
public String getP_qclass() {
	return P_qclass;
}
public void setP_qclass(String p_qclass) {
	this.P_qclass = p_qclass;
}
public String getP_qsub() {
	return P_qsub;
}
public void setP_qsub(String p_qsub) {
	this.P_qsub = p_qsub;
}
public String getP_offerct() {
	return P_offerct;
}
public void setP_offerct(String p_offerct) {
	this.P_offerct = p_offerct;
}
public String getP_qtime() {
	return P_qtime;
}
public void setP_qtime(String p_qtime) {
	this.P_qtime = p_qtime;
}
public String getP_qpic() {
	return P_qpic;
}
public void setP_qpic(String p_qpic) {
	this.P_qpic = p_qpic;
}
public String getP_qbody() {
	return P_qbody;
}
public void setP_qbody(String p_qbody) {
	this.P_qbody = p_qbody;
}
public String getP_coutPrect() {
	return P_coutPrect;
}
public void setP_coutPrect(String p_coutPrect) {
	this.P_coutPrect = p_coutPrect;
}
public String getP_acount() {
	return P_acount;
}
public void setP_acount(String p_acount) {
	this.P_acount = p_acount;
}
public String getP_state() {
	return P_state;
}
public void setP_state(String p_state) {
	this.P_state = p_state;
}
public String getP_qsource() {
	return P_qsource;
}
public void setP_qsource(String p_qsource) {
	this.P_qsource = p_qsource;
}
public HisQdetailBean() {}
public String getP_ftime() {
	return P_ftime;
}
public void setP_ftime(String p_ftime) {
	this.P_ftime = p_ftime;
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
/**
 * Parameter order matches field declaration order; because every parameter is a String, passing
 * one in the wrong slot compiles and silently mislabels data.
 */
public HisQdetailBean(String p_qclass, String p_qsub, String p_offerct,
		String p_qtime, String p_ftime, String p_qpic, String p_qbody,
		String p_coutPrect, String p_acount, String p_state, String p_qsource,
		String p_alias, String p_photo) {
	super();
	P_qclass = p_qclass;
	P_qsub = p_qsub;
	P_offerct = p_offerct;
	P_qtime = p_qtime;
	P_ftime = p_ftime;
	P_qpic = p_qpic;
	P_qbody = p_qbody;
	P_coutPrect = p_coutPrect;
	P_acount = p_acount;
	P_state = p_state;
	P_qsource = p_qsource;
	P_alias = p_alias;
	P_photo = p_photo;
}


}
