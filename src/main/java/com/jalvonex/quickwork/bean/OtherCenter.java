/*
 * Collects profile figures for another user, such as counts, relation, level range and red-bag
 * data, reached through getters and setters. Most values are strings, and only P_att is an int.
 * The fifteen-argument constructor fills every field except P_att, and the empty constructor fills
 * none.
 */
package com.jalvonex.quickwork.bean;

/**
 * 他人中心信息
 * 
 */
public class OtherCenter {
	private String P_alias;// 别名
	private String P_photo;// 头像地址
	private String P_act;// 活动值
	private String P_accpt;// 采纳值
	private String P_atts;// 关注人数
	private String P_funs;// 被关注人数
	/**
	 * Stays 0 whichever constructor builds the object, and the field's own coding reads 0 as the
	 * not-followed case until setP_att is called.
	 */
	private int P_att;// 关系：1:被关注，2:关注,0:未关注
	private String P_isb;// 是否先答后看：1，是，0，否
	/**
	 * Although its comment describes it as the two bounds combined, the value is stored
	 * separately, and setting P_qamin or P_qamax leaves it unchanged.
	 */
	private String P_qaclass;// 年级:p_qamin+p_qamax
	private String P_id;// 人id
	private String P_qamin;
	private String P_qamax;
	private String P_wdexp;// 零钱包
	private String P_qaalias;// 用户名
	private String P_redbagid;// 红包id
	private String P_adopt;// 问题ID

	public int getP_att() {
		return P_att;
	}

	public void setP_att(int p_att) {
		this.P_att = p_att;
	}

	public String getP_qaalias() {
		return P_qaalias;
	}

	public void setP_qaalias(String p_qaalias) {
		this.P_qaalias = p_qaalias;
	}

	public String getP_adopt() {
		return P_adopt;
	}

	public void setP_adopt(String p_adopt) {
		this.P_adopt = p_adopt;
	}

	/**
	 * Parameter order differs from field order: p_qamin comes before p_wdexp, p_qaalias and
	 * p_redbagid, while p_qamax comes after them, and p_ptoto is assigned to P_photo. All fifteen
	 * parameters are strings, so a call that passes arguments in field order still compiles but
	 * silently stores values under the wrong fields.
	 */
	public OtherCenter(String p_act, String p_accpt, String p_atts,
			String p_funs, String p_isb, String p_qaclass, String p_alias,
			String p_ptoto, String p_qamin, String p_wdexp, String p_qaalias,
			String p_redbagid, String p_qamax, String p_id, String p_adopt) {
		super();
		P_act = p_act;
		P_accpt = p_accpt;
		P_atts = p_atts;
		P_funs = p_funs;
		P_isb = p_isb;
		P_qaclass = p_qaclass;
		P_alias = p_alias;
		P_photo = p_ptoto;
		P_qamin = p_qamin;
		P_wdexp = p_wdexp;
		P_qaalias = p_qaalias;
		P_redbagid = p_redbagid;
		P_qamax = p_qamax;
		P_id = p_id;
		P_adopt = p_adopt;
	}

	public String getP_qamin() {
		return P_qamin;
	}

	public void setP_qamin(String p_qamin) {
		this.P_qamin = p_qamin;
	}

	public String getP_qamax() {
		return P_qamax;
	}

	public void setP_qamax(String p_qamax) {
		this.P_qamax = p_qamax;
	}

	public String getP_alias() {
		return P_alias;
	}

	public void setP_alias(String p_alias) {
		P_alias = p_alias;
	}

	public OtherCenter() {
	}

	public String getP_photo() {
		return P_photo;
	}

	public void setP_photo(String p_photo) {
		P_photo = p_photo;
	}

	public String getP_act() {
		return P_act;
	}

	public void setP_act(String p_act) {
		P_act = p_act;
	}

	public String getP_accpt() {
		return P_accpt;
	}

	public void setP_accpt(String p_accpt) {
		P_accpt = p_accpt;
	}

	public String getP_atts() {
		return P_atts;
	}

	public void setP_atts(String p_atts) {
		P_atts = p_atts;
	}

	public String getP_funs() {
		return P_funs;
	}

	public void setP_funs(String p_funs) {
		P_funs = p_funs;
	}

	public String getP_isb() {
		return P_isb;
	}

	public void setP_isb(String p_isb) {
		P_isb = p_isb;
	}

	public String getP_qaclass() {
		return P_qaclass;
	}

	public void setP_qaclass(String p_qaclass) {
		P_qaclass = p_qaclass;
	}

	public String getP_id() {
		return P_id;
	}

	public void setP_id(String p_id) {
		P_id = p_id;
	}

	public String getP_wdexp() {
		return P_wdexp;
	}

	public void setP_wdexp(String p_wdexp) {
		P_wdexp = p_wdexp;
	}

	public String getP_redbagid() {
		return P_redbagid;
	}

	public void setP_redbagid(String p_redbagid) {
		P_redbagid = p_redbagid;
	}

}
