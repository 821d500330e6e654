/*
 * Keeps a local table of race-state names in step with the server. getRushAnswerState asks for
 * changes since the last stored update time. On a success status it saves the new time and, when
 * the returned list is not empty, replaces every row with the new names. getStateName and getCount
 * then read from that table through the shared database handle.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.bean.RushStateBean;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;
import com.jalvonex.quickwork.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RushStateManager {
	private Context context;
	private static DBManager manager = null;
	private static RushStateManager rStateManager = null;
	SharePreferenceUtil sp;
	
	private RushStateManager(Context context){
		// The static database handle is set here, when the one shared instance is constructed.
		manager = DBManager.create(context);
		this.context = context;
		sp = new SharePreferenceUtil(context);
	}
	
	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static RushStateManager getInstance(Context context) {
		if (rStateManager == null) {
			rStateManager = new RushStateManager(context);
		}
		return rStateManager;
	}
	
	public void getRushAnswerState(){
		RequestParams params = new RequestParams();
		// Sending the stored update time lets the server return only changes since the previous
		// successful fetch.
		params.addQueryStringParameter("updateTime", sp.getUpdateTime());
		HttpUtils instance = HttpUtils.getInstance();
		instance.send(HttpRequest.HttpMethod.GET, "http://homework.example/Super/Home/GetRaceTrend",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							String status = obj.getString("status");
							// Any other status leaves both the stored time and the table
							// untouched, and a failed request does nothing at all.
							if("1-001".equals(status)){			// 服务器返回值
								JSONObject jsonObject = obj.getJSONObject("result");
								String updateTime = jsonObject.getString("P_updateTime");
								// The new time is saved before the list is checked, so an empty
								// list still advances it while the old rows are kept.
								sp.setUpdateTime(updateTime);
								JSONArray jsonArray = jsonObject.getJSONArray("P_trends");
								List<RushStateBean> rsList = new ArrayList<RushStateBean>();
								if(jsonArray.length()!=0){
									// Clearing first makes ids restart cleanly. A list of three
									// names becomes rows with _id 1, 2 and 3, and no earlier row
									// survives to clash with them.
									deleteAll();
									for(int i = 0;i<jsonArray.length();i++){
										RushStateBean rStateBean = new RushStateBean();
										rStateBean.setId(i+1);
										rStateBean.setStateName(jsonArray.getString(i));
										rsList.add(rStateBean);
										insertRecord(rStateBean);
									}
								}
							}
						} catch (JSONException e) {
							// A missing key or malformed body ends up here and is only printed. If
							// the error comes after the time was saved, the new time is kept.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {}
				});
	}
	
	/**
	 * 删除所有记录
	 */
	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		st.deleteByCondition("rushanswer_info", null, null);

	}
	
	
	/**
	 * 向数据库插入一条抢答状态
	 * 
	 * @param rushStateBean
	 */
	public boolean insertRecord(RushStateBean rushStateBean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("_id",
				rushStateBean.getId());
		values.put("stateName", rushStateBean.getStateName());
		long insert = st.insert("rushanswer_info", values);
		// The result is true unless the insert reports -1.
		return insert != -1;
	}
	
	/**
	 * The lookup is by the position-based _id, so id 1 is the first name of the last non-empty
	 * list fetched.
	 */
	public RushStateBean getStateName(int id){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		String sql = "select stateName from rushanswer_info where _id=?";
		RushStateBean rStateBean = st.queryForObject(
				new SQLiteTemplate.RowMapper<RushStateBean>() {
					@Override
					public RushStateBean mapRow(Cursor cursor, int rowNum) {
						RushStateBean rStateBean = new RushStateBean();
						rStateBean.setStateName(cursor
								.getString(cursor
										.getColumnIndex("stateName")));
						return rStateBean;
					}
				}, sql, new String[] { String.valueOf(id) });
		return rStateBean;
	}
	
	public int getCount(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		int count = st.getCount("rushanswer_info", null);
		return count;
	}
	
}
