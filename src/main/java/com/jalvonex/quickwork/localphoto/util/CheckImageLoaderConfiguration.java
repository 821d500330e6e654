/*
 * Configures and initializes the process-wide Universal Image Loader singleton, but only when
 * UniversalImageLoadTool.checkImageLoader() returns false, so calling it again after a successful
 * init leaves the existing configuration in place.
 */
package com.jalvonex.quickwork.localphoto.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片加载
 *
 */
public class CheckImageLoaderConfiguration {

	public static void checkImageLoaderConfiguration(Context context){
		File cacheDir = StorageUtils.getCacheDirectory(context);
		if(!UniversalImageLoadTool.checkImageLoader()){
			// Decoded images held in memory are capped at 480x800, disk entries go under the app's
			// cache directory with MD5-hashed file names, downloads give up after 5 s to connect
			// or 30 s to read, and LIFO order serves the most recently queued request first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
						.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
		                .threadPriority(5)
		                .denyCacheImageMultipleSizesInMemory()
		                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		                .diskCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
		                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
		                .diskCacheFileCount(100) //缓存的文件数量
		                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
		                .tasksProcessingOrder(QueueProcessingType.LIFO)
		                .build();
			ImageLoader.getInstance().init(config);
		}
	}
}
