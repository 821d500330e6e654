package com.jalvonex.quickwork.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jalvonex.quickwork.R;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

/**
 * 拍照或从相册选图，头像模式下再裁剪；压缩后的本地路径以key_upload_pic_path返回
 */
public class SelectPicActivity extends ActivitySupport implements
		View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private static final int CROP_PHOTO = 3;
	/** 压缩后的最长边 */
	private static final int MAX_SIDE = 800;

	private boolean isHeadIcon;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		isHeadIcon = getIntent().getBooleanExtra("key_head_icon", false);
		if (savedInstanceState != null
				&& savedInstanceState.getString("photo_file") != null) {
			photoFile = new File(savedInstanceState.getString("photo_file"));
		}
		mCameraBtn = (Button) findViewById(R.id.btn_take_photo);
		mPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mCameraBtn.setOnClickListener(this);
		mPhotoBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			File dir = new File(spUtil.getCameraTempPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			photoFile = new File(dir, UUID.randomUUID() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, PICK_PHOTO);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photo_file", photoFile.getAbsolutePath());
		}
	}

	/** 点击选择框以外的地方关闭 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		if (requestCode == TAKE_PHOTO) {
			uri = Uri.fromFile(photoFile);
		} else if (requestCode == PICK_PHOTO && data != null) {
			uri = data.getData();
		} else if (requestCode == CROP_PHOTO && data != null) {
			back((Bitmap) data.getParcelableExtra("data"));
			return;
		}
		if (uri == null) {
			return;
		}
		if (isHeadIcon) {
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(uri, "image/*");
			crop.putExtra("crop", "true");
			crop.putExtra("aspectX", 1);
			crop.putExtra("aspectY", 1);
			crop.putExtra("outputX", 200);
			crop.putExtra("outputY", 200);
			crop.putExtra("return-data", true);
			startActivityForResult(crop, CROP_PHOTO);
		} else {
			back(decode(uri));
			if (photoFile != null) {
				photoFile.delete();
			}
		}
	}

	/** 按最长边MAX_SIDE缩小解码 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 压缩保存到临时目录并返回路径 */
	private void back(Bitmap bitmap) {
		if (bitmap == null) {
			showToast("图片读取失败");
			return;
		}
		File file = saveBitmap(bitmap, spUtil.getCameraTempPath());
		if (file == null) {
			showToast("图片保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("key_upload_pic_path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
