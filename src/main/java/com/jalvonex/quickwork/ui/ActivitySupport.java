/*
 * Base activity that wires each screen into the application and gives subclasses shared helpers.
 * On creation it hides the title bar, registers itself with MainApplication, and registers a
 * receiver that opens VersionUpdateActivity on an "action_update_version" broadcast; onDestroy
 * unregisters that receiver and dismisses any lost-session dialog. Other helpers swap one
 * placeholder view (errorView) in and out of a FrameLayout, check network, GPS and storage state,
 * interpret server result codes, and read display and device details. errorView is shared state:
 * every show method removes the previous placeholder before adding a new one.
 */
package com.jalvonex.quickwork.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.util.BackUtil;
import com.jalvonex.quickwork.util.CameraTools;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.ConfirmDialog;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.SessionTimeOutActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivitySupport extends FragmentActivity implements IActivitySupport {

	private final static String TAG = "ActivitySupport";

	protected Button mCancelBtn;
	protected Button mPhotoBtn;
	protected Button mCameraBtn;
	protected CameraTools mCTools;

	protected SharePreferenceUtil spUtil;
	protected MainApplication mainApplication;

	protected IntentFilter updateFilter = new IntentFilter();
	protected UpdateReceiver updateReceiver = new UpdateReceiver();

	protected NotificationManager notificationManager;

	/**
	 * Multiplies by screen density and adds 0.5 so the int cast rounds to nearest; for example 3dp
	 * at density 1.5 gives (int)(4.5 + 0.5) = 5 px.
	 */
	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding; for example 15 px at density 1.5 gives (int)(10 +
	 * 0.5) = 10 dp.
	 */
	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Registered in initData and unregistered in onDestroy; starts VersionUpdateActivity only when
	 * BackUtil reports it is not already running, so repeated broadcasts do not stack that screen.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra key must match the sender's spelling exactly; if the extra is missing this
			// is null and is still forwarded as "bean".
			VersonBean newVersion = (VersonBean) intent
					.getSerializableExtra("key_new_verswion");
			if (!BackUtil.isActivityRunning(ActivitySupport.this,
					VersionUpdateActivity.class.getName())) {
				Intent intent1 = new Intent(ActivitySupport.this,
						VersionUpdateActivity.class);
				intent1.putExtra("bean", newVersion);
				startActivity(intent1);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this comes before
		// super.onCreate and any setContentView in subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * Runs once per creation. The receiver is registered with Constant.APP_BROADCAST_PERMISSION,
	 * so only senders holding that permission can deliver the update action.
	 */
	private void initData() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mainApplication = (MainApplication) getApplication();
		spUtil = new SharePreferenceUtil(ActivitySupport.this);
		mainApplication.addActivity(this);
		updateFilter.addAction("action_update_version");
		registerReceiver(updateReceiver, updateFilter, Constant.APP_BROADCAST_PERMISSION, null);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 50 to a new UUID-named file under pathString,
	 * creating the directory first if needed. Returns that file, or null when compression reports
	 * failure or any exception occurs; the stream is closed in finally on every path.
	 */
	public File saveBitmap(Bitmap bitmap, String pathString) {
		File pathFile = new File(pathString);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		File fileName = new File(pathString + File.separatorChar
				+ UUID.randomUUID() + ".jpg");
		// The random UUID makes a name clash unlikely; if one happens, the old file is deleted
		// before writing.
		if (fileName.exists()) {
			fileName.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
				fos.flush();
			} else {
				// Returning from inside try still runs the finally block, so the stream is closed
				// here too.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService resume and pause calls are paired across onResume and onPause to measure
		// time spent on this page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The receiver registered in initData must be unregistered once per creation. The
		// lost-session dialog is dismissed so its window is not left attached to a destroyed
		// activity.
		unregisterReceiver(updateReceiver);
		if (this.lostSessionDialog != null) {
			this.lostSessionDialog.dismiss();
			this.lostSessionDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Normalises result with StringUtil.doEmpty and returns false for three codes. "NL" clears all
	 * notifications and opens SessionTimeOutActivity unless it is already running. "notpage" and
	 * "noright" show a toast and finish this activity. Any other value, including empty, returns
	 * true, so the caller carries on with the result.
	 */
	@Override
	public boolean validateSession(String result) {
		String message = StringUtil.doEmpty(result);
		if (!StringUtil.isEmpty(message)) {
			if (message.equals("NL")) {
				NoticeManager.getInstance(this).clearAllNotifation();
				if (!BackUtil.isActivityRunning(this,
						SessionTimeOutActivity.class.getName())) {
					Intent intent = new Intent(mainApplication,
							SessionTimeOutActivity.class);
					startActivity(intent);
				}
				return false;
			} else if (message.equals("notpage")) {
				showToast("请求的url不存在");
				finish();
				return false;
			} else if (message.equals("noright")) {
				showToast("用户没有权限进行此操作");
				finish();
				return false;
			}
		}

		return true;
	}

	/**
	 * Callback run when the user taps the placeholder added by showExceptionView.
	 */
	public interface SetText {
		void onClick();
	}

	/**
	 * 版本升级按钮点击回调
	 */
	public interface SetButtonClick {
		void btnOnClick();
	}

	/**
	 * The placeholder currently added by this activity. Removal always targets the frame passed
	 * in, so callers should pass the same frame each time.
	 */
	protected View errorView;

	public void showNetWorkError(FrameLayout frame, SetText setText) {
		showExceptionView(frame, null, 1, setText);
	}

	public void showEmpty(FrameLayout frame, String errorMsg, SetText settext) {
		showExceptionView(frame, errorMsg, 2, settext);
	}

	public void showServiceError(FrameLayout frame, SetText settext) {
		showExceptionView(frame, null, 0, settext);
	}

	/**
	 * exceptionType 0 inflates view_amicable and 1 inflates the empty layout as is. Any other
	 * value inflates the empty layout with the loading_null image and errorMsg, when errorMsg is
	 * non-empty. showServiceError, showNetWorkError and showEmpty pass 0, 1 and 2. The whole view
	 * is clickable, and a null settext makes the tap do nothing.
	 */
	public void showExceptionView(FrameLayout frame, String errorMsg,
			int exceptionType, final SetText settext) {
		if (errorView != null) {
			frame.removeView(errorView);
			errorView = null;
		}
		if (exceptionType == 0) {

			errorView = View.inflate(this, R.layout.view_amicable, null);
		} else if (exceptionType == 1) {
			errorView = View.inflate(this, R.layout.view_amicable_empty, null);

		} else {
			errorView = View.inflate(this, R.layout.view_amicable_empty, null);
			TextView errorMsgV = (TextView) errorView
					.findViewById(R.id.error_msg);
			if (StringUtil.notEmpty(errorMsg)) {
				errorMsgV.setText(errorMsg);
			}
			ImageView iv_res = (ImageView) errorView.findViewById(R.id.iv_res);
			iv_res.setImageResource(R.drawable.loading_null);
		}
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settext != null) {
					settext.onClick();
				}
			}
		});
		frame.addView(errorView);
	}

	/**
	 * Uses the same replace-then-add handling of errorView, but only the versionUp_btn button
	 * forwards taps to the callback.
	 */
	public void showVersionUpView(FrameLayout frame, final SetButtonClick button) {
		if (errorView != null) {
			frame.removeView(errorView);
			errorView = null;
		}
		errorView = View.inflate(this, R.layout.view_amicable_version_up, null);
		Button btn1 = (Button) errorView.findViewById(R.id.versionUp_btn);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (button != null) {
					button.btnOnClick();
				}
			}
		});
		frame.addView(errorView);
	}

	public void removeErrorView(FrameLayout frame) {
		if (errorView != null) {
			frame.removeView(errorView);
			errorView = null;
		}
	}

	/**
	 * Returns null when the package lookup fails, so callers must check before reading fields.
	 */
	@Override
	public PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * 启动服务
	 */
	@Override
	public void startService() {

	}

	/**
	 * 停止服务
	 */
	@Override
	public void stopService() {

	}

	/**
	 * 检查网络是否已连接,未连接时弹出Toast提示
	 */
	@Override
	public boolean hasInternetConnected() {
		// Accepts an active network that is connected or still connecting. Otherwise it shows the
		// check_connection toast and returns false.
		ConnectivityManager cm;
		NetworkInfo info;
		cm = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		if (cm != null) {
			info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				return true;
			}
		}
		CustomToast.showToast(this, R.string.check_connection,
				Toast.LENGTH_SHORT);
		return false;
	}

	/**
	 * 验证网络是否可用,不可用时弹出网络设置提示框
	 */
	@Override
	public boolean validateInternet() {
		// Stricter than hasInternetConnected: it scans every network and needs one fully
		// CONNECTED. In every other case, including a missing ConnectivityManager, it opens the
		// settings dialog and returns false.
		ConnectivityManager manager;
		NetworkInfo[] networkInfo;

		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			openWirelessSet();
		} else {
			networkInfo = manager.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}

			openWirelessSet();
		}

		return false;
	}

	/**
	 * 判断GPS是否开启
	 * 
	 * @return true 表示开启
	 */
	@Override
	public boolean hasLocationGPS() {
		// isProviderEnabled reports whether GPS is switched on in settings, not whether a position
		// fix is available.
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return true;
		}

		return false;
	}

	/**
	 * 判断基站定位是否开启
	 * 
	 * @return true 表示开启
	 */
	@Override
	public boolean hasLocationNetWork() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断SDCard是否存在
	 */
	@Override
	public boolean checkSDCard() {
		// Only MEDIA_MOUNTED counts; a read-only mount or removed card returns false.
		String flag = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {
			return true;
		}
		return false;
	}

	/**
	 * Chooses a base storage path and saves it through spUtil. It uses primary external storage
	 * when mounted; otherwise the volume with the most free space; failing that, the app's
	 * internal files directory. The prompt dialog branch runs only if basePath is still null after
	 * that last fallback.
	 */
	@Override
	public boolean checkStoragePathAndSetBaseApp() {
		String basePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			basePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {

			Map<Long, String> map = new HashMap<Long, String>();
			List<Long> spaceList = null;
			StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			// 通过反射取得所有存储卷路径,选可用空间最大的一个
			Method list = null;
			try {
				// getVolumePaths is looked up by reflection. Any failure, such as a missing method
				// or StatFs rejecting a path, is caught and leaves basePath null so the internal
				// fallback applies.
				list = mStorageManager.getClass().getMethod(
						"getVolumePaths", null);
				String[] paths = (String[]) list.invoke(mStorageManager,
						null);
				for (String path : paths) {
					StatFs fs = new StatFs(path);
					long count = fs.getBlockSize();
					long size = fs.getAvailableBlocks();
					// Free bytes are available blocks times block size; for example 1000 blocks of
					// 4096 bytes gives 4,096,000. Volumes with no free space are skipped.
					long spaceSize = size * count;

					if (spaceSize > 0) {
						if (spaceList == null) {
							spaceList = new ArrayList<Long>();
						}
						spaceList.add(spaceSize);
						// Keyed by free size, so two volumes with equal space keep only the later
						// path; either one is a valid maximum.
						map.put(spaceSize, path);
					}
				}
				if (spaceList != null) {
					// Collections.max finds the largest free size and the map returns its path.
					// spaceList stays null when no volume had free space.
					basePath = map.get(Collections.max(spaceList));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (basePath == null) {
			basePath = getFilesDir().getAbsolutePath();
		}
		if (basePath != null) {
			spUtil.setStoragePath(basePath);
			return true;
		} else {
			final ConfirmDialog dialog = ConfirmDialog
					.createDialog(ActivitySupport.this);

			dialog.setDialogTitle(R.string.prompt);
			dialog.setCancelable(false);
			dialog.setDialogMessage("请检查有无可用存储卡");
			dialog.setOnButton1ClickListener(R.string.cancel,
					R.color.tv_bean_lignt_bg,
					new ConfirmDialog.OnButton1ClickListener() {

						@Override
						public void onClick(View v, DialogInterface dg) {
							dg.cancel();
							Intent intent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(intent);
							ActivitySupport.this.finish();

						}
					});
			dialog.setOnButton2ClickListener(R.string.exit, R.color.text_gray,
					new ConfirmDialog.OnButton2ClickListener() {
						@Override
						public void onClick(View v, DialogInterface dg) {
							dg.cancel();
							mainApplication.exit();
						}
					});
			dialog.show();
		}
		return false;
	}

	/**
	 * Dismissed and cleared in onDestroy.
	 */
	private ConfirmDialog lostSessionDialog;

	/**
	 * 弹出网络设置提示框
	 */
	public void openWirelessSet() {
		final ConfirmDialog dialog = ConfirmDialog
				.createDialog(ActivitySupport.this);
		dialog.setDialogTitle(R.string.prompt);
		dialog.setDialogMessage(R.string.check_connection);
		dialog.setCancelable(false);
		dialog.setOnButton1ClickListener(R.string.settings,
				R.color.tv_bean_lignt_bg,
				new ConfirmDialog.OnButton1ClickListener() {
					@Override
					public void onClick(View v, DialogInterface dg) {
						dg.cancel();
						try {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							startActivity(intent);
							ActivitySupport.this.finish();
						} catch (Exception e) {
						}
					}
				});
		dialog.setOnButton2ClickListener(R.string.exit, R.color.text_gray,
				new ConfirmDialog.OnButton2ClickListener() {
					@Override
					public void onClick(View v, DialogInterface dg) {
						dg.cancel();
						mainApplication.exit();
					}
				});
		dialog.show();

	}

	/**
	 * 显示提示
	 */
	@Override
	public void showToast(String msg, int ignoring) {
		// The second argument is passed straight through to CustomToast as the duration.
		CustomToast.showToast(this, msg, ignoring);
	}

	@Override
	public void showToast(String msg) {
		CustomToast.showToast(this, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 关闭键盘事件
	 */
	public void closeInput() {
		// Uses the focused view's window token, so it does nothing when no view has focus.
		// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 强制隐藏输入法键盘
	 * 
	 * @param et
	 */
	public void forceCloseInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (et != null) {
			// Flag 0 hides the keyboard however it was shown. This needs the EditText's window
			// token, so nothing happens when et is null.
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	@Override
	public LodingDialog getProgressDialog() {
		// Creates a new dialog on every call; the caller owns showing and dismissing it.
		LodingDialog lodingDialog = LodingDialog
				.createDialog(ActivitySupport.this);
		return lodingDialog;
	}

	@Override
	public MainApplication getMainApplication() {
		return mainApplication;
	}

	@Override
	public AlertDialog showAlertDialog(View v) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		// The dialog is only created here; callers must call show().
		dialog = builder.create();
		return dialog;
	}

	@Override
	public void showEorrorOnEditText(EditText ed1) {
		// Marks the field with an error, moves focus to it and plays the shake_x animation, so the
		// user sees which field is empty.
		ed1.setError("不允许为空");
		ed1.setFocusable(true);
		ed1.requestFocus();
		Animation shakeAnim = AnimationUtils.loadAnimation(ActivitySupport.this,
				R.anim.shake_x);
		ed1.startAnimation(shakeAnim);
	}

	@Override
	public int getPhoneWith() {
		// 480 is returned when reading the display metrics throws.
		int phoneWith = 480;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			phoneWith = dm.widthPixels;
		} catch (Exception ex) {
		}
		return phoneWith;
	}

	public int getPhoneHeight() {
		// 800 is returned when reading the display metrics throws.
		int phonHeight = 800;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			phonHeight = dm.heightPixels;
		} catch (Exception ex) {
		}
		return phonHeight;
	}

	public int getPhoneDensityDpi() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.densityDpi; // 屏幕密度DPI
	}

	// 状态栏高度
	public int getStatusHight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame equals the status bar height. It reads 0 before the
		// window is laid out, so 40 px is used then.
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			statusBarHeight = 40;
		}
		return statusBarHeight;
	}

	@Override
	public String getPhoneInfo() {
		// Builds a multi-line text of app version, screen size, build fields and telephony
		// details. Any exception, such as a SecurityException from the telephony calls, discards
		// the partial text and returns an empty string.
		String msg = "";
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			String info = "\n当前软件版本 : " + getApkVersion();

			info += "\n手机屏幕高度 : " + dm.heightPixels;
			info += "\n手机屏幕宽度 : " + dm.widthPixels;

			info += "\n设备型号 : " + Build.MODEL;
			info += "\nOS版本 : " + Build.VERSION.RELEASE;
			info += "\nSDK版本 : " + Build.VERSION.SDK;

			info += "\nDeviceId(IMEI) :" + tm.getDeviceId();
			info += "\nDeviceSoftwareVersion : "
					+ tm.getDeviceSoftwareVersion();
			info += "\nLine1Number : " + tm.getLine1Number();
			info += "\nNetworkCountryIso : " + tm.getNetworkCountryIso();
			info += "\nNetworkOperator : " + tm.getNetworkOperator();
			info += "\nNetworkOperatorName : " + tm.getNetworkOperatorName();
			info += "\nNetworkType : " + tm.getNetworkType();
			info += "\nPhoneType : " + tm.getPhoneType();
			info += "\nSimCountryIso : " + tm.getSimCountryIso();
			info += "\nSimOperator : " + tm.getSimOperator();
			info += "\nSimOperatorName : " + tm.getSimOperatorName();
			info += "\nSimSerialNumber : " + tm.getSimSerialNumber();
			info += "\nSimState : " + tm.getSimState();
			info += "\nSubscriberId(IMSI) : " + tm.getSubscriberId();
			info += "\nVoiceMailNumber : " + tm.getVoiceMailNumber();

			msg = info;
		} catch (Exception ex) {
		}
		return msg;
	}

	@Override
	public String getApkVersion() {
		// Returns an empty string when the package lookup fails.
		String versionName = "";
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 清除指定问题对应的通知
	 * 
	 * @param notiQid
	 */
	@Override
	public void clearNotifyWithNotiQid(String notiQid) {
		// notifyMap holds a comma-separated list of notification ids per question id; for example
		// "3,7" clears notifications 3 and 7. addOrDel is then called with type 2 for this
		// question id. Nothing happens when no ids are stored.
		String nids = (String) MainApplication.getInstance().notifyMap.get(notiQid);
		if (!StringUtil.empty(nids)) {
			String[] notifyIds = nids.split(",");
			NoticeManager.getInstance(this).clearNotifationWithIDs(notifyIds);
			MainApplication.getInstance().addOrDel(2, notiQid, null);
		}
	}
}
