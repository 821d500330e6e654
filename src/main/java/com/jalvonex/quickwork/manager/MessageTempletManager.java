/*
 * Reads random help, share and version texts from locally stored template tables; nothing here
 * writes to them. Each method runs a SELECT with ORDER BY RANDOM() LIMIT 1 through the shared
 * SQLiteTemplate, filtered by one of the type codes held in the static fields, and maps the single
 * row to a String or a small Map.
 */
package com.jalvonex.quickwork.manager;

import android.content.Context;
import android.database.Cursor;

import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：求救消息模板（服务端）
 */
public class MessageTempletManager {

	private static MessageTempletManager messageTemplet = null;
	private static DBManager manager = null;
	/**
	 * Help messages and share texts both use type 0 but live in different tables, message_templet
	 * and share_templet, so the equal codes do not collide.
	 */
	private static String HELP_MESSAGE = "0";
	private static String SHARE_MESSAGE = "0";
	private static String SHARE_TITLE = "1";
	/**
	 * The codes are spliced into the SQL as quoted literals rather than bound as arguments.
	 */
	private static String VERSION_MSG = "3";//新版本语录
	
	private MessageTempletManager(Context context){
		manager = DBManager.create(context);
	}
	
	public static MessageTempletManager getInstance(Context context) {
		if (messageTemplet == null) {
			messageTemplet = new MessageTempletManager(context);
		}
		return messageTemplet;
	}

	/**
	 * 随机取出一条记录
	 */
	public Map<String, String> getRandomHelpMessage(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// The map is created outside the mapper and filled inside it under the keys id and
		// content; the method returns whatever queryForObject hands back from the mapper.
		final Map<String, String> map = new HashMap<String, String>();
		Map<String, String> messageMap = st.queryForObject(
				new SQLiteTemplate.RowMapper<Map<String, String>>() {
					@Override
					public Map<String, String> mapRow(Cursor cursor, int index) {
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						String content = cursor.getString(cursor.getColumnIndex("content"));
						map.put("id", id);
						map.put("content", content);
						return map;
					}
				}, "  select * from " + "message_templet" + " where type='" + HELP_MESSAGE + "' order by RANDOM() limit 1", null);
		return messageMap;
	}
	
	/**
	 * 随机取出一条记录
	 */
	public String getRandomShareInfo(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		String share = st.queryForObject(
				new SQLiteTemplate.RowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor, int index) {
						String content = cursor.getString(cursor.getColumnIndex("content"));
						return content;
					}
				}, "  select * from " + "share_templet" + " where type='" + SHARE_MESSAGE + "' order by RANDOM() limit 1", null);
		return share;
	}
	
	/**
	 * 分享放回标题
	 */
	public String getShareTitle(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		String shareTitle = st.queryForObject(
				new SQLiteTemplate.RowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor, int index) {
						String content = cursor.getString(cursor.getColumnIndex("content"));
						return content;
					}
				}, "  select * from " + "share_templet" + " where type='" + SHARE_TITLE + "' order by RANDOM() limit 1", null);
		return shareTitle;
	}
	
	/**
	 * 获取sqlite中的消息
	 */
	public Map<String, String> getRandomVersionMsg(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		final Map<String, String> map = new HashMap<String, String>();
		Map<String, String> messageMap = st.queryForObject(
				new SQLiteTemplate.RowMapper<Map<String, String>>() {
					@Override
					public Map<String, String> mapRow(Cursor cursor, int index) {
						// Version messages carry a title column, so this map uses the keys title
						// and content, unlike the id and content keys of getRandomHelpMessage.
						String title = cursor.getString(cursor.getColumnIndex("title"));
						String content = cursor.getString(cursor.getColumnIndex("content"));
						map.put("title", title);
						map.put("content", content);
						return map;
					}
				}, "  select * from " + "message_templet" + " where type='" + VERSION_MSG + "' order by RANDOM() limit 1", null);
		return messageMap;
	}
}
