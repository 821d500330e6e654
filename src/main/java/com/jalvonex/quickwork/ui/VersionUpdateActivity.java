/*
 * Shows a prompt describing a newer app version, taken from the launching Intent's "bean" extra,
 * and on confirmation downloads it through DownloadService. The confirm button switches from the
 * prompt view to a progress view, then starts and binds the service, passing the apk URL and save
 * paths as extras. Once the binding connects, the activity registers its ICallbackResult and
 * starts the download. Progress calls update the bar and label, and the finish message exits the
 * whole application. When isP_level is true, the user cannot dismiss the prompt.
 */
package com.jalvonex.quickwork.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.service.DownloadService;

public class VersionUpdateActivity extends ActivitySupport
{
	private TextView titleV,messageV,downBarMsg;
	private Button okBtn,cannelBtn;
	private View linev,updateDialog,downProgressDialog;
	private ProgressBar downBar;

	/**最新版本对象*/
	private VersonBean newVersion;
	/**是否已经绑定到下载服务*/
	protected boolean downServiceIsBinded;
	/**下载服务绑定者*/
	protected DownloadService.DownloadBinder downloadBinder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
		// newVersion must be non-null, because initDataAndListener dereferences it right away.
		newVersion = (VersonBean)getIntent().getSerializableExtra("bean");
		initViews();
		initDataAndListener();
	}
	
	private void initDataAndListener()
	{
		messageV.setText(newVersion.getP_dsc());	
		// When isP_level is true, the cancel button and divider are hidden and get no listener, so
		// confirming is the only way out; onBackPressed ignores back for the same flag.
		if(newVersion.isP_level()){
			linev.setVisibility(View.GONE);
			cannelBtn.setVisibility(View.GONE);
		}else {
			cannelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});	
		}
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 开启客户端更新
				updateDialog.setVisibility(View.GONE);
				downProgressDialog.setVisibility(View.VISIBLE);
				showToast("正在下载中，请稍候...");
				String savePath = spUtil.getBasePath() + getResources().getString(R.string.download);
				// The file goes into savePath and is named after the version, e.g. version "2.1"
				// gives a name ending in "QuickWork 2.1.apk".
				String saveFileName = spUtil.getBasePath()+ getResources().getString(R.string.download)+ "QuickWork " + newVersion.getP_ver() + ".apk";
				Intent it = new Intent(VersionUpdateActivity.this,DownloadService.class);
				it.putExtra("apkUrl", newVersion.getP_url());
				it.putExtra("savePath", savePath);
				it.putExtra("saveFileName", saveFileName);
				// The service is started as well as bound, so the download keeps running after the
				// activity unbinds in onDestroy.
				startService(it);//启动下载服务
				// The bind result is stored so that onDestroy unbinds only when binding succeeded.
				downServiceIsBinded = bindService(it,conn,Context.BIND_AUTO_CREATE);//绑定服务
			}
		});
		
	}
	
	private void initViews()
	{
		updateDialog = findViewById(R.id.update_dialog);
		okBtn = (Button) findViewById(R.id.yes_update_btn);
		cannelBtn = (Button) findViewById(R.id.no_update_btn);
		linev = findViewById(R.id.fengx1);
		titleV = (TextView) findViewById(R.id.title);  
		messageV = (TextView) findViewById(R.id.message);
		downProgressDialog = findViewById(R.id.down_dialog);
		downBar = (ProgressBar)findViewById(R.id.down_progressbar);
		downBarMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
		messageV.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	@Override
	public void onBackPressed() {
		if (newVersion != null && newVersion.isP_level()){
			return;
		} 
		super.onBackPressed();
	}

	/**下载服务绑定链接*/
	protected ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downServiceIsBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadBinder = (DownloadService.DownloadBinder) service;
			downServiceIsBinded = true;
			// The callback is registered before start() so that progress reported from the start
			// of the download reaches this activity.
			downloadBinder.addCallback(callback);
			downloadBinder.start();
		}
	};

	/**下载回调接口*/
	protected ICallbackResult callback = new ICallbackResult() {

		@Override
		public void OnBackResult(Integer progress, String message) {
			// The message string also serves as status: the finish sentinel exits the app, and any
			// other text is shown as the progress label with its value.
			if (ICallbackResult.BACK_RESULT_FINISH.equals(message)) {
				mainApplication.exitForceWithService();
			} else {
				downBar.setProgress(progress);
				downBarMsg.setText(message);
			}
		}
	};
	
	/**回调监听接口*/
	public interface ICallbackResult {
		/**完成*/
		public static final String BACK_RESULT_FINISH = "back_result_finish";
		
		/**
		 * 回调方法 
		 * @param progress
		 * @param message
		 */
		public void OnBackResult(Integer progress,String message);
	}
	
	@Override
	public void onDestroy(){
		//解绑系统服务
		if (downServiceIsBinded) {
			unbindService(conn);
		}
		// The service is stopped only when the binder reports cancellation; otherwise the started
		// service keeps downloading after this activity is gone.
		if (downloadBinder != null && downloadBinder.isCanceled()) {
			//停止下载服务
			Intent it = new Intent(VersionUpdateActivity.this,DownloadService.class);
			stopService(it);
		}
		super.onDestroy();
	}

}
