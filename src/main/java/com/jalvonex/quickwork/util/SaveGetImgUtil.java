/*
 * Saves, loads and deletes bitmap files in a folder formed from the camera temp path in
 * preferences plus a sub-path given at construction. File names are appended to that folder string
 * directly, so the sub-path needs a trailing separator for files to land inside it.
 */
package com.jalvonex.quickwork.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.jalvonex.quickwork.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveGetImgUtil {
	private Context context;
	private SharePreferenceUtil sp;
	private String filepath;

	public SaveGetImgUtil(Context context,String secoPath) {
		this.context = context;
		sp = new SharePreferenceUtil(context);

		filepath = sp.getCameraTempPath() + secoPath;

	}

	public Bitmap getFileBitmap(String bitmapName, Bitmap bitmap, String filename) {
		FileInputStream fis = null;
		File file1 = new File(filepath);
		Bitmap bitmaps = null;
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File f = new File(filepath + filename);
		// A missing file yields the bundled default head image, while a file that fails to decode
		// yields null.
		if (!f.exists()) {
			BitmapDrawable bd = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.head_default);
			bitmaps = bd.getBitmap();
		} else {

			try {
				fis = new FileInputStream(f);
				bitmaps = BitmapFactory.decodeStream(fis);
				fis.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmaps;
	}

	public void saveFileBitmap(String bitmapName, Bitmap bitmap, String filename) {

		File file1 = new File(filepath);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File f = new File(filepath + filename);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(f);
			// Writes the bitmap as a JPEG at quality 40, replacing any earlier file with the same
			// name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
			fos.flush();
			fos.close();
			// The stream is cleared after a successful close, so the finally block only closes a
			// stream left open by a failure; the partial file from that failure is also deleted.
			fos = null;

		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	public void deleteFileBitmap(String filename){
		File file = new File(filepath + filename);
		if(file.exists()){
			file.delete();
		}
		
	}
}
