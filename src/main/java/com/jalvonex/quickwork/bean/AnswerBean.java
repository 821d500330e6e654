package com.jalvonex.quickwork.bean;

/**
 * 好友回答实体类
 */
public class AnswerBean {
	public String P_aid;		// 回答ID
	/**
	 * The question ID is an int here, while the answer ID is a String.
	 */
	public int P_id;		// 提问ID
	public int P_type;		// 类型
	public String P_abody;		// 回答内容
	public String P_apic;		// 回答图片
	public String P_time;		// 详细时间
	public String P_showtime;	// 相对时间
	public String P_source;	// 来源
	public int P_superLevel;// 智囊级别--0-非智囊-1；2；3
	public int P_adopt;// 是否被采--0-否-1-是
	public int P_report;	// 是否举报
	public int P_like;		// 是否点赞
	/**
	 * Nested report record; that type is Serializable, this class is not.
	 */
	public AnswerReportBean P_inform;// 举报信息
	public int P_questioncount;// 提问数( 答者的历史提问)
	public String P_photo;//回答者头像
	public String P_alias;//昵称
	public int P_pid;//答者id
	
}
