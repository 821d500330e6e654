/*
 * Holds one saved question draft as a plain bean: the local image path, subject, question text and
 * reward, plus user id, timestamp and type. Every value is a string, so numbers such as the reward
 * stay as the text the caller stored.
 */
package com.jalvonex.quickwork.bean;

/**
 * 草稿实体，对应draft_info表
 */
public class DraftInfo {
	/** 用户ID */
	private String userId;
	/** 图片本地路径 */
	private String imagepath;
	/** 科目 */
	private String classname;
	/** 问题内容 */
	private String content;
	/** 悬赏 */
	private String reward;
	private String timestamp;
	private String type;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setType(String type) {
		this.type = type;
	}
}
