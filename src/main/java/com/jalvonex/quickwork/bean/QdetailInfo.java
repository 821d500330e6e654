/*
 * Bundles one QdetailBean with its AnswerBean list and share data.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

public class QdetailInfo {
	public QdetailBean P_question;
	public List<AnswerBean> P_answer;// 问答列表
	public Html5ShareBean P_h5Share;// H5回答分享字段
}
