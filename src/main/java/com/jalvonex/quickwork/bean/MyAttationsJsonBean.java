/*
 * Pairs a count with a list of MyAttations, and P_num is stored on its own, so nothing keeps it
 * equal to the size of P_friend.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

public class MyAttationsJsonBean {
	public int P_num;// 关注人数
	public List<MyAttations> P_friend;

	public int getP_num() {
		return P_num;
	}

	public void setP_num(int p_num) {
		this.P_num = p_num;
	}

	public List<MyAttations> getP_friend() {
		return P_friend;
	}

	public void setP_friend(List<MyAttations> p_friend) {
		this.P_friend = p_friend;
	}

}
