/*
 * Delimiter shared by the message beans: send_tag joins outgoing fields, and split_tag is its
 * regex-escaped form for splitting incoming ones.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 消息类文本拼接标签
 */
public interface IMsgBaseBean {
	
	static final String send_tag = "[\\f]";
	static final String split_tag = "\\[\\\\f\\]";
}
