/*
 * Gathers answer fields, fields about its question and fields about the answer's author into one
 * flat object. All fields are public, so the getters and setters are only another route to the
 * same storage, and a write through either is seen by both. No method checks or converts a value,
 * so codes and timestamps stay exactly as supplied.
 */
package com.jalvonex.quickwork.bean;

public class Answer {
	// answer
	public String P_aId;//回答ID
	public String P_qId;//问题ID
	public String P_body;//内容
	public String P_pic;//图片
	/**
	 * Stored as an int, while P_report keeps its flag as a String, so comparisons must use the
	 * matching type for each field.
	 */
	public int P_adopt;//是否采纳--0-否-1-是
	public String P_report;//是否举报--0-否-1-是
	public String P_timeF;//相对时间
	/**
	 * Kept as the raw String; nothing here parses it, so a malformed value only shows up where it
	 * is later read.
	 */
	public String P_time;//(原先)时间--yyyyMMddHHmmss＝20140101010101
	public int P_offervalue;//奖励QB
	public int P_systemvalue;//问题扣取系统ＱＢ
	public String P_finishtype;//结束方式 0=正常结束 1=手动结束
	// question
	public String P_asker;//向谁提问
	public String P_subject;//科目
	public int P_pattern;//'0 照搜模式,1 搜题模式,2 悬赏模式,3 触屏模式'
	public int P_answcount; // 回答数目   
	// answer author
	public String P_alias;//回答者昵称
	/**
	 * Unlike its siblings this field starts with a lower-case p, but its accessors are still named
	 * getP_photo and setP_photo, so code reading the field directly must use p_photo.
	 */
	public String p_photo;//回答者头像
	
	public int P_offerGet;//零食红包QB（宿主得QB）
	public int P_sysGet;//系统红包（回答者得QB）
	
	public int getP_offerGet() {
		return P_offerGet;
	}
	public void setP_offerGet(int p_offerGet) {
		P_offerGet = p_offerGet;
	}
	public int getP_sysGet() {
		return P_sysGet;
	}
	public void setP_sysGet(int p_sysGet) {
		P_sysGet = p_sysGet;
	}
	public int getP_answcount() {
		return P_answcount;
	}
	public void setP_answcount(int p_answcount) {
		P_answcount = p_answcount;
	}
	public String getP_finishtype() {
		return P_finishtype;
	}
	public void setP_finishtype(String p_finishtype) {
		P_finishtype = p_finishtype;
	}
	public String getP_asker() {
		return P_asker;
	}
	public void setP_asker(String p_asker) {
		this.P_asker = p_asker;
	}
	public String getP_qId() {
		return P_qId;
	}
	public void setP_qId(String p_qId) {
		P_qId = p_qId;
	}
	public String getP_aId() {
		return P_aId;
	}
	public void setP_aId(String p_aId) {
		P_aId = p_aId;
	}
	public String getP_body() {
		return P_body;
	}
	public void setP_body(String p_body) {
		P_body = p_body;
	}
	public String getP_pic() {
		return P_pic;
	}
	public void setP_pic(String p_pic) {
		P_pic = p_pic;
	}
	public int getP_adopt() {
		return P_adopt;
	}
	public void setP_adopt(int p_adopt) {
		P_adopt = p_adopt;
	}
	public String getP_report() {
		return P_report;
	}
	public void setP_report(String p_report) {
		P_report = p_report;
	}
	public String getP_timeF() {
		return P_timeF;
	}
	public void setP_timeF(String p_timeF) {
		P_timeF = p_timeF;
	}
	public String getP_time() {
		return P_time;
	}
	public void setP_time(String p_time) {
		P_time = p_time;
	}
	public int getP_offervalue() {
		return P_offervalue;
	}
	public void setP_offervalue(int p_offervalue) {
		P_offervalue = p_offervalue;
	}
	public int getP_systemvalue() {
		return P_systemvalue;
	}
	public void setP_systemvalue(int p_systemvalue) {
		P_systemvalue = p_systemvalue;
	}
	public void setP_pattern(int p_pattern){
		this.P_pattern = p_pattern;
	}
	public int getP_pattern(){
		return P_pattern;
	}
	public String getP_subject() {
		return P_subject;
	}
	public void setP_subject(String p_subject) {
		P_subject = p_subject;
	}
	public String getP_alias() {
		return P_alias;
	}
	public void setP_alias(String p_alias) {
		P_alias = p_alias;
	}
	public String getP_photo() {
		return p_photo;
	}
	/**
	 * The parameter has the same name as the field, so this. is required; without it the
	 * assignment would write the parameter to itself and leave the field unchanged.
	 */
	public void setP_photo(String p_photo) {
		this.p_photo = p_photo;
	}	
}
