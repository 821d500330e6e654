/*
 * Asks the CheckUpdate endpoint whether a newer build than the installed one exists and routes the
 * answer to a CheckVersionListener. With type 0, every path that finds no update, errors included,
 * calls toGuidOrAutoLoginHandle so startup can go on. With other types, the up-to-date cases show
 * a toast instead. A newer version is packed into a VersonBean and passed to updateNewVersion.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionTask extends AsyncTask<String, Void, String> {
	public static final String TAG = "CheckAndUpdateTask";
	private String localVersion;
	private String serverVersion;
	private String updatetime;
	private String apkurl;
	private String apkdescription;
	private boolean isForcenew;
	private long startTime;
	private ConfirmDialog updateDialog;
	private ActivitySupport context;
	private volatile boolean isTimeOut = false;
	private String storeurl;
	private int type;
	private CheckVersionListener checkVersionListener;

	public CheckVersionTask(ActivitySupport context, int type,
			CheckVersionListener checkVersionListener) {
		this.checkVersionListener = checkVersionListener;
		this.type = type;
		this.context = context;
		// The installed version is read once here; it is both sent to the server and compared with
		// P_ver.
		this.localVersion = context.getApkVersion();
	}

	@Override
	protected void onPreExecute() {
		startTime = System.currentTimeMillis();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		Map<String, String> map = new HashMap<String, String>();
		// The type sent to the server is always 0, whatever the type field holds.
		map.put("type", String.valueOf(0));
		map.put("version", localVersion);
		HttpResponse hr = HttpUtils.getInstance().sendHttpPost(
				"http://homework.example/Iteration/Comm/CheckUpdate", map, false);
		if (hr != null) {
			try {
				result = EntityUtils.toString(hr.getEntity(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			CustomToast.showToast(context, R.string.server_net_error,
					Toast.LENGTH_LONG);
			if (type == 0) {
				checkVersionListener.toGuidOrAutoLoginHandle();
			}
		} else {
			JSONObject json = null;
			JSONObject jo;
			try {
				jo = new JSONObject(result);
				String state = jo.getString("status");
				// A status other than 1-001 hands off to toGuidOrAutoLoginHandle for every type,
				// with no toast.
				if (!"1-001".equals(state)) {
					checkVersionListener.toGuidOrAutoLoginHandle();
					return;
				}
				json = jo.getJSONObject("result");
			} catch (JSONException e) {
			}
			// json stays null when result is missing or is not an object.
			if (json == null) {
				checkVersionListener.toGuidOrAutoLoginHandle();
				return;
			}
			VersonBean vBean = new VersonBean();
			try {
				// An empty P_ver means the server has no newer build.
				if (StringUtil.empty(json.getString("P_ver"))) {
					if (type == 0)
						checkVersionListener.toGuidOrAutoLoginHandle();
					else{
						CustomToast.showToast(context, "当前已经是最新版本了",
							Toast.LENGTH_SHORT);
					}
					return;
				}
				vBean.setP_ver(json.getString("P_ver"));
				vBean.setP_dsc(json.getString("P_dsc"));
				vBean.setP_url(json.getString("P_url"));
				vBean.setP_store(json.getString("P_store"));
				// Any P_level other than "0" sets the flag to true.
				vBean.setP_level(json.getString("P_level").equals("0") ? false
						: true);
				vBean.setP_time(json.getString("P_time"));
			} catch (JSONException e) {
				CustomToast.showToast(context, "服务器返回数据异常",
						Toast.LENGTH_SHORT);
				if (type == 0)
					checkVersionListener.toGuidOrAutoLoginHandle();
				e.printStackTrace();
				return;
			}
			// This is an exact string match, so "1.2" and "1.2.0" count as different and trigger
			// updateNewVersion.
			if (localVersion.equals(vBean.getP_ver())) {
				if (type == 0)
					checkVersionListener.toGuidOrAutoLoginHandle();
				else {
					CustomToast.showToast(context, "当前已经是最新版本了",
							Toast.LENGTH_SHORT);
				}
			} else {
				checkVersionListener.updateNewVersion(vBean);
				super.onPostExecute(result);
			}

		}
	}

	public interface CheckVersionListener {
		void updateNewVersion(VersonBean vBean);

		void toGuidOrAutoLoginHandle();
	}

}
