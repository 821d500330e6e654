package com.jalvonex.quickwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 选题卡牌面板，不滚动，按全部卡牌的高度显示
 */
public class SourcePanelGridView extends GridView {

	public SourcePanelGridView(Context context) {
		super(context);
	}

	public SourcePanelGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
