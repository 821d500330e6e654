/*
 * Pairs an answer ID with a second String value. The only constructor takes both, so new
 * AnswerQuestion() does not compile; the setters can replace either value later.
 */
package com.jalvonex.quickwork.bean;

public class AnswerQuestion {
	private String P_aId;
	private String P_beanAdd;
	public String getP_aId() {
		return P_aId;
	}
	public void setP_aId(String p_aId) {
		this.P_aId = p_aId;
	}
	public String getP_beanAdd() {
		return P_beanAdd;
	}
	public void setP_beanAdd(String p_beanAdd) {
		this.P_beanAdd = p_beanAdd;
	}
	public AnswerQuestion(String p_aId, String p_beanAdd) {
		super();
		this.P_aId = p_aId;
		this.P_beanAdd = p_beanAdd;
	}
	
}
