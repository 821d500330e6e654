/*
 * Base Fragment with helpers shared by its subclasses. In onCreate it caches the application and a
 * UserConfigManager, and it reports resume and pause to Baidu StatService. Its helpers check
 * connectivity, hide the soft keyboard and interpret server reply strings that mark an expired
 * session or an error. It swaps a single error or empty overlay into a caller's FrameLayout,
 * tracked in errorView, and reads screen size with fixed fallbacks.
 */
package com.jalvonex.quickwork.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.BackUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.SessionTimeOutActivity;

public class BaseFragment extends Fragment{

	/**
	 * Set in onCreate and used as the Context for the session-timeout Intent, so validateSession
	 * relies on onCreate having run.
	 */
	protected MainApplication mainApplication;
	protected UserConfigManager dao;
	/**
	 * The overlay currently added by showExceptionView, or null; keeping one reference lets the
	 * next call or removeErrorView take it out of its container.
	 */
	protected View errorView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, which needs getActivity() to be non-null at this point.
		mainApplication=(MainApplication)getActivity().getApplication();
		dao=UserConfigManager.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	public void showToast(String msg,int lastTime){
		CustomToast.showToast(getActivity(), msg, lastTime);
	}
	
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so each visible period of this fragment is
		// reported.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Returns true only when an active network is connected or connecting, and shows the
	 * check_connection toast itself on false so callers need not.
	 */
	public boolean hasInternetConnected() {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo netinfo = cwjManager.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network at all.
			if (netinfo != null && netinfo.isConnectedOrConnecting()) {
				flag = true;
			}
		}
		if(!flag){
			CustomToast.showToast(getActivity(),R.string.check_connection,0);
		}
		return flag;
	}

	
	public void forceCloseInput(EditText et) {
		if (getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (et != null) {
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}
	
	public void showToast(String msg){
		CustomToast.showToast(getActivity(),msg,0);
	}
	
	
	/**
	 * 验证sesion是否过期
	 * 过期的话会自动跳转到会话超时页面
	 */
	public boolean validateSession(String data) {
		String sessionData = StringUtil.doEmpty(data);
		if (StringUtil.isEmpty(sessionData)) {
			return true;
		} else if (sessionData.equals("NL")) {
			/**session过期，直接跳转到sessionTimeOut的activity界面*/
				NoticeManager manager=NoticeManager.getInstance(getActivity());
				manager.clearAllNotifation();
				// Skipped when the timeout screen is already running, so several expired replies
				// arriving together open it only once.
				if(getActivity()!=null&&!BackUtil.isActivityRunning(getActivity(), SessionTimeOutActivity.class.getName())){
					Intent intent=new Intent(mainApplication,SessionTimeOutActivity.class);
					getActivity().startActivity(intent);
				}
			return false;
		} else if (sessionData.equals("notpage")) {
			showToast("请求的url不存在");
			return false;
		} else if (sessionData.equals("noright")) {
			showToast("用户没有权限进行此操作");
			return false;
		}
		return true;
	}

	/**
	 * 移除失败布局
	 */
	public void removeErrorView(FrameLayout viewById) {
		// Does nothing when no overlay is showing, so it can be called repeatedly.
		if(errorView!=null){
			viewById.removeView(errorView);
			errorView=null;
		}
	}

	public void showNetWorkError(FrameLayout viewById,final ActivitySupport.SetText settext) {
		// Type 0 selects the view_amicable layout; type 1 and any other value use
		// view_amicable_empty, and only types other than 0 and 1 apply a message and image.
		showExceptionView(viewById, null, 0, settext);
	}
	
	public void showEmpty(FrameLayout viewById,String errorMsg,final ActivitySupport.SetText settext) {
		showExceptionView(viewById, errorMsg, 2, settext);
	}

	public void showServiceError(FrameLayout viewById,final ActivitySupport.SetText settext) {
		showExceptionView(viewById, null, 1, settext);
	}
	
	
	public void showExceptionView(FrameLayout viewById, String errorMsg,int type, final ActivitySupport.SetText settext) {
		try {
			// The old overlay is removed first so repeated calls never stack overlays in the same
			// container.
			if(errorView!=null){
				viewById.removeView(errorView);
				errorView=null;
			}
			if(type==0){
				errorView = View.inflate(getActivity(), R.layout.view_amicable, null);
			}else if(type==1){
				errorView = View.inflate(getActivity(), R.layout.view_amicable_empty, null);
			}else{
				errorView = View.inflate(getActivity(), R.layout.view_amicable_empty, null);
				TextView errorMsgV= (TextView)errorView.findViewById(R.id.error_msg);
				// An empty errorMsg keeps the text already in the layout.
				if(StringUtil.notEmpty(errorMsg)){
					errorMsgV.setText(errorMsg);
				}
				ImageView iv_res=(ImageView)errorView.findViewById(R.id.iv_res);
				iv_res.setImageResource(R.drawable.loading_null);
			}
			// The whole overlay is clickable; with a null settext a tap does nothing.
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(settext!=null){
						settext.onClick();
					}
				}
			});
			viewById.addView(errorView);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 获取进度dialog
	 */
    public LodingDialog getProgressDialog(){
    	// Each call builds a new dialog, so a caller must keep the returned one in order to
    	// dismiss it.
    	return LodingDialog.createDialog(getActivity());
    }
    
    /**
	 * 获取手机分辨率 宽
	 */
	@SuppressWarnings("deprecation")
	public int getPhoneWith() {
		// If any step throws, for example with no attached activity, the 480 fallback is returned.
		int width=480;
		try {
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			StringBuilder stringBuilder = new StringBuilder();
			WindowManager windowManager = getActivity().getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			width = dm.widthPixels;
		} catch (Exception e) {
		}
		return width;
	}
	
	
	/**
	 * 获取手机分辨率 高
	 */
	@SuppressWarnings("deprecation")
	public int getPhoneHeight() {
		// Same lookup as getPhoneWith, falling back to 800 when any step throws.
		int height=800;
		try {
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			StringBuilder stringBuilder = new StringBuilder();
			WindowManager windowManager = getActivity().getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			height = dm.heightPixels;
		} catch (Exception e) {
		}
		return height;
	}
	
}
