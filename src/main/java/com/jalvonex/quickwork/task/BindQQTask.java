/*
 * Binds a QQ openId to the account through the AppBindQq endpoint and shows the outcome as a toast
 * on the settings screen. The background step returns the body only for HTTP 200, and the UI step
 * reads its status field.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.ui.settings.SettingsActivity;
import com.jalvonex.quickwork.util.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// 绑定QQ
public class BindQQTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "BindQQTask";
	private SettingsActivity context;

	public BindQQTask(SettingsActivity context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> params1 = new HashMap<String, String>();
		// Only the first parameter is used, as the openId.
		params1.put("openId", params[0]);
		HttpResponse sendHttpPost = HttpUtils.getInstance().sendHttpPost(
				"http://account.example/Account/AppBindQq", params1, false);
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
		if (result != null) {
			String status;
			try {
				status = new JSONObject(result).getString("status");
				// On 1-001 the settings screen's docomplete runs after the success toast. Any
				// other status shows the message that ErrorCode2Msg maps it to.
				if ("1-001".equals(status)) {
					CustomToast.showToast(context, "QQ绑定成功", Toast.LENGTH_SHORT);
					context.docomplete();
				} else {
					CustomToast.showToast(context,
							ErrorCode2Msg.getDefaultError(status),
							Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				// A reply that is not JSON, or that has no status field, shows no toast at all.
				e.printStackTrace();
			}
		} else {
			// A null result covers three cases alike: no response, a non-200 status and an
			// unreadable body.
			CustomToast.showToast(context, R.string.server_net_error,
					Toast.LENGTH_SHORT);
		}
	}
}
