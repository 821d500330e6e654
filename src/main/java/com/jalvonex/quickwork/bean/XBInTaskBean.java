/*
 * Public strings plus a list of XBInTaskListBean user entries.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

public class XBInTaskBean {
	public String P_id;
	public String P_level;
	public String P_leftTime;
	public String P_status;
	public List<XBInTaskListBean> P_userInfo;
}
