/*
 * Holds one advertisement-style record as plain mutable fields, each with a getter and setter and
 * no logic between them. The class implements Serializable, so instances can go through Java
 * serialization; every field stays null or zero until its setter is called.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

public class AdvertiseBean implements Serializable{
	/**
	 * Changing this constant makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4525389323702256117L;
	
	private String _id;
	private String P_body;
	private String P_title;
	private int P_type;
	private String P_url;
	
	private String P_shareText;
	private String P_sharePic;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getP_body() {
		return P_body;
	}
	public void setP_body(String p_body) {
		P_body = p_body;
	}
	public String getP_title() {
		return P_title;
	}
	public void setP_title(String p_title) {
		P_title = p_title;
	}
	public int getP_type() {
		return P_type;
	}
	public void setP_type(int p_type) {
		P_type = p_type;
	}
	public String getP_url() {
		return P_url;
	}
	public void setP_url(String p_url) {
		P_url = p_url;
	}
	public String getP_shareText() {
		return P_shareText;
	}
	public void setP_shareText(String p_shareText) {
		P_shareText = p_shareText;
	}
	public String getP_sharePic() {
		return P_sharePic;
	}
	public void setP_sharePic(String p_sharePic) {
		P_sharePic = p_sharePic;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
