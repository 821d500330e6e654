/*
 * Models one user as a Serializable bean: login and device data, profile and display fields,
 * server counters kept as strings, and client-side flags such as the current-user marker and share
 * tracking. Most members are unchecked getter and setter pairs; the logic lies in the two history
 * tests built on P_history, in compareTo, which orders users by login time newest first, and in
 * toString. Instances come either from the no-arg constructor plus setters or from the long
 * positional constructor, which fills only part of the fields.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

public class User implements Serializable, Comparable<User> {


	/**
	 * Fixed so Java serialization treats saved instances as the same class across rebuilds; change
	 * it only when an incompatible field change is intended.
	 */
	private static final long serialVersionUID = -77015097219571933L;
	/** 用户编号 */
	private String userId;
	/** 用户昵称 */
	private String nickname;
	/** 用户密码 */
	private String password;
	/** 用户年级 */
	private String inclass;
	/** 用户设备编号 */
	private String deviceID;
	/** 教育局编号 */
	private Integer edu;
	/** 当前用户标记，用于界面显示当前用户 */
	private boolean isCurrentUser;
	/** 擅长科目 */
	private String goodat;
	/** 头像路径url 对应P_photo */
	private String head_icon_path;
	/** 文理科类型 0 文科,1 理科,默认为null */
	private Integer wenli;
	/** 手机号码 */
	private String mobile;
	/** 用户最后登录时间，取这个字段才能实现倒叙排序 */
	private String logintime;
	
	/** 用户提问数 */
	private String P_qct;

	/** 用户回答数 */
	private String P_act;

	/** 采纳数 */
	private String P_adopt;

	/** 关注数 */
	private String P_atts;

	/** 头像 **/
	private String P_photo;

	/** 粉丝数 */
	private String P_funs;

	private String P_qaclass;

	/** 运势最小值 */
	private String P_qamin;

	/** 运势最大值 */
	private String P_qamax;

	/** 一次性专属红包的编号;" " 表示没有 */
	private String P_redbagid;

	/** 新浪分享语 */
	private String P_qaalias;

	/** QQ分享语 */
	private String P_wdexp;

	/** 秒币 */
	private String P_bean;
	
	/** 是否隐藏了提问和解答 */
	private int P_history;
	
	/** VIP级别 只做本客户端VIP判断*/
	private String P_xblevel;
	
	private int cancel_share_count;//用户随机数
	private String cancel_share_date;//最后一次分享日期
	
	private String QQ_openId;//QQ登录的唯一唯一标识
	/**
	 * Integer rather than int, so it reads null until set, distinct from any of the listed login
	 * codes.
	 */
	private Integer login_type;//登录方式(1:正常登录;2:QQ网页登录,3:QQ客户端登录) 
	/** 被采纳数(被关注数) */
	private int P_att;
	/** 用户别名 */
	private String P_alias;
	/** 是否绑定手机 */
	private String P_isb;

	/** 推送用, 自定义消息类型 */
	public int pushType = -1;
	
	/** 用户保护 */
	private int P_protect;

	public String getP_xblevel() {
		return P_xblevel;
	}

	public void setP_xblevel(String p_xblevel) {
		P_xblevel = p_xblevel;
	}

	public int getCancel_share_count() {
		return cancel_share_count;
	}

	public void setCancel_share_count(int cancel_share_count) {
		this.cancel_share_count = cancel_share_count;
	}

	public String getCancel_share_date() {
		return cancel_share_date;
	}

	public void setCancel_share_date(String cancel_share_date) {
		this.cancel_share_date = cancel_share_date;
	}
	
	public String getQQ_openId() {
		return QQ_openId;
	}

	public void setQQ_openId(String qQ_openId) {
		QQ_openId = qQ_openId;
	}
	
	public Integer getLogin_type() {
		return login_type;
	}

	public void setLogin_type(Integer login_type) {
		this.login_type = login_type;
	}

	/**
	 * Unlike string counters such as P_atts, this count is an int, so it defaults to 0 rather than
	 * null.
	 */
	public int getP_att() {
		return P_att;
	}

	public void setP_att(int p_att) {
		P_att = p_att;
	}

	public String getP_alias() {
		return P_alias;
	}

	public void setP_alias(String p_alias) {
		this.P_alias = p_alias;
	}

	public int getP_history() {
		return P_history;
	}

	public void setP_history(int history) {
		this.P_history = history;
	}

	/**
	 * True when P_history is 1 or 2; with 1 both this and hasHisAnswer are true, with 3 only
	 * hasHisAnswer, and with 0 or any other value neither.
	 */
	public boolean hasHisQues() {
		return P_history == 1 || P_history == 2;
	}

	/**
	 * True when P_history is 1 or 3; for example a value of 2 makes this false while hasHisQues is
	 * true.
	 */
	public boolean hasHisAnswer() {
		return P_history == 1 || P_history == 3;
	}

	public String getP_isb() {
		return P_isb;
	}

	public void setP_isb(String p_isb) {
		this.P_isb = p_isb;
	}

	/**
	 * Held as a string; no numeric conversion happens here.
	 */
	public String getP_bean() {
		return P_bean;
	}
	
	
	public int getP_protect() {
		return P_protect;
	}

	public void setP_protect(int p_protect) {
		P_protect = p_protect;
	}

	public void setP_bean(String p_bean) {
		P_bean = p_bean;
	}

	/**
	 * Separate from userId: the two ids are stored and set independently and nothing keeps them in
	 * step.
	 */
	private String p_id;

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getGoodat() {
		return goodat;
	}

	public void setGoodat(String goodat) {
		this.goodat = goodat;
	}

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getWenli() {
		return wenli;
	}

	public void setWenli(Integer wenli) {
		this.wenli = wenli;
	}

	/**
	 * Leaves every field at its default, references null and ints 0, except pushType, which starts
	 * at -1.
	 */
	public User() {
		super();
	}

	public String getHead_icon_path() {
		return head_icon_path;
	}

	public void setHead_icon_path(String head_icon_path) {
		this.head_icon_path = head_icon_path;
	}

	/**
	 * Writes the same field as setIsCurrentUser; either setter may be used.
	 */
	public void setCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
	}

	public boolean getIsCurrentUser() {
		return isCurrentUser;
	}

	public void setIsCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
	}

	/**
	 * All arguments are positional and nearly all are strings, so a swap still compiles; P_photo
	 * comes after P_qaclass here, not in field order. Fields not in the list, such as logintime,
	 * P_history, P_alias, P_att and the share and login-type data, keep their defaults.
	 */
	public User(String userId, String nickname, String password,
			String inclass, String deviceID, Integer edu,
			boolean isCurrentUser, String goodat, String head_icon_path,
			Integer wenli, String mobile, String P_qct, String P_act,
			String P_adopt, String P_atts, String P_funs, String P_qaclass,
			String P_photo, String P_qamin, String P_qamax,
			String P_redbagid, String P_qaalias, String P_wdexp,
			String P_bean, String p_isb) {
		super();
		this.userId = userId;
		this.nickname = nickname;
		this.password = password;
		this.inclass = inclass;
		this.deviceID = deviceID;
		this.edu = edu;
		this.isCurrentUser = isCurrentUser;
		this.goodat = goodat;
		this.head_icon_path = head_icon_path;
		this.wenli = wenli;
		this.mobile = mobile;
		this.P_qct = P_qct;
		this.P_act = P_act;
		this.P_adopt = P_adopt;
		this.P_atts = P_atts;
		this.P_funs = P_funs;
		this.P_qaclass = P_qaclass;
		this.P_photo = P_photo;
		this.P_qamin = P_qamin;
		this.P_qamax = P_qamax;
		this.P_redbagid = P_redbagid;
		this.P_qaalias = P_qaalias;
		this.P_wdexp = P_wdexp;
		this.P_bean = P_bean;
		this.P_isb=p_isb;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInclass() {
		return inclass;
	}

	public void setInclass(String inclass) {
		this.inclass = inclass;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public Integer getEdu() {
		return edu;
	}

	public void setEdu(Integer edu) {
		this.edu = edu;
	}

	public String getP_qct() {
		return P_qct;
	}

	public void setP_qct(String p_qct) {
		this.P_qct = p_qct;
	}

	public String getP_act() {
		return P_act;
	}

	public void setP_act(String p_act) {
		this.P_act = p_act;
	}

	public String getP_adopt() {
		return P_adopt;
	}

	public void setP_adopt(String p_adopt) {
		this.P_adopt = p_adopt;
	}

	public String getP_atts() {
		return P_atts;
	}

	public void setP_atts(String p_atts) {
		this.P_atts = p_atts;
	}

	public String getP_funs() {
		return P_funs;
	}

	public void setP_funs(String p_funs) {
		this.P_funs = p_funs;
	}

	public String getP_qaclass() {
		return P_qaclass;
	}

	public void setP_qaclass(String p_qaclass) {
		this.P_qaclass = p_qaclass;
	}

	public String getP_qamin() {
		return P_qamin;
	}

	public void setP_qamin(String p_qamin) {
		this.P_qamin = p_qamin;
	}

	public String getP_qamax() {
		return P_qamax;
	}

	public void setP_qamax(String p_qamax) {
		this.P_qamax = p_qamax;
	}

	public String getP_redbagid() {
		return P_redbagid;
	}

	public void setP_redbagid(String p_redbagid) {
		this.P_redbagid = p_redbagid;
	}

	public String getP_qaalias() {
		return P_qaalias;
	}

	public void setP_qaalias(String p_qaalias) {
		this.P_qaalias = p_qaalias;
	}

	public String getP_wdexp() {
		return P_wdexp;
	}

	public void setP_wdexp(String p_wdexp) {
		this.P_wdexp = p_wdexp;
	}

	public String getP_photo() {
		return P_photo;
	}

	public void setP_photo(String p_photo) {
		this.P_photo = p_photo;
	}

	/**
	 * Orders by logintime descending: both values are parsed as longs, so 200 against 100 yields
	 * -1 and puts this user first, while equal values yield 0. A null or non-numeric logintime on
	 * either side throws NumberFormatException, so every user in a sorted list needs a numeric
	 * login time set.
	 */
	@Override
	public int compareTo(User another) {
		long log1 = Long.parseLong(getLogintime());
		long log2 = Long.parseLong(another.getLogintime());
		return log1 > log2 ? -1 : (log1 < log2 ? 1 : 0);
	}

	/**
	 * Covers the identity, profile and counter fields up to P_wdexp plus logintime; P_bean, P_isb,
	 * P_alias, P_history, P_xblevel and pushType, among others, are not printed.
	 */
	@Override
	public String toString() {
		return "User [userId=" + userId + ", nickname=" + nickname
				+ ", password=" + password + ", inclass=" + inclass
				+ ", deviceID=" + deviceID + ", edu=" + edu
				+ ", isCurrentUser=" + isCurrentUser + ", goodat=" + goodat
				+ ", head_icon_path=" + head_icon_path + ", wenli=" + wenli
				+ ", mobile=" + mobile + ", logintime=" + logintime
				+ ", P_qct=" + P_qct + ", P_act=" + P_act + ", P_adopt="
				+ P_adopt + ", P_atts=" + P_atts + ", P_photo=" + P_photo
				+ ", P_funs=" + P_funs + ", P_qaclass=" + P_qaclass
				+ ", P_qamin=" + P_qamin + ", P_qamax=" + P_qamax
				+ ", P_redbagid=" + P_redbagid + ", P_qaalias=" + P_qaalias
				+ ", P_wdexp=" + P_wdexp + "]";
	}

}
