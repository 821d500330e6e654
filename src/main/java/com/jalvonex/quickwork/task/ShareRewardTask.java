/*
 * Claims a sharing reward for the platform named in params[0] by POSTing it to the server. The
 * body is returned only for HTTP 200, and null or empty results are ignored without any message.
 * On status "1-001", onPostExecute reads the bean and experience amounts and shows them in a
 * toast.
 */
package com.jalvonex.quickwork.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 分享奖励魔豆
 * 
 */
public class ShareRewardTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "ShareRewardTask";

	private Context context;

	public ShareRewardTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("platform", params[0]);

		HttpResponse response = HttpUtils.getInstance().sendHttpPost(
				"http://api.example/Iteration/Comm/SharedPrizeApp", map, false);

		String result = null;
		if (response != null) {
			int ret = response.getStatusLine().getStatusCode();
			if (ret == HttpStatus.SC_OK) {
				try {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				if ("1-001".equals(status)) {
					String jsonresult = json.getString("result");
					JSONObject jsonvalue = new JSONObject(jsonresult);
					// Both values are cast straight to Integer, so a value parsed as another type
					// throws ClassCastException, which the JSONException catch below does not
					// handle.
					Integer P_addbean = (Integer) jsonvalue.get("P_addbean");
					Integer P_addexp = (Integer) jsonvalue.get("P_addexp");
					// The toast appears only when both amounts are nonzero; for example bean 5
					// with experience 0 shows nothing.
					if (P_addbean != 0 && P_addexp != 0) {
						CustomToast.showToast(context, "奖励魔豆:" + P_addbean
								+ "奖励经验:" + P_addexp, Toast.LENGTH_SHORT);
					}
				} else {
					// Other statuses are only logged; the user sees no message.
					LogUtil.i(TAG, "奖励魔豆失败");
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Reached only on the success path, after the reward values were read.
			super.onPostExecute(result);
		}
	}
}
