package com.jalvonex.quickwork.bean;

/**
 * 回答问题 
 */
public class AnswerQuestionBean {
	
	// 1.回答s  2.追问 
	public String answerQuestion;  //标识
}
