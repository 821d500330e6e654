/*
 * Holds one answer entry in which every field, including IDs, flags and counts, is typed as
 * String, so any numeric or yes/no meaning is left to callers. Three constructors fill different
 * amounts: none, only time, type and body, or all thirteen fields. Fields a constructor skips stay
 * null until their setter runs.
 */
package com.jalvonex.quickwork.bean;

public class HisAnswerBean {
	private String P_aid;//'答题ID',
	private String P_id;//'提问ID',
	private String P_type;//'类型',
	private String P_abody;//'回答内容',
	private String P_apic;//'回答图片',
	private String P_up;//'是否点赞',
	private String P_time;//'详细时间',
	/**
	 * The three-argument constructor never sets this field; it is filled only through the full
	 * constructor or setP_ftime.
	 */
	private String P_ftime;//'相对时间',
	private String P_source;//'来源',
	private String P_alias;//'学生昵称',
	/**
	 * The raw string is stored whole; nothing here splits it into its parts.
	 */
	private String P_photo;//'格式：地址组成||时间;*||地址',
	private String P_isadopt;//是否被采纳0代表否，1代表有
	private String P_questioncount;
					                                                           
	public String getP_aid() {
		return P_aid;
	}
	public void setP_aid(String p_aid) {
		P_aid = p_aid;
	}
	public String getP_id() {
		return P_id;
	}
	public void setP_id(String p_id) {
		P_id = p_id;
	}
	public String getP_type() {
		return P_type;
	}
	public void setP_type(String p_type) {
		P_type = p_type;
	}
	public String getP_abody() {
		return P_abody;
	}
	public void setP_abody(String p_abody) {
		P_abody = p_abody;
	}
	public String getP_apic() {
		return P_apic;
	}
	public void setP_apic(String p_apic) {
		P_apic = p_apic;
	}
	public String getP_up() {
		return P_up;
	}
	public void setP_up(String p_up) {
		P_up = p_up;
	}
	public String getP_time() {
		return P_time;
	}
	public void setP_time(String p_time) {
		P_time = p_time;
	}
	public String getP_source() {
		return P_source;
	}
	public void setP_source(String p_source) {
		P_source = p_source;
	}
	public String getP_alias() {
		return P_alias;
	}
	public void setP_alias(String p_alias) {
		P_alias = p_alias;
	}
	public String getP_photo() {
		return P_photo;
	}
	public void setP_photo(String p_photo) {
		P_photo = p_photo;
	}
	public HisAnswerBean() {}
	public String getP_isadopt() {
		return P_isadopt;
	}
	public void setP_isadopt(String p_isadopt) {
		P_isadopt = p_isadopt;
	}
	public String getP_questioncount() {
		return P_questioncount;
	}
	public void setP_questioncount(String p_questioncount) {
		P_questioncount = p_questioncount;
	}
	/**
	 * The parameters come in the order time, type, body, which differs from the field order; all
	 * three are Strings, so swapped arguments still compile.
	 */
	public HisAnswerBean(String p_time, String p_type,
			String p_abody) {
		super();
		P_time = p_time;
		P_type = p_type;
		P_abody = p_abody;
	}
	public String getP_ftime() {
		return P_ftime;
	}
	public void setP_ftime(String p_ftime) {
		P_ftime = p_ftime;
	}
	/**
	 * Each argument is assigned to the field at the same position in declaration order; since all
	 * thirteen are Strings, a misplaced argument is not caught by the compiler.
	 */
	public HisAnswerBean(String p_aid, String p_id, String p_type,
			String p_abody, String p_apic, String p_up, String p_time,
			String p_ftime, String p_source, String p_alias, String p_photo,
			String p_isadopt, String p_questioncount) {
		super();
		P_aid = p_aid;
		P_id = p_id;
		P_type = p_type;
		P_abody = p_abody;
		P_apic = p_apic;
		P_up = p_up;
		P_time = p_time;
		P_ftime = p_ftime;
		P_source = p_source;
		P_alias = p_alias;
		P_photo = p_photo;
		P_isadopt = p_isadopt;
		P_questioncount = p_questioncount;
	}
	
	                                                                  
}
