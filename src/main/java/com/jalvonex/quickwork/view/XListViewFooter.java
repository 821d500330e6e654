/*
 * Builds a pull-up footer by inflating xlistview_footer into this LinearLayout and keeping its
 * content, progress bar and hint views. A list drives it in three ways: setState picks hint or
 * spinner, setBottomMargin and getBottomMargin carry the pull distance, and hide or show collapse
 * or restore the content.
 */
package com.jalvonex.quickwork.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.quickwork.R;

/**
 * XListViewNew的上拉加载更多footer。状态：0 普通，1 松开加载，2 加载中
 */
public class XListViewFooter extends LinearLayout {

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		View moreView = LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Both views are first made invisible so each state shows exactly one of them: 2 shows only
	 * the progress bar, 1 the ready hint, and every other value, 0 or unknown, falls to the normal
	 * hint.
	 */
	public void setState(int state) {
		mHintView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		if (state == 1) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 上拉距离即内容的底部外边距
	 */
	public void setBottomMargin(int height) {
		// A negative height is ignored, so the last margin stays in place rather than going below
		// zero.
		if (height < 0)
			return;
		// The cast requires the content view's layout params to be MarginLayoutParams; any other
		// kind throws ClassCastException here and in getBottomMargin.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 隐藏：内容高度设为0
	 */
	public void hide() {
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		// Height 0 collapses the content while the footer itself stays in the list; show restores
		// WRAP_CONTENT, not any earlier fixed height.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
