/*
 * Adapter for other users' answers that only forwards the context and bitmap loader to
 * HisAnswerBaseAdapter.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 他人的回答
 */
public class HisOtherAnswerAdapter extends HisAnswerBaseAdapter {

    public HisOtherAnswerAdapter(Context context, BitmapUtils bitmapUtils) {
        super(context, bitmapUtils);
    }

}
