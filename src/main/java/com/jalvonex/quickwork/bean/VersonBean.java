/*
 * Carries the server's update answer, namely version, description, download location, store flag
 * and forced-dialog flag, alongside a locally set version string and two login time strings. It is
 * Serializable, with plain accessors and no comparison of versions inside the class.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

/***
 * 版本更新实体bean
 * 
 * 
 */
public class VersonBean implements Serializable{
	private String P_ver;// 版本号
	private String P_dsc;// 该版本描述
	private String P_url;// 新版本下载地址
	private String P_store;// 是否前往应用商店更新，为""表示不去，为非空字符串即表示去
	private boolean P_level;// false表示更新提示对话框可以关闭，为true表示不可以关闭
	private String localVersion;// 本地版本
	private String P_time;//用户登录时间戳
	private String P_ftime;//用户上次登录时间
	

	public String getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}

	public String getP_ver() {
		return P_ver;
	}

	public void setP_ver(String p_ver) {
		this.P_ver = p_ver;
	}

	public String getP_dsc() {
		return P_dsc;
	}

	public void setP_dsc(String p_dsc) {
		this.P_dsc = p_dsc;
	}

	public String getP_url() {
		return P_url;
	}

	public void setP_url(String p_url) {
		this.P_url = p_url;
	}

	/**
	 * Returned unchanged; callers tell the two cases apart by whether the string is empty.
	 */
	public String getP_store() {
		return P_store;
	}

	public void setP_store(String p_store) {
		this.P_store = p_store;
	}

	/**
	 * Defaults to false, so the dialog counts as closable unless true is set.
	 */
	public boolean isP_level() {
		return P_level;
	}

	public void setP_level(boolean p_level) {
		this.P_level = p_level;
	}

	public String getP_time() {
		return P_time;
	}

	public void setP_time(String p_time) {
		P_time = p_time;
	}

	public String getP_ftime() {
		return P_ftime;
	}

	public void setP_ftime(String p_ftime) {
		P_ftime = p_ftime;
	}
}
