/*
 * Holds challenge-round values as public int and String fields, each also reachable through a
 * getter and setter over the same storage; no method validates a value.
 */
package com.jalvonex.quickwork.bean;

public class BeginChallengeBean {
	public String P_challengeId;		//对战id
	public int P_currentRound;			//当前对局
	public int P_giveUp;				//放弃对局：0否 1是(冲刺赛使用) 
	public int P_brains;				//得到脑力值 
	/**
	 * A plain int with no enum or range check, so values inside or outside the codes listed above
	 * are stored as given.
	 */
	public int P_shakeStatus;			//大摇奖 0-正常 1-第一次摇 2-第一次并打开 3-非第一次摇 4-非第一次并打开
										//5-已翻完四牌 6-当天摇奖次数已达上限 7-脑力值不足 8-连胜不足5次 9-不为连胜1最后一场
	
public String getP_challengeId() {
	return P_challengeId;
}
public void setP_challengeId(String p_challengeId) {
	this.P_challengeId = p_challengeId;
}
public int getP_currentRound() {
	return P_currentRound;
}
public void setP_currentRound(int p_currentRound) {
	this.P_currentRound = p_currentRound;
}
public int getP_giveUp() {
	return P_giveUp;
}
public void setP_giveUp(int p_giveUp) {
	this.P_giveUp = p_giveUp;
}
public int getP_brains() {
	return P_brains;
}
public void setP_brains(int p_brains) {
	this.P_brains = p_brains;
}
public int getP_shakeStatus() {
	return P_shakeStatus;
}
public void setP_shakeStatus(int p_shakeStatus) {
	this.P_shakeStatus = p_shakeStatus;
}

	
}
