/*
 * Serializable holder for seven String fields of one XueBa record, each with a plain getter and
 * setter that neither checks nor changes the value. An instance is either built empty and filled
 * through setters, or filled in one step by the seven-argument constructor, whose parameters
 * follow the field order. Any field may be null.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

/**
 * 学霸实体类
 */
public class XueBa implements Serializable {
	
	/**
	 * Declared so Java serialization uses this fixed value instead of one computed from the class
	 * shape; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String P_id;
	private String P_alias;
	private String P_photo;
	private String P_inclass;
	private String P_qaclass;
	private String P_isb;
	private String P_dosub;
	
	
	
	public XueBa(String p_id, String p_alias, String p_photo, String p_inclass,
			String p_qaclass, String p_isb, String p_dosub) {
		P_id = p_id;
		P_alias = p_alias;
		P_photo = p_photo;
		P_inclass = p_inclass;
		P_qaclass = p_qaclass;
		P_isb = p_isb;
		P_dosub = p_dosub;
	}
	public XueBa() {
	}
	
	public String getP_id() {
		return P_id;
	}
	public void setP_id(String p_id) {
		P_id = p_id;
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
	public String getP_inclass() {
		return P_inclass;
	}
	public void setP_inclass(String p_inclass) {
		P_inclass = p_inclass;
	}
	public String getP_qaclass() {
		return P_qaclass;
	}
	public void setP_qaclass(String p_qaclass) {
		P_qaclass = p_qaclass;
	}
	public String getP_isb() {
		return P_isb;
	}
	public void setP_isb(String p_isb) {
		P_isb = p_isb;
	}
	public String getP_dosub() {
		return P_dosub;
	}
	public void setP_dosub(String p_dosub) {
		P_dosub = p_dosub;
	}

}
