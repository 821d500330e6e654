/*
 * Wraps a question list response whose result field holds the questions.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

/**
 * 问题列表返回数据类
 */
public class QuestionInfo {
	private List<QuestionBean> result;

	public List<QuestionBean> getResult() {
		return result;
	}
}
