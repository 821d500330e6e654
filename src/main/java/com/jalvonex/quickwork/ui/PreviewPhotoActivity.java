package com.jalvonex.quickwork.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.util.StringUtil;

/**
 * 预览已选的本地图片；点删除返回RESULT_OK
 */
public class PreviewPhotoActivity extends ActivitySupport implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail);
		ImageView srcImage = (ImageView) findViewById(R.id.detail_img_srcImage);
		findViewById(R.id.detail_img_progressBar).setVisibility(View.GONE);
		View delete = findViewById(R.id.btn_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(this);
		srcImage.setOnClickListener(this);

		String path = getIntent().getStringExtra("IMAGE_URL");
		if (StringUtil.notEmpty(path)) {
			srcImage.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_delete) {
			setResult(RESULT_OK);
		}
		finish();
	}
}
