package com.obvavia.cventconnect.gridsched.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Base of a list that lays its items out from left to right and scrolls horizontally.
 * Its scroll position is an absolute x in pixels (getXPos). A drag moves it by the distance from
 * where the touch went down, so that lists handed the same touch events (see HListScrollSyncer)
 * stay at the same position, whichever of them first saw the gesture.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {

		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
		public static final int SCROLL_STATE_FLING = 2;

		/**
		 * @param offset the left edge of the first visible item, relative to the list
		 */
		public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int offset);

		public void onScrollStateChanged(AbsHListView view, int scrollState);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** The adapter's view type of the item, for reuse */
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/** Touches of one gesture are shared by the lists they are handed to: where it went down */
	private static long sGestureDownTime = -1;
	private static float sGestureDownX;

	protected int mXPos;
	protected int mFirstPosition;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private long mGestureDownTime = -1;
	private int mGestureStartXPos;
	private boolean mBeingDragged;
	private final int mTouchSlop;

	public AbsHListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Lays the visible items out for the current x position. */
	protected abstract void layoutChildren();

	/** The widest the x position may be. */
	protected abstract int getMaxXPos();

	public int getXPos() {
		return mXPos;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		invokeOnItemScrollListener();
	}

	protected void invokeOnItemScrollListener() {
		if (mOnScrollListener != null) {
			int offset = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), getCount(), offset);
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	/** Scrolls to an absolute x position, kept inside the list's content. */
	protected void scrollToXPos(int x) {
		x = Math.max(0, Math.min(x, getMaxXPos()));
		if (x != mXPos) {
			mXPos = x;
			layoutChildren();
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			sGestureDownTime = ev.getDownTime();
			sGestureDownX = ev.getX();
		}
		if (ev.getDownTime() != mGestureDownTime) {
			// the first event of a gesture that this list sees
			mGestureDownTime = ev.getDownTime();
			mGestureStartXPos = mXPos;
			mBeingDragged = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	private float getGestureDistance(MotionEvent ev) {
		return (sGestureDownTime == ev.getDownTime() ? sGestureDownX : ev.getX()) - ev.getX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(getGestureDistance(ev)) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		float distance = getGestureDistance(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && Math.abs(distance) > mTouchSlop) {
				mBeingDragged = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			if (mBeingDragged) {
				scrollToXPos(mGestureStartXPos + Math.round(distance));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mBeingDragged) {
				performTapAt((int) ev.getX());
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			break;
		default:
			break;
		}
		return true;
	}

	private void performTapAt(int x) {
		ListAdapter adapter = getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = mFirstPosition + i;
			if (x >= child.getLeft() && x < child.getRight() && adapter != null && adapter.isEnabled(position)) {
				performItemClick(child, position, adapter.getItemId(position));
				return;
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
