package com.jalvonex.quickwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalvonex.quickwork.R;

/**
 * 下拉刷新的ScrollView。唯一的子控件是竖直LinearLayout，第0个是刷新头，内容由addChild加入
 */
public class RefreshScrollView extends ScrollView {
	private final static int DONE = 0;
	private final static int PULL = 1; // 下拉中，松开不刷新
	private final static int RELEASE = 2; // 头已全部拉出，松开刷新
	private final static int REFRESHING = 3;
	private final static float RATIO = 3; // 拉动距离与头移动距离之比

	private LinearLayout innerLayout;
	private View headView;
	private View headProgressBar;
	private int headHeight;
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public RefreshScrollView(Context context) {
		super(context);
		init(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		headView = LayoutInflater.from(context).inflate(R.layout.user_center_head, null);
		headProgressBar = headView.findViewById(R.id.head_progressBar);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		innerLayout.addView(headView);
		addView(innerLayout);
	}

	public void addChild(View child, int position) {
		innerLayout.addView(child, position);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		state = DONE;
		headProgressBar.setVisibility(View.GONE);
		headView.setPadding(0, -headHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (getScrollY() > 0) {
				startY = -1;
				break;
			}
			// children may take the down event, so the pull starts at the first move seen at the top
			if (startY == -1) {
				startY = ev.getY();
			}
			int pull = (int) ((ev.getY() - startY) / RATIO);
			if (pull > 0 || state != DONE) {
				pull = Math.max(pull, 0);
				state = pull >= headHeight ? RELEASE : (pull > 0 ? PULL : DONE);
				headView.setPadding(0, pull - headHeight, 0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				state = REFRESHING;
				headView.setPadding(0, 0, 0, 0);
				headProgressBar.setVisibility(View.VISIBLE);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				onRefreshComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
