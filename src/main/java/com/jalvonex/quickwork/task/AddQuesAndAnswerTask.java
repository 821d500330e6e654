/*
 * Posts a follow-up answer or question in a chat to the AttachAnswer endpoint on a background
 * thread. It then hands the raw response body, or null, to the chat callback on the UI thread.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.ui.question.IChatActivityCallBack;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

// 追加答题和随即提问接口
public class AddQuesAndAnswerTask extends AsyncTask<String, Integer, String>
		implements IChatTask {
	private static final String TAG = "AddAnswerTask";
	private IChatActivityCallBack chatcallback;

	public AddQuesAndAnswerTask(IChatActivityCallBack chatcallback) {
		this.chatcallback = chatcallback;
	}

	@Override
	protected String doInBackground(String... params1) {
		// params1 must hold at least eight values in the order read below; fewer throws
		// ArrayIndexOutOfBoundsException on the background thread.
		Map<String, String> map = new HashMap<String, String>();
		map.put("qId", params1[0]);
		map.put("aId", params1[1]);
		map.put("mesToId", params1[2]);
		map.put("pattern", params1[3]);
		map.put("type", params1[4]);
		map.put("body", params1[5]);
		map.put("pic", params1[6]);
		map.put("source", params1[7]);
		// The challenge id is sent only when exactly nine values are passed; with ten or more it
		// is left out.
		if (params1.length == 9) {
			map.put("challengeId", params1[8]);
		}
		HttpResponse sendHttpPost = HttpUtils.getInstance().sendHttpPost(
				"http://homework.example/Iteration/Answer/AttachAnswer", map, false);
		// Stays null when there is no response, the status is not 200 or the body cannot be read,
		// so the callback gets null in each of these cases.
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
