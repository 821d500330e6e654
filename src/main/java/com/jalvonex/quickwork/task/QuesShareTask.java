/*
 * Sends a question to the ShareToHtml endpoint off the UI thread, translating the caller's share
 * code into the server's type code. The reply's status is parsed, but no outcome is acted on.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

// 分享题目
public class QuesShareTask extends AsyncTask<String, Integer, String> {
	/**
	 * Maps caller codes to server type codes; for example "5" becomes "1" and "2" becomes "4".
	 */
	private static Map<String, String> map = new HashMap<String, String>();
	static {
		map.put("1", "0");
		map.put("5", "1");
		map.put("7", "2");
		map.put("6", "3");
		map.put("2", "4");
	}

	@Override
	protected String doInBackground(String... params1) {
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("qId", params1[0]);
		map1.put("sub", params1[1]);
		// The parameters are question id, sub and share code. A code missing from the table puts a
		// null type into the request.
		map1.put("type", map.get(params1[2]));
		HttpResponse sendHttpPost = HttpUtils.getInstance().sendHttpPost(
				"http://homework.example/Iteration/Comm/ShareToHtml", map1, false);
		String sendresult = null;
		if (sendHttpPost != null) {
			StatusLine sl = sendHttpPost.getStatusLine();
			if (sl.getStatusCode() == 200) {
				HttpEntity entity = sendHttpPost.getEntity();
				String result;
				try {
					result = EntityUtils.toString(entity, "UTF-8");
					sendresult = result;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return sendresult;
	}

	@Override
	protected void onPostExecute(String result) {
		if (!StringUtil.isEmpty(result)) {
			String status;
			try {
				status = new JSONObject(result).getString("status");
				if ("1-001".equals(status)) {
					// 不需要任何操作
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			super.onPostExecute(result);
		}
	}

}
