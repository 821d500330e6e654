/*
 * Application subclass that holds app-wide state reached through the static getInstance: the open
 * activities, the current user, notification ids per user, phone info and a shared display metrics
 * object. onCreate installs the crash handler, records the instance, builds the user config DAO
 * and the preference helper, and starts ShareSDK; getInstance returns null until then. The exit
 * methods finish every tracked activity and end the process. outCurrentClearNotiAndService logs
 * the user out but leaves the process running.
 */
package com.jalvonex.quickwork;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.frontia.FrontiaApplication;
import com.lidroid.xutils.util.CookieUtils;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.im.SocketBaseService;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class MainApplication extends FrontiaApplication {

	public static DisplayMetrics dm = new DisplayMetrics();
	public static boolean IS_OPEN_XB=false;
	public static boolean IS_REFRESH=false;
	public static boolean IS_NEW_UP_GRADE = false;
	/** 本 Application 对象 */
	public static MainApplication mainApplication;

	public SharePreferenceUtil spUtil = null;
	
	public List<Activity> activityList = new LinkedList<Activity>();
	
	public static String socketPool;
	public User user;//经过登录后，代表当前用户
	public String phoneModel=null;
	/**手机信息*/
	public String phoneInfo;
	
	public UserConfigManager dao;
	

	/**
	 * Type 1 appends notificationId to the comma-separated list for userid, so 5 then 7 gives
	 * "5,7"; any other type removes the whole entry. The method is synchronized so that appends
	 * made through it do not overwrite each other.
	 */
	public synchronized void addOrDel(int type,String userid,String notificationId){
		if(type==1){
			/**添加*/
			String temp =(String) notifyMap.get(userid);
			
			if(StringUtil.empty(temp)){
				temp=notificationId;
				
			}else{
				
				temp+=","+notificationId;
			}
			
			notifyMap.put(userid, temp);
		}else{
			/**移除*/
			notifyMap.remove(userid);
			
		}
	}
	
	/**
	 * Raw map from user id to a comma-separated string of notification ids, kept up to date by
	 * addOrDel.
	 */
	public Map notifyMap=new HashMap();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 全局捕获系统错误异常
		CatchHandler.getInstance().init(this);
		// This must come before the next line, which reads the instance back through getInstance.
		mainApplication = this;
		dao = UserConfigManager.getInstance(MainApplication.getInstance().getApplicationContext());
		spUtil = new SharePreferenceUtil(getApplicationContext());
		ShareSDK.initSDK(this);
		
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				return "";
			}
		};
		task.execute();
	}

	/**
	 * Caches the URL-encoded device model on the first call, and stores "Unkown" if UTF-8 encoding
	 * is not supported.
	 */
	public String getPhoneModel() {
		if (phoneModel == null) {
			try {
				phoneModel = URLEncoder.encode(Build.MODEL, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				phoneModel = "Unkown";
			}
		}
		return phoneModel;

	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	
	/**
	 * Finishes each tracked activity, stops ShareSDK and ends the VM with status 0, so nothing
	 * after the call runs.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		ShareSDK.stopSDK(this);
		System.exit(0);
	}
	/**
	 * Works like exit, but first clears the user and the socket service's static chat-thread and
	 * connection fields.
	 */
	public void exitForceWithService(){
		setUser(null);
		SocketBaseService.msgCurrentThreadId=null;//清除正在聊天的
		SocketBaseService.isSocketConnect=false;
		for (Activity activity : activityList) {
			activity.finish();
		}
		ShareSDK.stopSDK(this);
		System.exit(0);
	}
	/**清空通知并停止服务*/
	public void outCurrentClearNotiAndService(){
		//将账号静默
		if (dao != null) {
			dao.alterAllNotCurrent();
		}
		//设置user为null
		setUser(null);
		SocketBaseService.msgCurrentThreadId=null;//清除正在聊天的
		SocketBaseService.isSocketConnect=false;
		//停止服务
		this.stopService(new Intent(this.getApplicationContext(),FzClientService.class));
		NoticeManager.getInstance(this).clearAllNotifation();
	}
	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}
	
	/** 返回 手机信息 */
	public String getPhoneInfo() {
		// Reads the stored preference once when the field is null, then keeps it in the field.
		if(phoneInfo==null)phoneInfo=spUtil.getPhoneInfo();
		return phoneInfo;
	}

	public void setPhoneInfo(String phoneInfo) {
		// Only the first value is saved: a later call updates the field but leaves a non-empty
		// stored value as it is.
		if(StringUtil.isEmpty(spUtil.getPhoneInfo())){
			spUtil.setPhoneInfo(phoneInfo);
		}
		this.phoneInfo = phoneInfo;
	}

	public static MainApplication getInstance() {
		return mainApplication;
	}

	/* ----------------- cookie -------------------------- */
	public CookieStore getCookieStore() {
		// 由CookieUtils实现了CookieStore接口
		CookieUtils cookieStore = new CookieUtils(this);
		return cookieStore;
	}

	public void setCookieStore(CookieStore cs) {
		CookieUtils cookieStore = new CookieUtils(this);
		List<Cookie> cookieList = cs.getCookies();
		Iterator<Cookie> it = cookieList.iterator();
		while(it.hasNext()){
			Cookie cookie = it.next();
			cookieStore.addCookie(cookie);
		}
	}
	
	/**
	 * 获取： 分发渠道 - 来自 AndroidManifest.xml中的 &lt;meta-data&gt;
	 */
	public String getAppStoreChannel() {
		PackageManager pm = getPackageManager();
		ApplicationInfo appInfo;
		String myAppStoreChannel = "";

		try {
			appInfo = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Reads the BaiduMobAd_CHANNEL meta-data string; if the package lookup fails, the
			// result stays the empty string.
			myAppStoreChannel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return myAppStoreChannel;
	}
	
	public User getUser_2() {
		if (user == null) {
			// Lazy load: on first use, the user marked as current in the DAO is fetched and
			// cached.
			user = dao.queryByisCurrent();

			setUser(user);
		}
		return user;

	}

	public void setUser(User user) {
		this.user = user;
	}
	

	public String CookieConvertString(CookieStore cookieStore) {
		List<Cookie> list = cookieStore.getCookies();
		String tmpcookies = "";
		if (list != null && list.size() > 0) {
			Cookie c = null;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				c = (Cookie) iterator.next();
				// Each cookie adds a "; name=value" pair, so the result begins with a separator:
				// cookies a=1 and b=2 give "; a=1; b=2", and no cookies give an empty string.
				tmpcookies += "; " + c.getName() + "=" + c.getValue();
			}
		}
		return tmpcookies;
	}

	/**
	 * 获取： 版本号
	 */
	public String getAPKVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		String versionName = "";
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 获取： 屏幕高宽
	 */
	public static DisplayMetrics getDisplayMetrics() {
		return dm;
	}
	
	public String getSystemProperty() {
		String propName="ro.miui.ui.version.name";
		String line;
		BufferedReader input = null;
		try {
			// Runs the getprop command for propName and returns the first line of output, or null
			// on an I/O error or when there is no output.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}
}
