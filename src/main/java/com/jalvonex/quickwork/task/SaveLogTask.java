/*
 * Appends one log entry to a text file under the base path's log folder on a background thread. An
 * entry is a header of level, tag and time, then the text and a blank line; the Throwable
 * constructor turns the stack trace into that text.
 */
package com.jalvonex.quickwork.task;

import android.os.AsyncTask;
import android.util.Log;

import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存日志：追加到 基础目录/log/文件名.txt
 */
public class SaveLogTask extends AsyncTask<Void, Void, Void> {

	public static final int INFO = 0;
	public static final int ERROR = 1;

	private String tag;
	private int level;
	private String log;
	private String fileName;

	public SaveLogTask(String tag, int level, String log, String fileName) {
		this.tag = tag;
		this.level = level;
		this.log = log;
		this.fileName = fileName;
	}

	public SaveLogTask(String tag, int level, Throwable ex, String fileName) {
		this(tag, level, Log.getStackTraceString(ex), fileName);
	}

	@Override
	protected Void doInBackground(Void... params) {
		String basePath = new SharePreferenceUtil(MainApplication.getInstance()).getBasePath();
		File dir = new File(basePath, "log");
		// mkdirs also creates missing parents; its result is not checked because opening the file
		// reports any failure.
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// Header line: level, then the tag followed by the time, e.g. "ERROR BUG反馈_2015-01-01 12:00:00".
		String entry = (level == ERROR ? "ERROR " : "INFO ") + tag + time + "\n" + log + "\n\n";
		FileOutputStream fos = null;
		try {
			// The true flag appends, so earlier entries in the same file are kept.
			fos = new FileOutputStream(new File(dir, fileName + ".txt"), true);
			fos.write(entry.getBytes("UTF-8"));
		} catch (IOException e) {
			// Write errors are printed and dropped; the task always returns null.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
}
