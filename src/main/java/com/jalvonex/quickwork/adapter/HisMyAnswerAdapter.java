/*
 * Reuses HisAnswerBaseAdapter's list handling and row binding unchanged, under its own type.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 回答内容
 */
public class HisMyAnswerAdapter extends HisAnswerBaseAdapter {

	public HisMyAnswerAdapter(Context context, BitmapUtils bitmapUtils) {
		super(context, bitmapUtils);
	}
}
