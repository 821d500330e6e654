package com.jalvonex.quickwork.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Groups a list of Answer entries with one UserInfo holding a photo URL and an alias.
 */
public class MyAnswer implements Serializable {
	public static class UserInfo {

		public String p_photo;// 头像url
		public String p_alias;// 昵称
	}

	public List<Answer> list;// 答案列表
	public UserInfo user;// 用户信息
}
