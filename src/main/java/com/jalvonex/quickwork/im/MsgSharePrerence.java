/*
 * Keeps the instant-message settings in one private SharedPreferences file behind a single
 * process-wide instance. Each setter writes through the shared editor and commits synchronously,
 * and each boolean getter returns true when its key was never written. MsgReceiveUtil reads the
 * answer, adoption and system-message switches to suppress notifications. MsgSendUtil reads the
 * push type and push ids to build the login command.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.SharedPreferences;

public class MsgSharePrerence {

	private String name="MFG_IM_SET";

	private SharedPreferences sp;
	/**
	 * A single editor is reused by every setter, and each setter commits right after its own put.
	 */
	private SharedPreferences.Editor editor;
	private Context context;

	private static MsgSharePrerence imSharePrerence;
	
	private MsgSharePrerence(Context context){
		this.context=context.getApplicationContext();
		// Mode 0 is Context.MODE_PRIVATE.
		sp=this.context.getSharedPreferences(name, 0);
		editor=sp.edit();
	}
	
	/**
	 * Unsynchronized. The application context of the first context passed is kept for the life of the process.
	 */
	public static MsgSharePrerence getInstance(Context context){
		if(imSharePrerence==null)
			imSharePrerence=new MsgSharePrerence(context);
		return imSharePrerence;
	}
	public boolean getAcceptAnswerStatus(){
		return sp.getBoolean("answerpushstatus", true);
	}
	
	public void setAcceptAnswerStatus(boolean value){
		editor.putBoolean("answerpushstatus", value);
		editor.commit();
	}
	
	public boolean getSoundStatus(){
		return sp.getBoolean("notisoundstatus", true);
	}
	
	public void setSoundStatus(boolean value){
		editor.putBoolean("notisoundstatus", value);
		editor.commit();
	}
	
	public boolean getVibrationsStatus(){
		return sp.getBoolean("notivibrationsstatus", true);
	}
	
	public void setVibrationsStatus(boolean value){
		editor.putBoolean("notivibrationsstatus", value);
		editor.commit();
	}
	
	public boolean getAcceptAssistStatus(){
		return sp.getBoolean("assistpushstatus", true);
	}
	
	public void setAcceptAssistStatus(boolean value){
		editor.putBoolean("assistpushstatus", value);
		editor.commit();
	}
	
	public boolean getAcceptAdoptStatus(){
		return sp.getBoolean("adoptpushstatus", true);
	}
	
	public void setAcceptAdoptStatus(boolean value){
		editor.putBoolean("adoptpushstatus", value);
		editor.commit();
	}
	
	public boolean getAcceptSysMsgStatus(){
		return sp.getBoolean("syspushstatus", true);
	}
	
	public void setAcceptSysMsgStatus(boolean value){
		editor.putBoolean("syspushstatus", value);
		editor.commit();
	}
	/**
	 * 记录百度推送的唯一标识
	 * @param uid
	 * @param chanelId
	 */
	public void setBaiduPush(String uid,String chanelId){
		// The channel id and the uid are each committed as soon as they are put, so the final
		// commit has nothing left pending.
		editor.putString("baidu_push_chinelId", chanelId).commit();
		editor.putString("baidu_push_uid", uid).commit();
		editor.commit();
	}
	
	/**
	 * Returns an empty string when nothing was stored. For push type 1, MsgSendUtil joins this
	 * value and the uid with a comma in the login command.
	 */
	public String getPushChanelId(){
		return sp.getString("baidu_push_chinelId", "");
	}
	
	public String getPushUid(){
		return sp.getString("baidu_push_uid", "");
	}
	/**
	 * 记录对手上线通知的接收方式
	 * @param isaccpt
	 */
	public void saveEnemyOnline(boolean isaccpt){
		editor.putBoolean("enemyonlie", isaccpt);
		editor.commit();
	}

	public boolean getEnemyOnline(){
		return sp.getBoolean("enemyonlie", true);
	}
	/**
	 * 记录被点赞通知接受方式
	 * @param isaccpt
	 */
	public void savePraise(boolean isaccpt){
		editor.putBoolean("praise", isaccpt);
		editor.commit();
	}
	
	public boolean getPraise(){
		return sp.getBoolean("praise", true);
	}
	
	/**
	 * 记录消息推送方式：-1：未设置 ；1：接收推送；2:在线接收消息，下线不推送；3：后台不接收推送消息；
	 * @param push_type
	 */
	public void savePushType(int push_type){
		editor.putInt("push_type", push_type);
		editor.commit();
	}
	
	/**
	 * 获取消息推送方式：-1：未设置 ；1：接收推送；2:在线接收消息，下线不推送；3：后台不接收推送消息；默认为-1
	 * @return
	 */
	public int getPushType(){
		// Returns -1 when never saved; MsgSendUtil.getLoginString chooses its trailing fields by
		// this value.
		return sp.getInt("push_type", -1);
	}
	
}
