package com.jalvonex.quickwork.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jalvonex.quickwork.R;

/**
 * ListView with a pull-down refresh header and a pull-up load footer. It keeps the real scroll
 * listener itself and forwards events to the user's listener.
 */
public class XListViewNew extends ListView implements AbsListView.OnScrollListener {
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private OnScrollListener mScrollListener; // user's scroll listener

	// the interface to trigger loading more/refresh
	private IXListViewNewListener mListViewListener;

	// -- header view
	private XListViewHeaderNew mHeaderView1;
	// header view content, hidden when pull refresh is disabled.
	private RelativeLayout mHeaderViewContent;
	private int mHeaderViewHeight; // header view content height

	// -- footer view
	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	// total list items, used to detect is at the bottom of listview.
	private int mTotalItemCount;

	// for mScroller, scroll back from header or footer.
	private int mScrollBack;
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	/**
	 * A duration of 0 makes the Scroller finish on its first computeScrollOffset, so the header
	 * and footer snap back at once.
	 */
	private final static int SCROLL_DURATION = 0; // scroll back duration
	/**
	 * Footer bottom margin in px beyond which a release starts loading more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
														// at bottom,
	// trigger
	// load more.
	private final static float OFFSET_RADIO = 1.8f; // support iOS like pull
													// feature.

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false; // is refreashing.

	// pull refresh
	private boolean mPullRefreshStop = false;// 是否允许继续拉动刷新
	private View headerview;
	private int headerViewHeight;
	public boolean isRunning = false;

	public XListViewNew(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	
	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XListView need the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);

		// init header view
		mHeaderView1 = new XListViewHeaderNew(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView1.findViewById(R.id.header_box);
		addHeaderView(mHeaderView1);
				   
		// headerViewHeight comes from an unspecified measure; the refresh threshold instead comes
		// from headerHeight.
		mHeaderView1.measure(0, 0); 
		headerViewHeight = mHeaderView1.getMeasuredHeight(); 
		mHeaderView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Stays 0 until the first layout. After that, any visible header taller than a
				// quarter screen counts as past the threshold.
				mHeaderViewHeight = XListViewHeaderNew.headerHeight;
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// init footer view
		mFooterView = new XListViewFooter(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure XListViewFooter is the last footer view, and only add once.
		if (mIsFooterReady == false) {
			// The footer is added only once, so it stays the last footer across adapter changes.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}


	/**
	 * 设置是否允许下拉刷新
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) {
			mHeaderViewContent.setVisibility(View.INVISIBLE);
			mHeaderViewContent.setBackgroundResource(R.drawable.transparent_img);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
			mHeaderViewContent.setBackgroundColor(getResources().getColor(R.color.refresh_bg));
		}
	}

	/**
	 * 设置是否允许加载更多（上拉）
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(0);
			// both "pull up" and "click" will invoke load more.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */

	public void stopRefresh() {
		if (mPullRefreshing == true) {
			// Waits one second before collapsing. Touches stay ignored until isRunning is cleared
			// here. Needs a Looper thread for the Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshing = false;
					resetHeaderHeight();
					// STATE_END cancels the cloud animations that STATE_REFRESHING started.
					mHeaderView1.setState(XListViewHeaderNew.STATE_END);
					isRunning = false;
				}
			}, 1000);
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		if (mPullLoading == true) {
			mPullLoading = false;
			mFooterView.setState(0);
		}
	}

	/**
	 * when slide listview,you can see footer vew or header view
	 */
	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView1.setVisiableHeight((int) delta + mHeaderView1.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新状态
			// With pull refresh disabled or a refresh running, no READY/NORMAL is set, so
			// back-to-back TRANSLATE calls are dropped.
			if (mHeaderView1.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView1.setState(XListViewHeaderNew.STATE_READY);
			} else {
				mHeaderView1.setState(XListViewHeaderNew.STATE_NORMAL);
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView1.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// Scrolls from the current height toward finalHeight. For example, 300 to 200 while
		// refreshing gives dy -100.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load
													// more.
				mFooterView.setState(1);
			} else {
				mFooterView.setState(0);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(2);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}
	
	/**
	 * 加载数据完成后，消除动画
	 */
	public void stopAnim(){
		mHeaderView1.setVisiableHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a refresh runs, touch events are neither handled here nor passed to ListView.
		if (isRunning) {
			return false;
		}
		// -1 marks "no last position", and the first event after a reset seeds it.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// Resets the header pictures on every press, except when the header is already in this
			// state.
			mHeaderView1.setState(XListViewHeaderNew.STATE_READY_REFRESHING);
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY; // 拖动了多少距离
			mLastY = ev.getRawY();// 上次触摸的位置

			if (getFirstVisiblePosition() == 0
					&& (mHeaderView1.getVisiableHeight() > 0 || deltaY > 0)) { // 在listview最顶部
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
				// Written before setState because the header reads the static value.
				XListViewHeaderNew.translateScope = deltaY / OFFSET_RADIO;  //滚动距离
				mHeaderView1.setState(XListViewHeaderNew.STATE_TRANSLATE);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) { // 在listview最底部
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Treats release, cancel and every other action as the end of a drag.
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (mEnablePullRefresh
						&& mHeaderView1.getVisiableHeight() > mHeaderViewHeight) {
					// Triggers only when the visible header is taller than mHeaderViewHeight at
					// release.
					mPullRefreshing = true;
					mHeaderView1.setState(XListViewHeaderNew.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
					//表明当前正在刷新
					isRunning = true;
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load more.
				if (mEnablePullLoad
						&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
						&& !mPullLoading) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView1.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// send to user's listener
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewNewListener l) {
		mListViewListener = l;
	}

	public interface IXListViewNewListener {
		public void onRefresh();

		public void onLoadMore();

	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}
}
