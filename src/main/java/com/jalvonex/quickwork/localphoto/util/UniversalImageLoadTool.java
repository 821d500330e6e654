/*
 * Reports whether the shared ImageLoader singleton has been initialized, so callers can initialize
 * it first.
 */
package com.jalvonex.quickwork.localphoto.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载工具
 */
public class UniversalImageLoadTool {

	/**
	 * ImageLoader是否已初始化
	 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
