package com.obvavia.cventconnect.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RatingBar;

/**
 * Rating bar for a scrolling detail page: while it is touched, the page does not take the gesture over
 */
public class ScrollableRatingBar extends RatingBar {

	public ScrollableRatingBar(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
