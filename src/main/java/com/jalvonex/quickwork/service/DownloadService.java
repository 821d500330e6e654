/*
 * Downloads an APK on a worker thread, reports progress through a bound callback on the main
 * thread and opens the system installer when done. Callers start or bind with apkUrl, savePath and
 * saveFileName extras, then use DownloadBinder to register a callback and call start; the worker
 * posts messages to the handler, which forwards them to the callback.
 */
package com.jalvonex.quickwork.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvonex.quickwork.ui.VersionUpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，回调进度，下载完成后打开安装界面
 */
public class DownloadService extends Service {
	private static final int MSG_PROGRESS = 0;
	private static final int MSG_FINISH = 1;

	private String apkUrl;
	private String savePath;
	private String saveFileName;
	private boolean canceled;
	private Thread downLoadThread;
	private VersionUpdateActivity.ICallbackResult callback;
	private DownloadBinder binder = new DownloadBinder();

	/** 回调都在主线程进行 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On finish the installer opens first, then the callback gets 100 with the finish
			// marker; a missing callback only skips the report.
			if (msg.what == MSG_FINISH) {
				installApk();
				if (callback != null) {
					callback.OnBackResult(100,
							VersionUpdateActivity.ICallbackResult.BACK_RESULT_FINISH);
				}
			} else if (callback != null) {
				callback.OnBackResult(msg.arg1, (String) msg.obj);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		readIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		readIntent(intent);
		return binder;
	}

	private void readIntent(Intent intent) {
		// Only an intent carrying apkUrl replaces the settings, so a later bind without extras
		// keeps the earlier ones.
		if (intent != null && intent.getStringExtra("apkUrl") != null) {
			apkUrl = intent.getStringExtra("apkUrl");
			savePath = intent.getStringExtra("savePath");
			saveFileName = intent.getStringExtra("saveFileName");
		}
	}

	public class DownloadBinder extends Binder {
		public void addCallback(VersionUpdateActivity.ICallbackResult callback) {
			DownloadService.this.callback = callback;
		}

		public void start() {
			// A second start while a download thread is alive does nothing.
			if (downLoadThread == null || !downLoadThread.isAlive()) {
				canceled = false;
				downLoadThread = new Thread(downApkRunnable);
				downLoadThread.start();
			}
		}

		/** 下载失败后为true */
		public boolean isCanceled() {
			return canceled;
		}
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				File dir = new File(savePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl)
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				try {
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					try {
						// saveFileName is used as the full file path, apart from savePath.
						FileOutputStream fos = new FileOutputStream(saveFileName);
						try {
							byte[] buf = new byte[1024];
							// A long count keeps count * 100 from overflowing on files over about
							// 21 MB.
							long count = 0;
							int lastProgress = -1;
							int n;
							while ((n = is.read(buf)) != -1) {
								fos.write(buf, 0, n);
								count += n;
								// Example: with length 2048, after 1024 bytes progress is 50; an
								// unknown length of -1 keeps it at 0.
								int progress = length > 0 ? (int) (count * 100 / length) : 0;
								// Only changed values are posted, so a known length yields at most
								// 101 progress messages.
								if (progress != lastProgress) {
									lastProgress = progress;
									sendProgress(progress, "已下载" + progress + "%");
								}
							}
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
				} finally {
					conn.disconnect();
				}
				handler.sendEmptyMessage(MSG_FINISH);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including an HTTP error from getInputStream, sets canceled and
				// reports 0 with the failure text.
				canceled = true;
				sendProgress(0, "下载失败，请稍后重试");
			}
		}
	};

	private void sendProgress(int progress, String text) {
		Message msg = handler.obtainMessage(MSG_PROGRESS);
		msg.arg1 = progress;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	private void installApk() {
		File apkfile = new File(saveFileName);
		// If the file is missing nothing opens, but the finish callback still follows.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
