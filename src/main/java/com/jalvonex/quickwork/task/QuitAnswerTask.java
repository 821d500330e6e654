/*
 * Tells the CancelAnswer endpoint that the user is leaving a question, then closes the chat
 * screen. The background request returns the body only for HTTP 200.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.ui.question.ChatActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

// 退出答题
public class QuitAnswerTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "QuitAnswerTask";
	private ChatActivity context;

	public QuitAnswerTask(ChatActivity context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params1) {
		Map<String, String> map = new HashMap<String, String>();
		// Needs the question id and the pattern as the first two parameters.
		map.put("qId", params1[0]);
		map.put("pattern", params1[1]);
		HttpResponse sendHttpPost = HttpUtils.getInstance().sendHttpPost(
				"http://homework.example/Iteration/Answer/CancelAnswer", map, false);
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
		// A null result leaves the chat screen open. Any non-null body closes it, whatever the
		// status is and whether or not the text parses as JSON.
		if (result != null) {
			String status;
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(result);
				status = jsonobj.getString("status");
				if ("1-001".equals(status)) {
					jsonobj.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (context != null) {
				// -1 is the value of Activity.RESULT_OK, so the caller sees a successful result.
				context.setResult(-1);
				context.finish();
			}

		}

	}
}
