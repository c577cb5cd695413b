/*
 * Stand-in for the PullToRefresh-ListView library's eu.erikw.PullToRefreshListView (not served by
 * any registry), written from its callers in this app: a ListView that calls its OnRefreshListener
 * once when it is pulled down while showing its top, and stays refreshing until onRefreshComplete.
 */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// How far (in dp) the list must be pulled down from its top to refresh.
	private static final int PULL_THRESHOLD_DP = 60;

	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private float pullStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Ends the refresh, so that the next pull refreshes again.
	 */
	public void onRefreshComplete() {
		// Only clears the flag; no pull header is drawn, moved or hidden here, unlike the library,
		// which shows and resets one.
		refreshing = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/**
	 * A pull is measured from where the finger was when the list first showed its top.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullStartY < 0 && isAtTop()) {
				pullStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
			if (pullStartY >= 0 && ev.getY() - pullStartY > threshold && !refreshing && onRefreshListener != null) {
				refreshing = true;
				onRefreshListener.onRefresh();
			}
			pullStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
