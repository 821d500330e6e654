/*
 * Singleton that fetches one random row of template text from the local SQLite database through
 * SQLiteTemplate.queryForObject and maps it with an inline RowMapper. Help and version messages
 * come from message_templet, as maps of id and content or title and content. Share text and share
 * titles come from share_templet as a single content string. Each query selects rows by type code
 * and picks one with ORDER BY RANDOM() LIMIT 1.
 */
package com.jalvonex.quickwork;

import android.content.Context;
import android.database.Cursor;

import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;

import java.util.HashMap;
import java.util.Map;

public class MessageTempletManager {

	private static MessageTempletManager messageTemplet = null;
	/**
	 * Static and set by the constructor, which getInstance runs only once, so the first context
	 * passed in decides the DBManager.
	 */
	private static DBManager manager = null;

	/**
	 * Type codes compared with the type column; help and share text both use 0, but in different
	 * tables.
	 */
	private static String HELP_MESSAGE = "0";// 0 代表求助信息
	private static String SHARE_MESSAGE = "0";// 0 代表分享的信息
	private static String SHARE_TITLE = "1";// 1 代表分享的标题下的内容
	private static String VERSION_MSG = "3";// 3代表更新app的时候弹出的信息

	private MessageTempletManager(Context context) {
		manager = DBManager.create(context);
	}

	public static MessageTempletManager getInstance(Context context) {
		if (messageTemplet == null) {
			messageTemplet = new MessageTempletManager(context);
		}
		return messageTemplet;
	}

	public Map<String, String> getRandomHelpMessage() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);// 获取对象
		// A new map is created on each call and filled by the mapper; with LIMIT 1 it gets the
		// values of at most one row.
		final Map<String, String> map = new HashMap<String, String>();
		return st
				.queryForObject(
						new SQLiteTemplate.RowMapper<Map<String, String>>() {
							@Override
							public Map<String, String> mapRow(Cursor cursor,
									int index) {
								String id = cursor.getString(cursor
										.getColumnIndex("_id"));
								String content = cursor.getString(cursor
										.getColumnIndex("content"));
								map.put("id", id);
								map.put("content", content);
								return map;
							}
						},
						"  select * from message_templet where type='"
								+ HELP_MESSAGE + "' order by RANDOM() limit 1",
						null);
	}

	public String getRandomShareInfo() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);// 获取对象

		return st.queryForObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {

				String content = cursor.getString(cursor
						.getColumnIndex("content"));

				return content;
			}
		}, "  select * from share_templet where type='" + SHARE_MESSAGE
				+ "' order by RANDOM() limit 1", null);
	}

	/**
	 * Same query as getRandomShareInfo but with type 1, returning the content of one random title
	 * row.
	 */
	public String getShareTitle() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);// 获取对象

		return st.queryForObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {

				String content = cursor.getString(cursor
						.getColumnIndex("content"));

				return content;
			}
		}, "  select * from share_templet where type='" + SHARE_TITLE
				+ "' order by RANDOM() limit 1", null);
	}

	/** 获取版本更新的内容 */
	public Map<String, String> getRandomVersionMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);// 获取对象
		// The keys here are title and content, unlike the id and content keys in
		// getRandomHelpMessage.
		final Map<String, String> map = new HashMap<String, String>();
		return st
				.queryForObject(
						new SQLiteTemplate.RowMapper<Map<String, String>>() {
							@Override
							public Map<String, String> mapRow(Cursor cursor,
									int index) {
								String title=cursor.getString(cursor.getColumnIndex("title"));
								String content = cursor.getString(cursor.getColumnIndex("content"));
								map.put("title", title);
								map.put("content", content);
								
								
								return map;
							}
						},
						"  select * from message_templet where type='"
								+ VERSION_MSG + "' order by RANDOM() limit 1",
						null);
	}

}
