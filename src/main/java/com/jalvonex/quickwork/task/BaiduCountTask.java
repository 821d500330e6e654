/*
 * Reports one named event to the MakeEventCount endpoint on a background thread; the first
 * parameter is the event name. The response text is read but onPostExecute ignores it.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;

import com.lidroid.xutils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class BaiduCountTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "BaiduCountTask";

	@Override
	protected String doInBackground(String... params1) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("eventName", params1[0]);
		HttpResponse sendHttpPost = HttpUtils.getInstance().sendHttpPost(
				"http://homework.example/Super/Comm/MakeEventCount", map, false);
		// Null when there is no response, the status is not 200 or the body cannot be read.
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
				}
			}
		}
		return sendresult;
	}

	@Override
	protected void onPostExecute(String result) {
	}

}
