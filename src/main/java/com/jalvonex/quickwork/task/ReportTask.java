/*
 * Sends a report against a question or answer to the server in the background, then shows a toast
 * with the outcome on the UI thread. doInBackground turns six positional string arguments plus the
 * constructor's questionType into a POST form. It returns the UTF-8 body only for an HTTP 200
 * reply and null in every other case. onPostExecute reads the JSON status and picks the message,
 * using type to choose the wording when the item was already reported.
 */
package com.jalvonex.quickwork.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.util.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @ClassName: ReportTask
 * @Description: 举报信息
 * 
 */

public class ReportTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "ReportTask";

	private Context context;

	private String reportalias;
	private String reportedalias;
	private String reportedId;
	private int type;// 判断是问题0还是答案1
	private int questionType;

	public ReportTask(Context context, String reportalias,
			String reportedalias, int type, int questionType) {
		this.context = context;
		this.reportalias = reportalias;
		this.reportedalias = reportedalias;
		this.type = type;
		this.questionType = questionType;
	}

	@Override
	protected String doInBackground(String... params) {

		Map<String, String> map = new HashMap<String, String>();
		// Callers must pass at least six params in this order: from user, reported user, inform
		// type, question id, answer id, question user; fewer throws ArrayIndexOutOfBoundsException
		// on the background thread.
		reportedId = params[1];

		map.put(KeyVaules.KEY_IN_FROM_USER, params[0]);
		map.put(KeyVaules.KEY_IN_FROMED_USER, params[1]);

		map.put("informType", params[2]);
		map.put(KeyVaules.KEY_REPORT_QUES_ID, params[3]);

		map.put(KeyVaules.KEY_REPORT_ANSW_ID, params[4]);

		map.put("questionUser", params[5]);
		// questionType comes from the constructor rather than from params.
		map.put("questionType", String.valueOf(questionType));

		HttpResponse response = HttpUtils.getInstance().sendHttpPost(
				"http://api.example/Iteration/Inform/InformMessage", map, false);

		// A null response, a non-200 status or a failed body read all fall through to null, which
		// onPostExecute shows as a network error.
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

		if (result != null) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				String status = jsonobj.getString("status");
				// On "1-001" a missing result or P_Message key throws into the catch below, so no
				// thanks toast appears.
				if ("1-001".equals(status)) {
					String str1 = jsonobj.getString("result");
					JSONObject beandata = new JSONObject(str1);
					String P_Message = beandata.getString("P_Message");
					CustomToast.showToast(context,
							R.string.report_thanks_commit, Toast.LENGTH_SHORT);
				} else if ("6-003".equals(status)) {// 如果问题或者答案已经被他人举报
					// A type other than 0 or 1 shows no toast for this status.
					if (type == 0) {
						CustomToast.showToast(context, "亲，手迟一秒哦，此问题已被举报啦",
								Toast.LENGTH_SHORT);
					}
					if (type == 1) {
						CustomToast.showToast(context, "亲，手迟一秒哦，此答案已被举报啦",
								Toast.LENGTH_SHORT);
					}
				} else {
					// Any other status is turned into text by ErrorCode2Msg.getReportError.
					CustomToast.showToast(context,
							ErrorCode2Msg.getReportError(status),
							Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				// Malformed JSON is only printed; the user sees no toast.
				e.printStackTrace();
			}
		} else {
			CustomToast.showToast(context, R.string.server_net_error,
					Toast.LENGTH_SHORT);
		}
	}
}
