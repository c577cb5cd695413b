/*
 * One view draws every row itself. It takes item views from the adapter, reusing one item view and
 * one empty view, measures and lays each out by hand, and draws it at a y offset made from the
 * row's distance to currentItem plus scrollingOffset. Touch moves and Scroller frames both feed
 * pixel deltas to doScroll, which turns whole rows into setCurrentItem calls and keeps the
 * remainder in scrollingOffset. A release starts a fling or calls justify. Every animation run
 * ends in justify, which settles the remainder and then calls finishScrolling.
 */
package com.daltero.j4u.ui.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.daltero.j4u.ui.wheel.adapter.WheelViewAdapter;

/**
 * Vertical wheel that shows the adapter's item views with the current item in the middle row.
 * Dragging or flinging scrolls it; it always comes to rest on a whole item. Changing listeners
 * hear every change of the current item, scrolling listeners the start and end of each scroll.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;
	/**
	 * 0 means not yet measured. getItemHeight fills it on first use, and setViewAdapter resets it.
	 */
	private int itemHeight = 0;
	// Pixels the items are moved from their resting place; positive means moved down.
	private int scrollingOffset = 0;
	/**
	 * True from the first moved pixel until finishScrolling, so the listeners hear one start and
	 * one finish per scroll.
	 */
	private boolean isScrollingPerformed = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private float lastTouchY;
	private int lastScrollY;
	/**
	 * itemView and emptyView are the only views the wheel draws. Each row rebinds one of them, so
	 * it must be drawn before the next row is fetched.
	 */
	private View itemView;
	private View emptyView;
	private Paint centerPaint;
	/**
	 * Posts animation frames on the main thread, where the touch events and drawing also run.
	 */
	private final Handler animationHandler = new Handler(Looper.getMainLooper());

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		centerPaint = new Paint();
		centerPaint.setColor(Color.GRAY);
		centerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Cached views and height belong to the old adapter and must not be passed to the new one
		// as convertView.
		itemView = null;
		emptyView = null;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves straight to the item (kept within the items there are) and tells the changing
	 * listeners when it differs from the current one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		// Resetting here does not lose a drag: doScroll sets scrollingOffset again right after
		// this call.
		scrollingOffset = 0;
		// Only a real change reaches the listeners, so a scroll that stays within one row notifies
		// no one.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Height of one row: the measured height of the first item view (or of the empty item).
	 */
	private int getItemHeight() {
		// The view is measured without limits. A measured height of 0 is not cached, so it is
		// measured again on the next call.
		if (itemHeight == 0 && viewAdapter != null) {
			View view = getItemView(0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight;
	}

	private View getItemView(int index) {
		if (index >= 0 && index < getItemsCount()) {
			itemView = viewAdapter.getItem(index, itemView, null);
			return itemView;
		}
		emptyView = viewAdapter.getEmptyItem(emptyView, null);
		return emptyView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: items of 40 pixels, 5 visible and no padding ask for a height of 200.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Draws the rows around the current item, the current one centred, and marks the middle row.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || getItemHeight() == 0) {
			return;
		}
		int width = getWidth();
		int center = getHeight() / 2;
		// One extra row on each side covers the rows sliding in during a scroll: 5 visible gives
		// half 3, so seven rows from currentItem-3 to currentItem+3 are drawn. Rows beyond the
		// ends get the empty view.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = getItemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			// Example: height 200 and item height 40 put the centre at 100, so the current row's
			// top is at 80 and the next row's at 120, both moved by scrollingOffset.
			canvas.translate(0, center - itemHeight / 2 + (i - currentItem) * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// With height 200 and item height 40 the lines are at 80 and 120, around the middle row.
		canvas.drawLine(0, center - itemHeight / 2, width, center - itemHeight / 2, centerPaint);
		canvas.drawLine(0, center + itemHeight / 2, width, center + itemHeight / 2, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items every touch is consumed and ignored.
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			animationHandler.removeCallbacks(animation);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps parents such as a horizontal pager from taking the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			// lastTouchY changes only when a whole pixel was moved, so slow sub-pixel moves add up
			// instead of being lost to the int cast.
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (isScrollingPerformed) {
				// The scroller starts at y 0, so the frame deltas must also count from 0.
				lastScrollY = 0;
				if (Math.abs(velocityY) > minFlingVelocity) {
					// The bounds are so wide that the fling is never stopped by the scroller. The
					// ends of the list are enforced by doScroll.
					scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					animationHandler.post(animation);
				} else {
					justify();
				}
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the items by delta pixels. Each whole row passed makes the next item current; at the
	 * first and the last item the wheel stops.
	 */
	private void doScroll(int delta) {
		int height = getItemHeight();
		if (height == 0) {
			return;
		}
		int offset = scrollingOffset + delta;
		// Integer division truncates toward zero, so the remainder keeps its sign and stays below
		// one row. Example: height 40, current item 5, offset 10 and delta 75 give 85, so rows 2,
		// pos 3, offset 5.
		int rows = offset / height;
		int pos = currentItem - rows;
		int count = getItemsCount();
		// Past the ends only the rows up to the end count. Example: current item 1, height 40 and
		// offset 100 give rows 1 and pos 0, and the leftover 60 is then zeroed.
		if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		offset -= rows * height;
		// The first item cannot be pulled further down, nor the last item further up.
		if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
			offset = 0;
		}
		// Called before the offset is stored, because setCurrentItem resets scrollingOffset to 0.
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * Scrolls the rest of the way to the nearest whole item, or finishes when already there.
	 */
	private void justify() {
		int height = getItemHeight();
		int offset = scrollingOffset;
		if (offset == 0 || height == 0) {
			finishScrolling();
			return;
		}
		int distance = -offset;
		// Past half a row the wheel rolls on to the neighbouring item. With height 40, offset 25
		// scrolls 15 more pixels, reaches 40, and doScroll makes the previous item current with
		// offset 0. Offset 10 scrolls back by 10.
		if (Math.abs(offset) > height / 2) {
			distance = offset > 0 ? height - offset : -height - offset;
		}
		// justify is reached again when this settling ends, and then finds offset 0 and finishes.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance);
		animationHandler.post(animation);
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * One frame of a fling or of the final settling.
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Scroller positions are absolute, so only the change since the last frame goes to
			// doScroll.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling stopped by the first or the last item need not run to its end.
			if (more && scrollingOffset == 0 && delta != 0 && (currentItem == 0 || currentItem == getItemsCount() - 1)) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				// A frame about every 10 milliseconds until the scroller ends, and then justify
				// settles any remainder.
				animationHandler.postDelayed(this, 10);
			} else {
				justify();
			}
		}
	};
}
