/*
 * Holds one question-or-answer entry together with display state, loaded Bitmaps and asker or
 * answerer details. Three constructors fill different subsets: the nine-argument one sets only the
 * core fields, the twelve-argument one adds answerer data, and the sixteen-argument one adds
 * class, subject, asker and offer data instead. Fields a constructor skips keep their defaults
 * (null, 0 or false) until a setter assigns them.
 */
package com.jalvonex.quickwork.bean;

import android.graphics.Bitmap;

public class QorAsbean {
	boolean isShowClass;
	int type;
	String P_id;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Declared below its accessors. No constructor sets it, so it reads 0, the single-chat value
	 * by its comment, until setMode is called.
	 */
	int mode;// 模式：0 单聊、1群聊
	String P_body;
	/**
	 * P_time and headiconurl are public while the other fields are package-private, so code
	 * outside this package reaches the rest only through accessors.
	 */
	public long P_time;
	String P_pic;
	/**
	 * No constructor sets state or P_adopt, so both start at 0 until their setters run.
	 */
	int state;// 0未接受，1已经接受
	public String headiconurl;// 头像url
	/**
	 * Both Bitmaps are held by reference, so a list of many entries keeps every assigned image in
	 * memory for as long as the entries are reachable.
	 */
	Bitmap headicon;
	Bitmap bitmap;
	String kemu;
	int P_adopt;// 是否回答了该问题：0-未回答；1-已经回答；-1-悬赏已过期，未获得积分服务费
	boolean isshow;
	String P_ftime;// 发答案或者问题时时间

	public boolean getIsshow() {
		return isshow;
	}

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}

	String P_inclass;// 年级
	String P_sub;// 科目id
	String P_askLevel;// 经验级别
	/** 0不是前摇问题；1是前摇问题 **/
	String P_shakeStatus;

	String P_askalias;// 出题人名
	String P_offervalue;// 悬赏积分

	String P_anlevel;// 回答人经验等级
	String P_analias;// 回答人名称
	/** 问题id，点击问答记录跳转至问题详细获取数据时用 **/
	String P_quid;
	/** 回答人用户id **/
	String P_auid;
	/** 官方悬赏 **/
	String P_systemvalue;// 0系统问题，1用户问题

	public QorAsbean() {
	}

	/**
	 * The accessor pair follows the boolean-getter convention as isShowClass and setShowClass,
	 * unlike the getIsshow and setIsshow pair.
	 */
	public boolean isShowClass() {
		return isShowClass;
	}

	public void setShowClass(boolean isShowClass) {
		this.isShowClass = isShowClass;
	}

	/**
	 * Takes a Boolean that is unboxed into the boolean field, so passing null throws
	 * NullPointerException, and the other two constructors do the same. The answerer fields
	 * P_anlevel, P_analias and P_auid stay null here.
	 */
	public QorAsbean(Boolean isShowClass, int type, String p_id,
			String p_body, long p_time, String p_pic, String headiconurl,
			String kemu, String p_ftime, String p_inclass, String p_sub,
			String p_askLevel, String p_askalias, String p_offervalue,
			String p_quid, String p_systemvalue) {
		super();
		this.isShowClass = isShowClass;
		this.type = type;
		P_id = p_id;
		P_body = p_body;
		P_time = p_time;
		P_pic = p_pic;
		this.headiconurl = headiconurl;
		this.kemu = kemu;
		P_ftime = p_ftime;
		P_inclass = p_inclass;
		P_sub = p_sub;
		P_askLevel = p_askLevel;
		P_askalias = p_askalias;
		P_offervalue = p_offervalue;
		P_quid = p_quid;
		P_systemvalue = p_systemvalue;
	}

	/**
	 * Sets only nine fields, so grade, subject, levels, aliases, offer, question id and system
	 * value all stay null.
	 */
	public QorAsbean(Boolean isShowClass, int type, String i_id,
			String p_body2, long learntime, String p_pic2, String img_url,
			String kemu, String p_ftime) {
		super();
		this.isShowClass = isShowClass;
		this.type = type;
		P_id = i_id;
		P_body = p_body2;
		P_time = learntime;
		P_pic = p_pic2;
		this.headiconurl = img_url;
		this.kemu = kemu;
		P_ftime = p_ftime;
	}

	/**
	 * Matches the nine-argument constructor and also stores answerer level, alias and user id. The
	 * asker-side fields, such as P_askalias, P_offervalue and P_quid, stay null.
	 */
	public QorAsbean(Boolean isShowClass, int type, String i_id,
			String p_body2, long learntime, String p_pic2, String img_url,
			String kemu, String p_ftime, String p_anlevel, String p_analias,
			String p_auid) {
		super();
		this.isShowClass = isShowClass;
		this.type = type;
		P_id = i_id;
		P_body = p_body2;
		P_time = learntime;
		P_pic = p_pic2;
		this.headiconurl = img_url;
		this.kemu = kemu;
		P_ftime = p_ftime;
		P_analias = p_analias;
		P_anlevel = p_anlevel;
		P_auid = p_auid;
	}

	public String getP_ftime() {
		return P_ftime;
	}

	public void setP_ftime(String p_ftime) {
		this.P_ftime = p_ftime;
	}

	public String getKemu() {
		return kemu;
	}

	public void setKemu(String kemu) {
		this.kemu = kemu;
	}

	public Bitmap getHeadicon() {
		return headicon;
	}

	public void setHeadicon(Bitmap headicon) {
		this.headicon = headicon;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getHeadiconurl() {
		return headiconurl;
	}

	public void setHeadiconurl(String headiconurl) {
		this.headiconurl = headiconurl;
	}

	public long getP_time() {
		return P_time;
	}

	/**
	 * P_time is a long while P_ftime holds a time as a string, and setting one does not update the
	 * other.
	 */
	public void setP_time(long p_time) {
		this.P_time = p_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getP_id() {
		return P_id;
	}

	public void setP_id(String p_id) {
		this.P_id = p_id;
	}

	public String getP_body() {
		return P_body;
	}

	public void setP_body(String p_body) {
		this.P_body = p_body;
	}

	public String getP_pic() {
		return P_pic;
	}

	public void setP_pic(String p_pic) {
		this.P_pic = p_pic;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getP_adopt() {
		return P_adopt;
	}

	public void setP_adopt(int p_adopt) {
		this.P_adopt = p_adopt;
	}

	public String getP_offervalue() {
		return P_offervalue;
	}

	public void setP_offervalue(String p_offervalue) {
		this.P_offervalue = p_offervalue;
	}

	public String getP_inclass() {
		return P_inclass;
	}

	public void setP_inclass(String p_inclass) {
		this.P_inclass = p_inclass;
	}

	public String getP_sub() {
		return P_sub;
	}

	public void setP_sub(String p_sub) {
		this.P_sub = p_sub;
	}

	public String getP_askLevel() {
		return P_askLevel;
	}

	public void setP_askLevel(String p_askLevel) {
		this.P_askLevel = p_askLevel;
	}

	public String getP_shakeStatus() {
		return P_shakeStatus;
	}

	public void setP_shakeStatus(String p_shakeStatus) {
		this.P_shakeStatus = p_shakeStatus;
	}

	public String getP_askalias() {
		return P_askalias;
	}

	public void setP_askalias(String p_askalias) {
		this.P_askalias = p_askalias;
	}

	public String getP_anlevel() {
		return P_anlevel;
	}

	public void setP_anlevel(String p_anlevel) {
		this.P_anlevel = p_anlevel;
	}

	public String getP_analias() {
		return P_analias;
	}

	public void setP_analias(String p_analias) {
		this.P_analias = p_analias;
	}

	public String getP_quid() {
		return P_quid;
	}

	public void setP_quid(String p_quid) {
		this.P_quid = p_quid;
	}

	public String getP_auid() {
		return P_auid;
	}

	public void setP_auid(String p_auid) {
		this.P_auid = p_auid;
	}

	public String getP_systemvalue() {
		return P_systemvalue;
	}

	public void setP_systemvalue(String p_systemvalue) {
		this.P_systemvalue = p_systemvalue;
	}

}
