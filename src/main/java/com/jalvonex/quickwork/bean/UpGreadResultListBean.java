/*
 * User entry with public fields, a brains count held as a string, and an int ranking.
 */
package com.jalvonex.quickwork.bean;

import java.io.Serializable;

public class UpGreadResultListBean implements Comparable<UpGreadResultListBean>,Serializable{
	
	 public String P_Id;
	 public String P_alias;
	 public String P_photo;
	 public String P_manifesto;
	 public String P_brains;
	 public int ranking;
	
	/**
	 * Parses both P_brains values as ints, throwing NumberFormatException if either is non-numeric
	 * or null, and when they match, for example 50 and 50, copies the other entry's ranking onto
	 * this one.
	 */
	@Override
	public int compareTo(UpGreadResultListBean another) {
		//用脑量
		int naoli = Integer.parseInt(P_brains);
		int brains = Integer.parseInt(another.P_brains);
		
		if (naoli == brains) {
			this.ranking = another.ranking;
		}
		return 0;
	}
}
