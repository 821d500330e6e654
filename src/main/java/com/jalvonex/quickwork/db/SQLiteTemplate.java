/*
 * Wraps the shared database from DBManager with small helpers for insert, update, delete, count
 * and queries that turn cursor rows into objects through a RowMapper. Each helper asks DBManager
 * for the database per call, and the query helpers close their cursor before returning.
 */
package com.jalvonex.quickwork.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板
 */
public class SQLiteTemplate {

	private DBManager dBManager;

	private SQLiteTemplate(DBManager dBManager) {
		this.dBManager = dBManager;
	}

	/**
	 * Creates a new template on each call; all of them reach the same database through the one
	 * DBManager.
	 */
	public static SQLiteTemplate getInstance(DBManager dBManager) {
		return new SQLiteTemplate(dBManager);
	}

	/**
	 * 插入一条记录，失败返回-1
	 */
	public long insert(String table, ContentValues values) {
		return dBManager.getDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return dBManager.getDatabase().update(table, values, whereClause, whereArgs);
	}

	/**
	 * A null whereClause deletes every row.
	 */
	public void deleteByCondition(String table, String whereClause, String[] whereArgs) {
		dBManager.getDatabase().delete(table, whereClause, whereArgs);
	}

	public int deleteById(String table, String id) {
		// Matches the _id column, so the table must use that column name.
		return dBManager.getDatabase().delete(table, "_id=?", new String[] { id });
	}

	/**
	 * 行数，selection为null时统计全表
	 */
	public int getCount(String table, String selection) {
		return (int) DatabaseUtils.queryNumEntries(dBManager.getDatabase(), table, selection);
	}

	/**
	 * 查询第一行，无记录返回null
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		// Only the first row is mapped, with index 0; further rows are ignored, and the finally
		// closes the cursor even if mapRow throws.
		Cursor cursor = dBManager.getDatabase().rawQuery(sql, args);
		try {
			if (cursor.moveToFirst()) {
				return rowMapper.mapRow(cursor, 0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = dBManager.getDatabase().rawQuery(sql, args);
		try {
			// moveToNext starts before the first row, so every row is visited; no rows gives an
			// empty list, never null.
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 把游标当前行转成对象
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}
}
