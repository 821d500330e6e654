/*
 * Three String fields with getters and setters; P_changeDate holds several dates joined in one
 * string, which this class never splits, so callers must do it.
 */
package com.jalvonex.quickwork.bean;

public class MallInfoBean {
	private String P_adPic;//规则

	private String P_changeDate;//每个月兑换时间，以@@隔开
	private String P_Level;
	public String getP_adPic() {
		return P_adPic;
	}
	public void setP_adPic(String p_adPic) {
		P_adPic = p_adPic;
	}
	public String getP_changeDate() {
		return P_changeDate;
	}
	public void setP_changeDate(String p_changeDate) {
		P_changeDate = p_changeDate;
	}
	public String getP_Level() {
		return P_Level;
	}
	public void setP_Level(String p_Level) {
		P_Level = p_Level;
	}
	

}
