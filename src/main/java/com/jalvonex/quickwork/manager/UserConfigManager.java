/*
 * Stores and reads user account rows in the local "userconfig" table, and keeps one of them
 * flagged as the logged-in user through the isCurrent column. A single lazily created instance
 * holds a static DBManager, and every method obtains a SQLiteTemplate from it, so getInstance must
 * be called with a Context before any other method. alterCurrentUser and alterAllNotCurrent write
 * the isCurrent flag, and queryByisCurrent reads it back. getUserInfoInQuiz fetches profile data
 * over HTTP, writes the returned goodat value into the current user's row through updateByField,
 * and returns the push type.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * 描述：操作user表的管理类
 */
public class UserConfigManager {

	/**
	 * The shared instance, created on the first getInstance call; later calls ignore the Context
	 * they pass.
	 */
	private static UserConfigManager noticeManager = null;
	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Database handle assigned once in the constructor and passed to SQLiteTemplate.getInstance by
	 * every method.
	 */
	private static DBManager manager = null;
	
	private UserConfigManager(Context context) {
		manager = DBManager.create(context);
		this.context = context;
	}
	/**
	 * Returns the cached instance, so the database in use is the one opened from the first
	 * caller's Context.
	 */
	public static UserConfigManager getInstance(Context context){
		if(noticeManager == null){
			noticeManager = new UserConfigManager(context);
		}
		return noticeManager;		
	}
	
	/**
	 * Inserts one row with these fourteen columns; mobile, push_type and the P_ columns are left
	 * unset here. isCurrent is stored exactly as given, so inserting a row with 1 does not clear
	 * the flag on other rows; alterCurrentUser does that. The method returns false only when
	 * insert reports -1.
	 */
	public boolean add(String userId, String password, String nickname, int isCurrent,String goodat,String inclass, int edu, int wenli, String head_icon_path,  
			String logintime, String QQ_openId, int login_type, int cancel_share_count, String cancel_share_date) {
		boolean result = true;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("password", password);
		values.put("nickname", nickname);
		values.put("isCurrent", isCurrent);
		values.put("goodat", goodat);
		values.put("inclass", inclass);
		values.put("edu", edu);
		values.put("wenli", wenli);
		values.put("head_icon_path", head_icon_path);
		values.put("logintime", logintime);
		values.put("QQ_openId", QQ_openId);
		values.put("login_type", login_type);
		values.put("cancel_share_count", cancel_share_count);
		values.put("cancel_share_date", cancel_share_date);
		
		long rowsAffect = st.insert("userconfig", values);
		if(rowsAffect == -1){
			result = false;
		}
		return result;
	}
	
	/**更新个人中心有关信息*/
	public boolean updateMycenter(User user){
		boolean result = true;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		// Text fields are written only when non-empty, so an unset field in the User keeps the
		// value already stored instead of blanking it.
		if(StringUtil.notEmpty(user.getUserId())){
			values.put("userId", user.getUserId());
		}
		if(StringUtil.notEmpty(user.getPassword())){
			values.put("password", user.getPassword());
		}
		if(StringUtil.notEmpty(user.getNickname())){
			values.put("nickname", user.getNickname());
		}
		if(StringUtil.notEmpty(user.getGoodat())){
			values.put("goodat", user.getGoodat());
		}
		if(StringUtil.notEmpty(user.getInclass())){
			values.put("inclass", user.getInclass());
		}
		if(StringUtil.notEmpty(user.getEdu())){
			values.put("edu", user.getEdu());
		}
		if(StringUtil.notEmpty(user.getWenli())){
			values.put("wenli", user.getWenli());
		}
		if(StringUtil.notEmpty(user.getHead_icon_path())){
			values.put("head_icon_path", user.getHead_icon_path());
		}
		if(StringUtil.notEmpty(user.getMobile())){
			values.put("mobile", user.getMobile());
		}
		
		if(StringUtil.notEmpty(user.getLogintime())){
			values.put("logintime", user.getLogintime());
		}
		if(StringUtil.notEmpty(user.getQQ_openId())){
			values.put("QQ_openId", user.getQQ_openId());
		}
		if(StringUtil.notEmpty(user.getCancel_share_count())){
			values.put("cancel_share_count", user.getCancel_share_count());
		}
		if(StringUtil.notEmpty(user.getCancel_share_date())){
			values.put("cancel_share_date", user.getCancel_share_date());
		}
		// The P_ columns, unlike the fields above, are always written, so whatever the User holds
		// for them replaces the stored values.
		values.put("P_qct", user.getP_qct());
		values.put("P_act", user.getP_act());
		values.put("P_adopt", user.getP_adopt());
		values.put("P_atts", user.getP_atts());
		values.put("P_funs", user.getP_funs());
		values.put("P_qaclass", user.getP_qaclass());
		values.put("P_qamax", user.getP_qamax());
		values.put("P_qamin", user.getP_qamin());
		values.put("P_redbagid", user.getP_redbagid());
		values.put("P_qaalias", user.getP_qaalias());
		values.put("P_wdexp", user.getP_wdexp());
		values.put("P_photo", user.getP_photo());
		values.put("P_bean", user.getP_bean());
		values.put("P_protect", user.getP_protect());
		values.put("P_history", user.getP_history());
		// The row is matched on the User's own userId. Only -1 counts as failure, so an update
		// that matches 0 rows still returns true.
		long rowsAffect = st.update("userconfig", values, "userId=?", new String[]{user.getUserId()});
		if(rowsAffect == -1){
			result = false;
		}
		return result;
	}
	
	/**删除一条表数据*/
	public void delete(String userId){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Removes every row with this userId and reports nothing back to the caller.
		st.deleteByCondition("userconfig", "userId=?", new String[]{userId});
	}
	
	/**查询一条表数据*/
	public User query(String userId){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		String sql = "select * from userconfig where userId=?";
		// The mapper reads every column, including mobile and the P_ columns, into a fresh User,
		// and queryForObject returns that User.
		User userconfig = st.queryForObject(new SQLiteTemplate.RowMapper<User>() {
			
			@Override
			public User mapRow(Cursor cursor, int index) {
				User user = new User();
				user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				user.setInclass(cursor.getString(cursor.getColumnIndex("inclass")));
				user.setEdu(cursor.getInt(cursor.getColumnIndex("edu")));
				user.setWenli(cursor.getInt(cursor.getColumnIndex("wenli")));
				// isCurrent is read as text and converted to a boolean only after the other
				// columns are mapped.
				String isCurrentUser = cursor.getString(cursor.getColumnIndex("isCurrent"));
				user.setGoodat(cursor.getString(cursor.getColumnIndex("goodat")));
				user.setHead_icon_path(cursor.getString(cursor.getColumnIndex("head_icon_path")));
				user.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				
				user.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				user.setP_qct(cursor.getString(cursor.getColumnIndex("P_qct")));
				user.setP_act(cursor.getString(cursor.getColumnIndex("P_act")));
				user.setP_adopt(cursor.getString(cursor.getColumnIndex("P_adopt")));
				user.setP_atts(cursor.getString(cursor.getColumnIndex("P_atts")));
				user.setP_funs(cursor.getString(cursor.getColumnIndex("P_funs")));
				user.setP_qaclass(cursor.getString(cursor.getColumnIndex("P_qaclass")));
				user.setP_qamax(cursor.getString(cursor.getColumnIndex("P_qamax")));
				user.setP_qamin(cursor.getString(cursor.getColumnIndex("P_qamin")));
				user.setP_redbagid(cursor.getString(cursor.getColumnIndex("P_redbagid")));
				user.setP_qaalias(cursor.getString(cursor.getColumnIndex("P_qaalias")));
				user.setP_wdexp(cursor.getString(cursor.getColumnIndex("P_wdexp")));
				user.setP_photo(cursor.getString(cursor.getColumnIndex("P_photo")));
				user.setP_bean(cursor.getString(cursor.getColumnIndex("P_bean")));
				user.setP_protect(cursor.getInt(cursor.getColumnIndex("P_protect")));
				user.setP_history(cursor.getInt(cursor.getColumnIndex("P_history")));
				
				user.setQQ_openId(cursor.getString(cursor.getColumnIndex("QQ_openId")));
				user.setLogin_type(cursor.getInt(cursor.getColumnIndex("login_type")));
				user.setCancel_share_count(cursor.getInt(cursor.getColumnIndex("cancel_share_count")));
				user.setCancel_share_date(cursor.getString(cursor.getColumnIndex("cancel_share_date")));
				// Any value other than "0" marks the user as current, so "1" gives true and so
				// does any other non-"0" text.
				if(isCurrentUser.equals("0")){
					user.setCurrentUser(false);
				}else{
					user.setCurrentUser(true);
				}
				
				return user;
			}
		}, sql, new String[]{userId});
		return userconfig;
	}

	/**查询正在登陆的用户*/
	public User queryByisCurrent(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		String sql = "select * from userconfig where isCurrent=?";
		// This mapper reads the same columns as the one in query.
		User userconfig = st.queryForObject(new SQLiteTemplate.RowMapper<User>() {
			
			@Override
			public User mapRow(Cursor cursor, int index) {
				User user = new User();
				user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				String isCurrentUser = cursor.getString(cursor.getColumnIndex("isCurrent"));
				user.setInclass(cursor.getString(cursor.getColumnIndex("inclass")));
				user.setEdu(cursor.getInt(cursor.getColumnIndex("edu")));
				user.setWenli(cursor.getInt(cursor.getColumnIndex("wenli")));
				user.setGoodat(cursor.getString(cursor.getColumnIndex("goodat")));
				user.setHead_icon_path(cursor.getString(cursor.getColumnIndex("head_icon_path")));
				user.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				
				user.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				user.setP_qct(cursor.getString(cursor.getColumnIndex("P_qct")));
				user.setP_act(cursor.getString(cursor.getColumnIndex("P_act")));
				user.setP_adopt(cursor.getString(cursor.getColumnIndex("P_adopt")));
				user.setP_atts(cursor.getString(cursor.getColumnIndex("P_atts")));
				user.setP_funs(cursor.getString(cursor.getColumnIndex("P_funs")));
				user.setP_qaclass(cursor.getString(cursor.getColumnIndex("P_qaclass")));
				user.setP_qamax(cursor.getString(cursor.getColumnIndex("P_qamax")));
				user.setP_qamin(cursor.getString(cursor.getColumnIndex("P_qamin")));
				user.setP_redbagid(cursor.getString(cursor.getColumnIndex("P_redbagid")));
				user.setP_qaalias(cursor.getString(cursor.getColumnIndex("P_qaalias")));
				user.setP_wdexp(cursor.getString(cursor.getColumnIndex("P_wdexp")));
				user.setP_photo(cursor.getString(cursor.getColumnIndex("P_photo")));
				user.setP_bean(cursor.getString(cursor.getColumnIndex("P_bean")));
				user.setP_protect(cursor.getInt(cursor.getColumnIndex("P_protect")));
				user.setP_history(cursor.getInt(cursor.getColumnIndex("P_history")));
				
				user.setQQ_openId(cursor.getString(cursor.getColumnIndex("QQ_openId")));
				user.setLogin_type(cursor.getInt(cursor.getColumnIndex("login_type")));
				user.setCancel_share_count(cursor.getInt(cursor.getColumnIndex("cancel_share_count")));
				user.setCancel_share_date(cursor.getString(cursor.getColumnIndex("cancel_share_date")));
				
				if(isCurrentUser.equals("0")){
					user.setCurrentUser(false);
				}else{
					user.setCurrentUser(true);
				}
				
				return user;
			}
		}, sql, new String[]{"1"});
		return userconfig;
	}
	
	/**将指定用户设为当前登陆用户，其余用户设为非登陆用户*/
	public int alterCurrentUser(String userId){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues value = new ContentValues();
		value.put("isCurrent", "1");
		// Clearing every row first and then setting only this userId leaves that user as the only
		// current one. For example, with rows A=1 and B=0, alterCurrentUser("B") leaves A=0 and
		// B=1. If userId matches no row, the call returns 0 and no row is left current.
		alterAllNotCurrent();
		return st.update("userconfig", value, "userId=?", new String[]{userId});
	}
	
	/**修改所有用户为非登陆用户*/
	public int alterAllNotCurrent(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues value = new ContentValues();
		value.put("isCurrent", "0");
		// A null where clause with null arguments updates every row in the table.
		return st.update("userconfig", value, null, null);
	}

	/**
	 * Sets one text column on the rows matched by whereClause. The clause must hold exactly one ?
	 * placeholder, because whereArgs is wrapped in a one-element array, and key is used as the
	 * column name.
	 */
	public int updateByField(String whereClause,String whereArgs,String key,String value){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put(key, value);
		return st.update("userconfig", values, whereClause, new String[]{whereArgs});
	}

	/**
	 * Writes goodat together with push_type, a column that add and the row mappers never touch.
	 */
	public int updateByGoodatAndPushType(String whereClause, String whereArgs,String goodat,int push_type){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("goodat", goodat);
		values.put("push_type", push_type);
		return st.update("userconfig", values, whereClause, new String[]{whereArgs});
	}
	
	/**
	 * Works like updateByField but stores an integer value under the given column.
	 */
	public int updateByFieldInt(String whereClause,String whereArgs,String key,int value){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put(key, value);
		return st.update("userconfig", values, whereClause, new String[]{whereArgs});
	}
	
	/**查询所有表数据*/
	public List<User> findAll(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Rows are ordered by the stored logintime values, largest first.
		String sql = "select * from userconfig order by logintime  desc";
		List<User> list = st.queryForList(new SQLiteTemplate.RowMapper<User>() {
			@Override
			public User mapRow(Cursor cursor, int index) {
				// This mapper skips mobile and the P_ columns, so those fields keep whatever a new
				// User starts with.
				User user = new User();
				user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				String isCurrentUser = cursor.getString(cursor.getColumnIndex("isCurrent"));
				user.setInclass(cursor.getString(cursor.getColumnIndex("inclass")));
				user.setEdu(cursor.getInt(cursor.getColumnIndex("edu")));
				user.setWenli(cursor.getInt(cursor.getColumnIndex("wenli")));
				user.setGoodat(cursor.getString(cursor.getColumnIndex("goodat")));
				user.setHead_icon_path(cursor.getString(cursor.getColumnIndex("head_icon_path")));
				user.setLogintime(cursor.getString(cursor.getColumnIndex("logintime")));
				user.setQQ_openId(cursor.getString(cursor.getColumnIndex("QQ_openId")));
				user.setLogin_type(cursor.getInt(cursor.getColumnIndex("login_type")));
				user.setCancel_share_count(cursor.getInt(cursor.getColumnIndex("cancel_share_count")));
				user.setCancel_share_date(cursor.getString(cursor.getColumnIndex("cancel_share_date")));
				if(isCurrentUser.equals("0")){
					user.setCurrentUser(false);
				}else{
					user.setCurrentUser(true);
				}
				return user;
			}
		}, sql, null);
		return list;
	}
	
	/**从服务器获取用户信息，更新当前用户的擅长科目并返回推送类型*/
	public int getUserInfoInQuiz(){
		// The method returns -1 when the request yields no response, the HTTP status is not 200,
		// the body fails to parse, the status field is not "1-001", or the server's pushtype is 0.
		int pushtype = -1;
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		// Sets a 10000 ms timeout on the shared HttpUtils instance before the GET is sent.
		httpUtils.configTimeout(10000);
		String url = "http://homework.example/Iteration/Comm/GetUserInfo";
		HttpResponse httpResponse = HttpUtils.getInstance().sendHttpGet(url, false);
		if(httpResponse!=null){
			StatusLine statusLine = httpResponse.getStatusLine();
			if(statusLine.getStatusCode()==HttpStatus.SC_OK){
				HttpEntity httpEntity = httpResponse.getEntity();
				try {
					InputStream inputStream = httpEntity.getContent();
					String json = StringUtil.readStream(inputStream);
			        JSONObject jsonObject = new JSONObject(json);
					String status = jsonObject.getString("status");
					String P_dosub = null;
					// Only the "1-001" status fills P_dosub and pushtype. A pushtype of 0 is
					// turned into -1, while 2 is returned as 2.
					if("1-001".equals(status)){
						JSONObject result = jsonObject.getJSONObject("result");
						P_dosub = result.getString("P_dosub");
						pushtype = result.getInt("pushtype");
						if(pushtype==0){
							pushtype = -1;
						}
					}
					// The current user's goodat is overwritten with P_dosub only on a "1-001"
					// response and only when a current user exists. The expression userId + ""
					// turns a null id into the text "null".
					User user = queryByisCurrent();
					if(user!=null && "1-001".equals(status)){
						updateByField("userId=?", user.getUserId() + "","goodat", P_dosub);
					}
				} catch (Exception e) {
					// A parse or I/O failure is printed and swallowed, and pushtype keeps whatever
					// value it held when the failure happened.
					e.printStackTrace();
				}
			}
		}
		return pushtype;
	}
}
