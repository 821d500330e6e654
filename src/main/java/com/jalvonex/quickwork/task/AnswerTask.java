/*
 * Submits a first answer to a question through the AnswerQues endpoint off the UI thread. It
 * passes the response text, or null on any failure, to the same chat callback that follow-up
 * answers use.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;
import android.os.Build;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.ui.question.IChatActivityCallBack;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class AnswerTask extends AsyncTask<String, Integer, String> implements
		IChatTask {
	private static final String TAG = "AnswerTask";
	private IChatActivityCallBack chatcallback;

	public AnswerTask(IChatActivityCallBack chatcallback) {
		this.chatcallback = chatcallback;
	}

	@Override
	protected String doInBackground(String... params1) {
		Map<String, String> map = new HashMap<String, String>();
		// Needs at least four values: body, picture, question id and pattern.
		map.put("body", params1[0]);
		map.put("pic", params1[1]);
		map.put("qId", params1[2]);
		map.put("pattern", params1[3]);
		// The source is the device model, not a value from the caller.
		map.put("source", Build.MODEL);
		// Only a call with exactly six values adds a challenge id, read from index 5; index 4 is
		// never read.
		if (params1.length == 6) {
			map.put("challengeId", params1[5]);
		}
		HttpResponse sendHttpPost = HttpUtils.getInstance().sendHttpPost(
				"http://homework.example/Iteration/Answer/AnswerQues", map, false);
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
		chatcallback.anwerCompleteOne(result);
	}
}
