/*
 * Answer adapter that adds nothing, passing its context and image loader to AnswerBaseAdapter.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class OtherAnswerAdapter extends AnswerBaseAdapter {
	
	public OtherAnswerAdapter(Context context,BitmapUtils bitmapUtils) {
		super(context,bitmapUtils);
	}
}
