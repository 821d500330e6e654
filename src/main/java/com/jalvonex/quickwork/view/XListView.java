/*
 * Subclasses XListViewNew with no changes except an empty setRefreshTime, so any refresh time
 * passed in is dropped. It also exposes IXListViewListener as an empty extension of
 * IXListViewNewListener.
 */
package com.jalvonex.quickwork.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 学霸日记用的XListViewNew，监听接口名为IXListViewListener
 */
public class XListView extends XListViewNew {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * XListViewNew的火箭刷新头没有显示时间的控件，时间不显示
	 */
	public void setRefreshTime(String time) {
	}

	public interface IXListViewListener extends IXListViewNewListener {
	}
}
