/*
 * Answer-list adapter that adds nothing to AnswerBaseAdapter beyond passing its constructor
 * arguments through.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class MyAnswerAdapter extends AnswerBaseAdapter {

	public MyAnswerAdapter(Context context, BitmapUtils bitmapUtils) {
		super(context, bitmapUtils);
	}
}
