package com.jalvonex.quickwork.util;

import android.content.Context;

import java.io.File;

/**
 * 分享图片的本地路径，放在拍照临时目录下
 *
 */
public class CameraTools {
	private static CameraTools instance;
	private String dir;

	private CameraTools(Context context) {
		dir = new SharePreferenceUtil(context).getCameraTempPath();
		new File(dir).mkdirs();
	}

	public static CameraTools getInstance(Context context) {
		if (instance == null) {
			instance = new CameraTools(context);
		}
		return instance;
	}

	public String getSharePic() {
		return dir + "share.jpg";
	}

	public String getCommentsSharePic() {
		return dir + "comments_share.png";
	}

	public String getXBSharePic() {
		return dir + "xb_share.png";
	}
}
