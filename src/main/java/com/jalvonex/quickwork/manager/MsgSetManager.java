/*
 * Sends message-state and push-type updates to the server as form posts, each on a new background
 * thread, and only logs the body of a 200 response. A single shared instance is handed out by
 * getInstance. Neither send method returns a result or reports failure to its caller, so callers
 * cannot tell whether the server accepted an update.
 */
package com.jalvonex.quickwork.manager;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class MsgSetManager {
	private String TAG = getClass().getName();
	private static DBManager manager = null;
	private static MsgSetManager messageManager = null;
	private Context mconContext = null;
	public static final int RECEIVE = 0; // 收到消息
	public static final int READ = 1; // 已经阅读消息

	private MsgSetManager(Context context) {
		mconContext = context;
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static MsgSetManager getInstance(Context context) {
		// The first caller's context is the one kept; later calls return the same instance
		// whatever context they pass.
		if (messageManager == null)
			messageManager = new MsgSetManager(context);
		return messageManager;
	}

	/**
	 * <p>
	 * 在后台线程中向服务器提交消息状态<br>
	 * mesId = msgid<br>
	 * typeId = msg_type<br>
	 * type = type<br>
	 * whereFrom = whereFrom
	 * </p>
	 */
	public void setMsgStatus(final String msgid, final String msg_type, final String type, final String whereFrom) {
		// The blocking post runs on its own thread so it never holds up the caller, and each call
		// starts a separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("mesId", msgid);
				// String concatenation turns a null argument into the text null, while msgid on
				// the line above is put into the map unchanged.
				params.put("typeId", msg_type + "");
				params.put("type", type + "");
				params.put("whereFrom", whereFrom + "");
				HttpResponse hr = HttpUtils.getInstance().sendHttpPost("http://homework.example/Iteration/Message/SetMsgState", params, false);
				// A null response, a status other than 200, or an exception while reading the body
				// all end the thread silently.
				if (hr != null) {
					StatusLine status = hr.getStatusLine();
					int state = status.getStatusCode();
					if (state == 200) { // 判断服务器返回状态
						HttpEntity he = hr.getEntity(); // 获取响应对象
						try {
							InputStream result = he.getContent(); // 请求成功后,解析返回的结果
							String resp = StringUtil.readStream(result);
							LogUtil.e("ss", resp);
						} catch (Exception e) {
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 在后台线程中向服务器提交推送类型
	 * 
	 * @param pushType
	 *            推送类型
	 */
	public void setPushType(final String pushType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pushType", pushType);
				HttpResponse hr = HttpUtils.getInstance().sendHttpPost("http://homework.example/Iteration/User/SetUserPushType", params, false);
				if (hr != null) {
					StatusLine status = hr.getStatusLine();
					int state = status.getStatusCode();
					if (state == 200) { // 判断服务器返回状态
						HttpEntity he = hr.getEntity(); // 获取响应对象
						try {
							InputStream result = he.getContent(); // 请求成功后,解析返回的结果
							String resp = StringUtil.readStream(result);
							LogUtil.d("aa", resp);
						} catch (Exception e) {
						}
					}
				}
			}
		}).start();
	}
}
