/*
 * Keeps the share templates used by the H5 page in the h5_config table. getH5ConfigFromWeb
 * downloads the config, and only when the status is 1-001 and the shareConfig list is non-empty
 * does it record today's date in preferences, wipe the table and insert each entry stamped with
 * the shared maxCloseCount. getRandomShare then reads one random row and ifDefault fills any
 * missing field, so callers get a usable template even before the first download.
 */
package com.jalvonex.quickwork.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.bean.H5Config;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.db.SQLiteTemplate;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * 功能：分享语录模板查询
 */
public class H5ConfigManager {

	private static H5ConfigManager h5Manager = null;
	private static DBManager manager = null;
	private Context context;

	private H5ConfigManager(Context context) {
		manager = DBManager.create(context);
		this.context = context;
	}

	public static H5ConfigManager getInstance(Context context) {
		if (h5Manager == null) {
			h5Manager = new H5ConfigManager(context);
		}
		return h5Manager;
	}

	/**
	 * 从服务器获取h5配置
	 */
	public void getH5ConfigFromWeb() {
		HttpUtils.getInstance();
		// Blocking GET; a null response or a status other than 200 leaves the table and the saved
		// date untouched.
		HttpResponse response = HttpUtils.getInstance().sendHttpGet("http://service.example/Iteration/Comm/GetH5Config", false);
		if (response != null) {
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode == org.apache.http.HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				InputStream is;
				try {
					is = httpEntity.getContent();
					String h5ConfigStr = StringUtil.readStream(is);
					JSONObject json = new JSONObject(h5ConfigStr);
					String status1 = json.getString("status");
					if ("1-001".equals(status1)) {
						JSONObject result = json.getJSONObject("result");
						int maxCloseCount = result.getInt("maxCloseCount");// h5中X卡关闭的次数
						String shareConfigStr = result.getString("shareConfig");
						Gson gson = new Gson();
						TypeToken<List<H5Config>> type = new TypeToken<List<H5Config>>() {
						};
						// shareConfig arrives as a JSON string inside result, so it is parsed a
						// second time with Gson into a list of H5Config.
						List<H5Config> lists = gson.fromJson(shareConfigStr, type.getType());
						// The date is saved and the old rows deleted only after a non-empty list
						// has parsed, so an empty or unparseable payload keeps the previous
						// templates; an exception during the inserts leaves the table partly
						// refilled.
						if (lists != null && lists.size() > 0) {
							new SharePreferenceUtil(context).set5HDate(DateUtil.date2Str(new Date(), "yyyy-MM-dd"));
							deleteAll();
							for (H5Config h5 : lists) {
								h5.setMaxCloseCount(maxCloseCount);// 配置X卡关闭的次数（多任务共用）
								insertRecord(h5);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 删除
	 */
	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		// A null where clause removes every row.
		st.deleteByCondition("h5_config", null, null);
	}

	/**
	 * 插入记录
	 */
	public boolean insertRecord(H5Config h5Config) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues values = new ContentValues();
		// The server-supplied id is stored as _id instead of letting SQLite assign one.
		values.put("_id", h5Config.getId());
		values.put("maxCloseCount", h5Config.getMaxCloseCount());
		values.put("ShareTitle", h5Config.getShareTitle());
		values.put("ShareContent", h5Config.getShareContent());
		values.put("SharePic", h5Config.getSharePic());
		long result = st.insert("h5_config", values);
		if (result != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 随机取出一条记录
	 */
	public H5Config getRandomShare() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		H5Config h5Config = st.queryForObject(new SQLiteTemplate.RowMapper<H5Config>() {
			@Override
			public H5Config mapRow(Cursor cursor, int index) {
				H5Config h5 = new H5Config();
				h5.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				h5.setMaxCloseCount(cursor.getInt(cursor.getColumnIndex("maxCloseCount")));
				h5.setShareTitle(cursor.getString(cursor.getColumnIndex("ShareTitle")));
				h5.setShareContent(cursor.getString(cursor.getColumnIndex("ShareContent")));
				h5.setSharePic(cursor.getString(cursor.getColumnIndex("SharePic")));
				return h5;
			}
		}, "  select * from h5_config order by RANDOM() limit 1", null);
		return ifDefault(h5Config);
	}

	/**
	 * 默认值
	 */
	private H5Config ifDefault(H5Config h5Config) {
		if (h5Config == null)
			h5Config = new H5Config();
		if (h5Config.getMaxCloseCount() == 0) {
			h5Config.setMaxCloseCount(3);
		}
		if (StringUtil.empty(h5Config.getSharePic())) {
			h5Config.setSharePic("http://service.example/Content/Css/H5/Img/share.png");
		}
		if (StringUtil.empty(h5Config.getShareContent())) {
			h5Config.setShareContent("咳咳，我不行啦，这道题就看你的了。");
		}
		if (StringUtil.empty(h5Config.getShareTitle())) {
			h5Config.setShareTitle("报！同桌喊你去应战f");
		}

		return h5Config;
	}

}
