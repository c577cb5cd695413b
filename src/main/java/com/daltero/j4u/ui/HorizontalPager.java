/*
 * Each child view is measured to the pager's width and laid out in a row. The page on screen is
 * set by the view's own scroll x: drags move it directly with scrollTo, and animations move it
 * through a Scroller that mScrollFrame steps once per frame. onInterceptTouchEvent decides when a
 * gesture belongs to the pager. After that, onTouchEvent drags the row within its bounds and, on
 * release, picks a page for setCurrentScreen. mCurrentScreen is the page index used by layout, the
 * fling rule and the listener.
 */
package com.daltero.j4u.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, each as wide as the pager. A horizontal swipe or setCurrentScreen
 * moves to a page; every switch is reported to the OnScreenSwitchListener.
 */
public class HorizontalPager extends ViewGroup {

	/**
	 * Told the index of the page on screen after each switch.
	 */
	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	// A fling faster than this (pixels per second) moves one page even if less than half was dragged.
	private static final int SNAP_VELOCITY = 1000;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private OnScreenSwitchListener mOnScreenSwitchListener;
	/**
	 * Index of the page snapped to last. During a drag it still holds the page the drag started
	 * on.
	 */
	private int mCurrentScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Once true, every further event of the gesture goes to onTouchEvent instead of the pages.
	 */
	private boolean mDragging = false;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}

	/**
	 * Moves to the page (kept within the pages there are), scrolling smoothly when animate is set,
	 * and tells the listener.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		// Example: with 3 children, screen 5 becomes 2 and screen -1 becomes 0. With no children
		// the minimum is -1, and the max lifts it to 0.
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int newX = mCurrentScreen * getWidth();
		// Aborting jumps the running scroll to its end, so the new scroll starts from a settled
		// position.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (animate) {
			mScroller.startScroll(getScrollX(), 0, newX - getScrollX(), 0);
			// Removing first keeps a single frame loop running, even when a scroll starts while
			// another is still animating.
			removeCallbacks(mScrollFrame);
			postOnAnimation(mScrollFrame);
		} else {
			scrollTo(newX, 0);
		}
		// The listener is told even when the page did not change, for example after a short drag
		// that snaps back.
		if (mOnScreenSwitchListener != null) {
			mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every page is forced to exactly the pager's width, while the height spec passes
			// through unchanged.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Gone children take no slot, so the following children move left to fill their place.
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
		// After a resize the old scroll x no longer lines up with a page, so it is recomputed from
		// the new width. A running animation is left to finish.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	/**
	 * One frame of the scroll to a page.
	 */
	private final Runnable mScrollFrame = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll has ended, and that stops the
			// reposting.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	/**
	 * Takes the touch from the pages once the finger has moved sideways, more than up or down, past
	 * the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch that lands while the pages are still moving is taken at once, so the finger
			// catches the moving row.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			// Horizontal distance must pass the slop and also beat the vertical distance, so
			// vertical scrolling inside a page still reaches the page.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY)) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true sends this gesture's later events to onTouchEvent and a cancel to the
		// child.
		return mDragging;
	}

	/**
	 * Drags the pages with the finger; on release snaps to the next or previous page after a fast
	 * fling, otherwise to the page that covers more than half of the pager.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls towards later pages. After
			// interception mLastMotionX still holds the down position, so the first drag includes
			// the slop distance.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// Example: 3 pages of width 400 give maxX 800, which keeps the drag between the first
			// and the last page.
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A units value of 1000 makes the velocity pixels per second, the unit SNAP_VELOCITY
			// uses.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int width = getWidth();
			int screen;
			// A positive velocity means the finger moved right, which goes back one page.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				screen = mCurrentScreen - 1;
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				screen = mCurrentScreen + 1;
			} else {
				// Rounds to the nearest page: with width 400, scroll x 620 gives (620 + 200) / 400
				// = 2, and 590 gives 1. A zero width keeps the current page.
				screen = width > 0 ? (getScrollX() + width / 2) / width : mCurrentScreen;
			}
			setCurrentScreen(screen, true);
			// The tracker is released after every gesture, and onTouchEvent obtains a new one on
			// the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Consumes every event, including a down that no child took, so the pager still receives
		// the rest of the gesture.
		return true;
	}
}
