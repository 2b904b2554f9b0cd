/*
 * Keeps a set of HListViews scrolling together by forwarding each touch on one list to all the
 * others, and reports the touched list's horizontal position to scroll listeners. Only the list
 * currently under touch has this object as its scroll listener, so position updates come from a
 * single source.
 */
package com.obvavia.cventconnect.gridsched;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvavia.cventconnect.gridsched.widget.AbsHListView;
import com.obvavia.cventconnect.gridsched.widget.HListView;

public class HListScrollSyncer extends ScrollSyncer<HListView> implements AbsHListView.OnScrollListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {
	// Keep track of view offset position
	protected int mCurrentOffset = 0;
	protected int mCurrentPosition = 0;

	protected HListView mCurrentTouchSource;
	protected GestureDetector mGestureDetector;
	protected boolean mScrolling;

	@Override
	public boolean add(HListView list) {
		boolean result;
		// The touch listener is set only when the list was newly added. One GestureDetector,
		// created from the first list's context, serves all lists.
		if ((result = super.add(list))) {
			// Add listener
			list.setOnTouchListener(this);

			// One gesture detector is needed
			if (mGestureDetector == null)
				mGestureDetector = new GestureDetector(list.getContext(), this);
		}
		return result;
	}

	public void setSelectionFromLeft(final int position, final int x) {

		for (final HListView l : mViewSet) {
			// Each list applies the selection later, from its own message queue, rather than
			// during this call.
			l.post(new Runnable() {
				@Override
				public void run() {
					l.setSelectionFromLeft(position, x);
				}
			});

		}
	}

	// Listener methods for x scrolling
	@Override
	public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int offset) {
		// Track first visible position and its offset
		if (view.getChildCount() > 0) {
			mCurrentPosition = view.getFirstVisiblePosition();
			mCurrentOffset = view.getChildAt(0).getLeft();
		}

		int x = view.getXPos();

		// Notify listeners of the new x position
		notifyOnScrollListeners(x);
	}

	@Override
	public void onScrollStateChanged(AbsHListView view, int scrollState) {
		// Save scroll state (0 = idle)
		mScrolling = scrollState != 0;
	}

	// GestureDetector methods to emulate scrolling
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent startEvt, MotionEvent currentEvt, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A down event is claimed only while no scroll is in progress.
		return !mScrolling;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		HListView list = (HListView) v;
		// mCurrentTouchSource is non-null only during the forwarding loop below, so this branch
		// handles the copies sent to the other lists. Their scroll listener is cleared and the
		// gesture detector decides the result; when it returns true, that list's own touch
		// handling is skipped. The touched list returns false, so it handles the event itself.
		if (mCurrentTouchSource != null) {
			list.setOnScrollListener(null);
			handled = mGestureDetector.onTouchEvent(event);
		} else {
			list.setOnScrollListener(this);
			mCurrentTouchSource = list;
			// Forward the event to all other lists
			for (HListView l : mViewSet) {
				if (l != mCurrentTouchSource)
					l.dispatchTouchEvent(event);
			}
			mCurrentTouchSource = null;
		}

		return handled;
	}
}
