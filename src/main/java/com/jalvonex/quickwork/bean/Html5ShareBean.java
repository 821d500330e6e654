package com.jalvonex.quickwork.bean;

public class Html5ShareBean {
	public int P_sharetype;     //分享模板：0为通用  1:豪情万金油  2：放弃次数（当P_sharetype=1时使用）  
	/**
	 * Counts are held as Strings, not ints; parse them before comparing.
	 */
	public String P_acceptcount;//达到采纳次数（当P_sharetype=1时使用）
	public String P_giveupcount;//已经放弃次数（当P_sharetype=1时使用）
}
