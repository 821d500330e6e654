/*
 * Fetches unread message counts per module and posts a system-message notification when type 6 is
 * among them. The background step returns the raw body only for HTTP 200. The UI step drops
 * sentinel replies, parses the rest with Gson as a MsgCount list and calls NoticeManager.
 */
package com.jalvonex.quickwork.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.MsgCount;
import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.ui.msg.MsgListActivity;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class LoadSystemTask extends AsyncTask<String, Void, String> {
	private Context context;
	private MsgSharePrerence sp = null;

	public LoadSystemTask(Context context) {
		this.context = context;
		sp = MsgSharePrerence.getInstance(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String responseString = null;
		// When system messages are turned off, no request is made and the null result does
		// nothing.
		if (sp.getAcceptSysMsgStatus()) {
			HttpResponse response = HttpUtils.getInstance().sendHttpPost(
					"http://homework.example/Iteration/Message/GetModularCount", null, false);
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					try {
						InputStream in = entity.getContent();
						responseString = StringUtil.readStream(in);
					} catch (Exception e) {
					}
				}// end if (Stat.Code == 200)
			}
		}
		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty body and the literal replies -1, notpage, NL and noright are not count lists,
		// so they are dropped before parsing.
		if (!StringUtil.empty(result) && !result.equals("-1")
				&& !result.equals("notpage") && !result.equals("NL")
				&& !result.equals("noright")) {
			Gson gson = new Gson();
			TypeToken<List<MsgCount>> token = new TypeToken<List<MsgCount>>() {
			};
			List<MsgCount> lists;
			try {
				lists = gson.fromJson(result, token.getType());
			} catch (JsonParseException e) {
				// Malformed JSON ends the step silently.
				return;
			}
			if (lists != null && lists.size() != 0)
				for (MsgCount mc : lists) {
					// Only typeId 6 entries notify, once per matching entry. Each uses id 6 and an
					// intent that opens MsgListActivity with type 6.
					if (mc.getTypeId() == 6) {
						Intent in = new Intent(context, MsgListActivity.class);
						in.putExtra("type", 6);
						NoticeManager
								.getInstance(context)
								.send(6, R.drawable.sys_msg, "系统消息",
										"您有新的系统消息", in);
					}
				}
		}
	}

}
