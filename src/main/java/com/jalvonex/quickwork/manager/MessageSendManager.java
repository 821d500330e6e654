/*
 * Queues outgoing messages in the send_message table until they can be sent: saveMessage stores a
 * row with status 1, getUnSendList returns a user's rows still at status 1 through cursor2Bean,
 * and delById removes a row by its id.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvonex.quickwork.bean.MessageTypeSend;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;
import com.jalvonex.quickwork.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 功能：待发送信息
 */
public class MessageSendManager {

	private static final String TABLE_SEND_MSG = "send_message";
	private static MessageSendManager messageManager = null;
	private static DBManager manager = null;
	
	private MessageSendManager(Context context){
		manager = DBManager.create(context);
	}
	
	public static MessageSendManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new MessageSendManager(context);
		}
		return messageManager;
	}
	
	/**
	 * 保存到待发送表中
	 */
	public long saveMessage(MessageTypeSend message){
		// -1 also stands as the result for a null message or null content, in which case nothing
		// is written.
		long result = -1;
		if(message!=null && message.getMessageContent()!=null){
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
			ContentValues contentValues = new ContentValues();
			contentValues.put("currenId", message.getCurrenId());
			contentValues.put("messageContent",message.getMessageContent());
			contentValues.put("create_time", DateUtil.date2Str(new Date(),  "yyyy-MM-dd hh:mm:ss"));
			// Status 1 marks a row as waiting; getUnSendList selects on this value.
			contentValues.put("status", 1);
			result = st.insert(TABLE_SEND_MSG , contentValues);
		}
		return result;
	}
	
	/**
	 * 获取待发送的信息
	 */
	public List<MessageTypeSend> getUnSendList(int userId){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		List<MessageTypeSend> list = st.queryForList(new SQLiteTemplate.RowMapper<MessageTypeSend>() {
			@Override
			public MessageTypeSend mapRow(Cursor cursor, int index) {
				return cursor2Bean(cursor);
			}
		}, "select * from " + TABLE_SEND_MSG + " where currenId=? and status=?",
				new String[] { userId+"", "1" });
		return list;
	}
	
	/**
	 * 删除
	 */
	public int delById(String id){
		return SQLiteTemplate.getInstance(manager).deleteById(TABLE_SEND_MSG, id);
	}
	
	/**
	 * 数据库查询bean
	 */
	public MessageTypeSend cursor2Bean(Cursor cursor){
		MessageTypeSend message = new MessageTypeSend();
		// Only _id, currenId and messageContent are mapped; create_time and status stay unread.
		message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		message.setCurrenId(cursor.getInt(cursor.getColumnIndex("currenId")));
		message.setMessageContent(cursor.getString(cursor.getColumnIndex("messageContent")));
		return message;
	}
}
