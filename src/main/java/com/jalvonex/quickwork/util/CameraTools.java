package com.jalvonex.quickwork.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

	/**
	 * Writes the bitmap as a JPEG to a temporary file and renames that over the share picture, so
	 * the picture holds only the new image and is replaced in one step, never read half written.
	 * Quality 100 is the maximum for JPEG, so compression loss is kept as low as possible.
	 */
	public void saveSharePic(Bitmap bitmap) throws IOException {
		File tmpFile = new File(getSharePic() + ".tmp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		tmpFile.createNewFile();
		FileOutputStream fos = new FileOutputStream(tmpFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		tmpFile.renameTo(new File(getSharePic()));
	}

	public String getCommentsSharePic() {
		return dir + "comments_share.png";
	}

	public String getXBSharePic() {
		return dir + "xb_share.png";
	}
}
