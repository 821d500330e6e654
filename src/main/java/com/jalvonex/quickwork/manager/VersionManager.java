/*
 * Checks whether the server reports an app version that differs from the installed one.
 * getInstance keeps one shared instance, and its Context supplies both the package name and the
 * PackageManager. getNewVersion reads the local versionName and posts it with type "0". It returns
 * true only when the status is "1-001" and the returned P_ver is non-empty and not equal to the
 * local text.
 */
package com.jalvonex.quickwork.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VersionManager {
	/**
	 * Created by the first getInstance call; later calls ignore their Context.
	 */
	private static VersionManager versionManager = null;
	private Context context;
	private static DBManager manager = null;
	
	private VersionManager(Context context) {
		manager = DBManager.create(context);
		this.context = context;
	}
	public static VersionManager getInstance(Context context){
		if(versionManager == null){
			versionManager = new VersionManager(context);
		}
		return versionManager;		
	}
	
	/**获取最新版本信息，判断有无新版本*/
	public boolean getNewVersion(){
		// The result starts as false, so every early exit and every swallowed failure reports no
		// new version.
		boolean setQuestionService = false;
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// 读取当前应用的包信息以取得本地版本号
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the app's own package entry cannot be read, the method returns false before any
		// network call.
		if(packInfo==null){
			return false;
		}
		String local_version = packInfo.versionName;
		
		String url = "http://homework.example/Iteration/Comm/CheckUpdate";
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(0)); 
		map.put("version", local_version);
		HttpResponse httpResponse = HttpUtils.getInstance().sendHttpPost(url, map, false);
		if(httpResponse!=null){
			StatusLine statusLine = httpResponse.getStatusLine();
			if(statusLine.getStatusCode()==HttpStatus.SC_OK){
				try {
					HttpEntity httpEntity = httpResponse.getEntity();
					String response = EntityUtils.toString(httpEntity, "UTF-8");
					JSONObject jo = new JSONObject(response);
					String status = jo.getString("status");
					if("1-001".equals(status)){
						VersonBean versonBean = new VersonBean();
						versonBean.setLocalVersion(local_version);
						
						JSONObject jresult = jo.getJSONObject("result");
						String P_ver = jresult.getString("P_ver");
						// The check is plain string inequality. For example, local "1.2" with
						// server "1.3" gives true, while server "1.2" or an empty P_ver gives
						// false.
						if(StringUtil.notEmpty(P_ver)&&!P_ver.equals(local_version)){
							setQuestionService = true;
						}
					}else{
						setQuestionService = false;
					}
				} catch (Exception e) {
				}
			} 
		}
		return setQuestionService;
	}
}
