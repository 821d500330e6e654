/*
 * Caches one sign-in record per user in a local table, and reads or edits it field by field. add
 * clears any earlier row for the user before inserting, then notifies observers of a fixed content
 * uri. query maps a row back into a SignInBean, and the two update methods set a single column
 * under a condition the caller supplies. The database handle and context are static and are set by
 * the one shared instance.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalvonex.quickwork.bean.SignInBean;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;

public class SignInManager {
	private static Context context;
	private static SignInManager noticeManager = null;
	private static DBManager manager = null;
	private static Uri uri = Uri.parse("content://com.mfg.worktogether/"
			+ "QuickWork.db");

	private SignInManager(Context context) {
		// These static fields are set only when the shared instance is first built; later contexts
		// passed to getInstance are ignored.
		SignInManager.manager = DBManager.create(context);
		SignInManager.context = context;
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static SignInManager getInstance(Context context) {
		if (noticeManager == null)
			noticeManager = new SignInManager(context);
		return noticeManager;
	}

	public boolean add(String userId, int hassign, int consign, int awardnum,
			int rangmin, int rangmax, int allsign) {
		// Deleting first keeps add from leaving two rows for the same user.
		delete(userId);
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// 向数据库插入签到记录
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("hassign", hassign);
		values.put("consign", consign);
		values.put("awardnum", awardnum);
		values.put("rangmin", rangmin);
		values.put("rangmax", rangmax);
		values.put("allsign", allsign);
		long result = st.insert("signincache", values);
		// Observers are told after the insert, whether or not it succeeded.
		context.getContentResolver().notifyChange(uri, null);
		return result != -1;
	}

	public void delete(String userId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		st.deleteByCondition("signincache", "userId"
				+ "=?", new String[] { userId });
	}

	public SignInBean query(String userId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// The query selects every column, and each column the row mapper reads must exist in the
		// table, or getColumnIndex returns -1.
		SignInBean sign = st.queryForObject(new SQLiteTemplate.RowMapper<SignInBean>() {

			@Override
			public SignInBean mapRow(Cursor cursor, int rowNum) {
				SignInBean sign = new SignInBean();
				sign.setUserId(cursor.getString(cursor
						.getColumnIndex("userId")));
				sign.setAllsign(cursor.getInt(cursor
						.getColumnIndex("allsign")));
				sign.setAwardnum(cursor.getInt(cursor
						.getColumnIndex("awardnum")));
				sign.setConsign(cursor.getInt(cursor
						.getColumnIndex("consign")));
				sign.setHassign(cursor.getInt(cursor
						.getColumnIndex("hassign")));
				sign.setRangmax(cursor.getInt(cursor
						.getColumnIndex("rangmax")));
				sign.setRangmin(cursor.getInt(cursor
						.getColumnIndex("rangmin")));
				return sign;
			}
		}, "select * from " + "signincache" + " where "
				+ "userId" + "=?", new String[] { userId });
		return sign;
	}

	/**
	 * 根据条件修改字段值
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @param key
	 * @param value
	 */
	public int updateByField(String whereClause, String whereArgs, String key, String value) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put(key, value);
		// whereClause needs one ? placeholder to take the single bound argument. The value is
		// stored as text, and the return value is whatever the template's update gives back.
		return st.update("signincache", values, whereClause, new String[] { whereArgs });
	}

	/**
	 * 根据条件修改字段值
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @param key
	 * @param value
	 */
	public int updateByFieldInt(String whereClause, String whereArgs, String key, int value) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put(key, value);
		// This works the same as updateByField, except that the value is stored as an integer.
		return st.update("signincache", values, whereClause, new String[] { whereArgs });
	}
}
