/*
 * Pairs one question record with its list of answer records; the list reference is stored and
 * returned as is, so changes made through it show up here.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

public class HisQdetailInfo {
	private HisQdetailBean P_question;
	private List<HisAnswerBean> P_answer;
	public HisQdetailBean getP_question() {
		return P_question;
	}
	public void setP_question(HisQdetailBean p_question) {
		P_question = p_question;
	}
	public List<HisAnswerBean> getP_answer() {
		return P_answer;
	}
	public void setP_answer(List<HisAnswerBean> p_answer) {
		P_answer = p_answer;
	}
	
}
