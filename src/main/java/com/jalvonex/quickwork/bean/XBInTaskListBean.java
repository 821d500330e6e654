/*
 * User entry with public string fields and an int ranking.
 */
package com.jalvonex.quickwork.bean;

public class XBInTaskListBean implements Comparable<XBInTaskListBean>{
	public String P_photo;
	public String P_Id;
	public String P_alias;
	public String P_level;
    public String P_brains;
	public String P_manifesto;
	public int ranking;
	
	/**
	 * Parses both P_brains values as ints, throwing NumberFormatException when either is not
	 * numeric, and on equal counts copies the other entry's ranking into this one.
	 */
	@Override
	public int compareTo(XBInTaskListBean another) {
		//用脑量
		int naoli = Integer.parseInt(P_brains);
		int brains = Integer.parseInt(another.P_brains);
		
		if (naoli == brains) {
			this.ranking = another.ranking;
		}
		return 0;
	}
}
