package com.jalvonex.quickwork.bean;

import java.io.Serializable;
import java.util.List;

public class OtherAnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<AnswerBean> result;// 待回答问答列表
	public String status;
}
