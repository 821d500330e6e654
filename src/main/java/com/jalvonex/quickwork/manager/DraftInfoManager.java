/*
 * Stores one local draft per user and draft type in the draft_info SQLite table through the shared
 * SQLiteTemplate. add first looks the pair up with query, clears any match with delete, then
 * inserts the new row, so saving a draft replaces the earlier one instead of adding a second. The
 * DBManager lives in a static field.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvonex.quickwork.bean.DraftInfo;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;

/**
 * 功能：本地草稿
 */
public class DraftInfoManager {

	private static DraftInfoManager noticeManager = null;
	private static DBManager manager = null;
	
	private DraftInfoManager(Context context){
		// Assigns the static field from the context reaching the constructor; since getInstance
		// builds the instance only once, contexts passed to later calls are ignored.
		manager = DBManager.create(context);
	}
	
	public static DraftInfoManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new DraftInfoManager(context);
		}
		return noticeManager;
	}
	
	/**
	 * 保存草稿
	 */
	public boolean add(String userId,String imagepath,String content,String type,
			String timestamp,String classname,String reward,
			String exp1,String exp2,String exp3,String exp4){
		DraftInfo draftRecord = query(userId,type);
		if(draftRecord != null){
			//跟新
			delete(userId,type);
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("imagepath", imagepath);
		values.put("content", content);
		values.put("type", type);
		values.put("timestamp", timestamp);
		values.put("classname", classname);
		values.put("reward", reward);
		values.put("exp1", exp1);
		values.put("exp2", exp2);
		values.put("exp3", exp3);
		values.put("exp4", exp4);
		// A result of -1 is treated as a failed insert and reported as false.
		long result = st.insert("draft_info", values);
		if(result != -1){
			return true;
		}
		return false;
	}
	
	/**
	 * 删除草稿记录
	 */
	public void delete(String userId,String type){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Repeats the delete until query sees no row for the pair, so the loop ends only when the
		// table holds no draft for this userId and type.
		while (true) {
			DraftInfo record = query(userId,type);
			if (record == null) {
				break;
			}
			st.deleteByCondition("draft_info", "userId=? and type=?", new String[] {userId, type});
		}
	}
	/**
	 * 查询
	 */
	public DraftInfo query(String userId,String type) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Only seven columns are mapped back, so exp1 to exp4 written by add are not read here;
		// add and delete treat a null result as no draft.
		DraftInfo list = st.queryForObject(
				new SQLiteTemplate.RowMapper<DraftInfo>() {
					@Override
					public DraftInfo mapRow(Cursor cursor, int index) {
						DraftInfo de = new DraftInfo();
						de.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
						de.setImagepath(cursor.getString(cursor.getColumnIndex("imagepath")));
						de.setClassname(cursor.getString(cursor.getColumnIndex("classname")));
						de.setContent(cursor.getString(cursor.getColumnIndex("content")));
						de.setReward(cursor.getString(cursor.getColumnIndex("reward")));
						de.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
						de.setType(cursor.getString(cursor.getColumnIndex("type")));
						return de;
					}
				}, "select * from draft_info where userId=? and type=?",new String[] {userId, type});
		return list;
	}
}
