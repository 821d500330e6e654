/*
 * Shows a grid of cards whose face comes from one status string per position, and plays a flip
 * animation on one card. The caller passes the statuses and the index of the card just turned,
 * then calls setXY with the tap centre; the next getView for that position starts the rotation
 * once.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.view.RotateAnimation;

/**
 * 学霸选题的9张卡牌：状态"0"背面，"1"笑脸，"2"已放弃
 */
public class SelectQuestionAdapter extends BaseAdapter {
	private Context context;
	private String[] statusArray;
	/** 刚翻开的卡牌，-1为无 */
	private int index;
	private float centerX;
	private float centerY;
	/**
	 * getView can run many times for one position, so this flag limits the rotation to a single
	 * play per adapter.
	 */
	private boolean animated;

	public SelectQuestionAdapter(Context context, String[] statusArray,
			int index) {
		this.context = context;
		this.statusArray = statusArray;
		this.index = index;
	}

	/** 翻牌的中心点，重建后的卡牌以此完成翻转 */
	public void setXY(float x, float y) {
		centerX = x;
		centerY = y;
	}

	@Override
	public int getCount() {
		return statusArray.length;
	}

	@Override
	public Object getItem(int position) {
		return statusArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_question_grideview_item, null);
		}
		ImageView card = (ImageView) convertView.findViewById(R.id.iv_img);
		if ("1".equals(statusArray[position])) {
			card.setImageResource(R.drawable.select_question_finish);
		} else if ("2".equals(statusArray[position])) {
			card.setImageResource(R.drawable.select_question_giveup);
		} else {
			// Any status other than "1" or "2", including null, shows the card back.
			card.setImageResource(R.drawable.select_question_default);
		}
		// The rotation needs a positive centerX, so before setXY, or with an x of 0, no card
		// rotates; an index of -1 never matches a position.
		if (position == index && centerX > 0 && !animated) {
			animated = true;
			RotateAnimation anim = new RotateAnimation(centerX, centerY, false);
			// fillAfter keeps the card in its end pose after the animation stops.
			anim.setFillAfter(true);
			convertView.startAnimation(anim);
		}
		return convertView;
	}
}
