/*
 * Describes one question's detail through public fields, with two nested classes for the entries
 * of the P_partylist and P_currpartylist lists.
 */
package com.jalvonex.quickwork.bean;

import java.util.List;

public class QdetailBean {
	public String P_class;
	public String P_sub;
	public String P_showtime;
	public int P_superLevel;
	public String P_source;
	public int P_pattern;
	public String P_body;
	public String P_pic;
	public String P_time;
	public String P_alias;
	public String P_id;
	public String P_photo;
	public int P_offervalue;
	public int P_finishtype;
	public String P_tid;
	public List<P_partylist> P_partylist;
	public int P_partystate;
	public String P_answcount;
	public String P_systemvalue;
	public String P_finishExplain;
	public AnswerReportBean P_inform;// 问题举报信息
	public int P_report;// 问题举报状态

	/**
	 * Its setters only assign fields that are already public, so assigning the fields directly has
	 * the same effect.
	 */
	public static class P_partylist {
		public String P_partyalias;
		public int P_partyid;
		public String P_partyphoto;

		public void setP_partyid(int p_partyid) {
			this.P_partyid = p_partyid;
		}

		public void setP_partyalias(String p_partyalias) {
			this.P_partyalias = p_partyalias;
		}

		public void setP_partyphoto(String p_partyphoto) {
			this.P_partyphoto = p_partyphoto;
		}
	}

	public List<P_currpartylist> P_currpartylist;

	/**
	 * Has the same three fields as P_partylist but no setters, and the two classes are still
	 * different types, so they cannot be mixed in one typed List despite their matching shapes.
	 */
	public static class P_currpartylist {
		public String P_partyalias;
		public int P_partyid;
		public String P_partyphoto;
	}

}
