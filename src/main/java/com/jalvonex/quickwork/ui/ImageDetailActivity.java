package com.jalvonex.quickwork.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.localphoto.util.CheckImageLoaderConfiguration;
import com.jalvonex.quickwork.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看大图，显示加载进度，点击关闭
 */
public class ImageDetailActivity extends ActivitySupport implements
		View.OnClickListener {

	private ImageView srcImage;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail);
		srcImage = (ImageView) findViewById(R.id.detail_img_srcImage);
		progressBar = (ProgressBar) findViewById(R.id.detail_img_progressBar);
		findViewById(R.id.linearLayout_image_detail).setOnClickListener(this);
		srcImage.setOnClickListener(this);

		String url = getIntent().getStringExtra("IMAGE_URL");
		if (StringUtil.isEmpty(url)) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, srcImage, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
						showToast("图片加载失败");
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						if (total > 0) {
							progressBar.setProgress(current * 100 / total);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
