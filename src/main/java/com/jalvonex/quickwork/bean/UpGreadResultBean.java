/*
 * Serializable result holding id, level and award-related strings plus a list of
 * UpGreadResultListBean user entries, all as public fields.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;
import java.util.List;

public class UpGreadResultBean implements Serializable{
	 public String P_id;
	 public String P_level;
	 public String P_breakRecord;
	 public String P_riseCount;
	 public String P_award;
	 public String P_vipDay;
	 public String P_rankRes;
	 public List<UpGreadResultListBean> P_userInfo;
}
