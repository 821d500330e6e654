/*
 * Exposes a question's detail values through getters only. There are no setters or constructor
 * arguments, so the package-private fields can be filled only by code in this package or by
 * field-level access such as reflection.
 */
package com.jalvonex.quickwork.bean;

/*
 *  问题详情解析类
 */
public class QuestionBean {

	String _id;// 问题id
	String P_sortid;// 年级id
	String P_body;// 问题正文
	String P_pic;// 问题图片
	String P_answcount;
	/**
	 * p_alias and p_photo start with a lowercase p, unlike the other fields, though their getters
	 * are still getP_alias and getP_photo.
	 */
	String p_alias;// 提问人别名
	String p_photo;// 提问人头像
	/**
	 * P_offervalue and P_systemvalue are ints and read 0 when never assigned, while the other
	 * numeric-looking values are strings.
	 */
	int P_offervalue;// 悬赏积分
	String P_superLevel;// 提问人级别
	int P_systemvalue;// 系统悬赏问题
	String P_inclass;
	String P_asker;// 提问人id
	String P_source;// 问题来源
	String P_pattern;// 问题模式 0正常，1前摇问题
	String P_subject;// 提问科目
	String P_timeask;// 提问时间--时间轴排序用
	String P_timeaskF;// 格式时间（yyyy-MM-dd HH:mm）
	String P_firstaswT;// 第一次 回答 时间：解析成 yyyy-MM-dd HH:mm ,前端判断 这个字段就可以获知 该问题第一次回答时间

	public String get_id() {
		return _id;
	}

	public String getP_sortid() {
		return P_sortid;
	}

	public String getP_body() {
		return P_body;
	}

	public String getP_pic() {
		return P_pic;
	}

	public String getP_answcount() {
		return P_answcount;
	}

	public int getP_offervalue() {
		return P_offervalue;
	}

	public String getP_inclass() {
		return P_inclass;
	}

	public String getP_asker() {
		return P_asker;
	}

	public String getP_source() {
		return P_source;
	}

	public String getP_pattern() {
		return P_pattern;
	}

	public String getP_subject() {
		return P_subject;
	}

	public String getP_timeask() {
		return P_timeask;
	}

	public String getP_timeaskF() {
		return P_timeaskF;
	}

	public String getP_alias() {
		return p_alias;
	}

	public String getP_photo() {
		return p_photo;
	}

	public String getP_firstaswT() {
		return P_firstaswT;
	}

	public int getP_systemvalue() {
		return P_systemvalue;
	}

	public String getP_superLevel() {
		return P_superLevel;
	}

}
