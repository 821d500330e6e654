package com.jalvonex.quickwork.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters a loading header or footer offers for its pull, release, refreshing and last-updated
 * states: labels, icon and typeface.
 */
public interface ILoadingLayout {

	/**
	 * 设置显示最近刷新的标签
	 * 
	 * @param label
	 * 
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置要加载的图片
	 * 
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 设置pull标签
	 * 
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新标签
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置松开标签
	 * 
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * 设置字体
	 * 
	 * @param tf
	 */
	public void setTextTypeface(Typeface tf);

}
