/*
 * Fetches state names from the server and mirrors them into the local rushanswer_info table.
 * doInBackground sends a GET with the update time stored in SharePreferenceUtil and returns the
 * body only on HTTP 200. On status "1-001", onPostExecute saves the new P_updateTime. If the
 * P_trends array is non-empty, it then clears the table and inserts one row per name. getStateName
 * and getCount read that table back. The DBManager field is static and reassigned by every
 * constructor, so all instances use the one created last.
 */
package com.jalvonex.quickwork.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.RushStateBean;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RushAnswerStateTask extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private static DBManager manager;
	SharePreferenceUtil sp;

	public RushAnswerStateTask(Context context) {
		mContext = context;
		manager = DBManager.create(mContext);
		sp = new SharePreferenceUtil(mContext);
	}

	@Override
	protected String doInBackground(String... params) {

		Map<String, String> map = new HashMap<String, String>();

		map.put("updateTime",
				StringUtil.replaceSpace(sp.getUpdateTime()));

		HttpResponse response = HttpUtils.getInstance().sendHttpGet(
				"http://api.example/Super/Home/GetRaceTrend", map, false);
		// Null is returned unless the reply is HTTP 200 and its body can be read.
		if (response != null) {
			int ret = response.getStatusLine().getStatusCode();
			if (ret == HttpStatus.SC_OK) {
				try {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					return result;
				} catch (Exception e) {

				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null results show a long network-error toast instead of touching the table.
		if (result == null) {
			CustomToast
					.showToast(mContext, R.string.server_net_error, Toast.LENGTH_LONG);
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("status");
				if ("1-001".equals(status)) {
					JSONObject jsonObject = obj.getJSONObject("result");
					String updateTime = jsonObject
							.getString("P_updateTime");
					// The new update time is saved before P_trends is read, so a reply missing
					// that array still advances the stored time.
					sp.setUpdateTime(updateTime);

					JSONArray jsonArray = jsonObject
							.getJSONArray("P_trends");
					List<RushStateBean> rsList = new ArrayList<RushStateBean>();
					// An empty array leaves the existing rows in place, so the previous list stays
					// cached.
					if (jsonArray.length() != 0) {
						// Old rows are cleared first so the new ids 1..n cannot clash with earlier
						// ones; for example ["a","b"] yields rows (1,"a") and (2,"b").
						deleteAll();
						for (int i = 0; i < jsonArray.length(); i++) {
							RushStateBean rStateBean = new RushStateBean();
							// Ids are 1-based positions in the array, matching the id argument
							// getStateName expects.
							rStateBean.setId(i + 1);
							rStateBean.setStateName(jsonArray.getString(i));
							rsList.add(rStateBean);
							insertRecord(rStateBean);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除表中所有数据
	 * 
	 */
	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		st.deleteByCondition("rushanswer_info", null, null);
	}

	/**
	 * 插入数据
	 * 
	 */
	public boolean insertRecord(RushStateBean rushStateBean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		values.put("_id", rushStateBean.getId());
		values.put("stateName", rushStateBean.getStateName());
		long ret = st.insert("rushanswer_info", values);
		// Maps a -1 row id from the template to false and any other value to true.
		return ret == -1 ? false : true;
	}

	/**
	 * 取表中的数据
	 * 
	 */
	public RushStateBean getStateName(int id) {
		// The returned bean has only stateName set; its id is not filled from the row.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		RushStateBean rStateBean = st
				.queryForObject(
						new SQLiteTemplate.RowMapper<RushStateBean>() {
							@Override
							public RushStateBean mapRow(Cursor cursor,
									int index) {
								RushStateBean rStateBean = new RushStateBean();
								rStateBean
										.setStateName(cursor
												.getString(cursor
														.getColumnIndex("stateName")));
								return rStateBean;
							}
						},
						"select stateName from rushanswer_info where _id=?",
						new String[] { String.valueOf(id) });
		return rStateBean;
	}

	/**
	 * 返回数据库状态数据
	 * 
	 */
	public int getCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// Counts rows of rushanswer_info through the template, passing no condition.
		return st.getCount("rushanswer_info", null);
	}
}
