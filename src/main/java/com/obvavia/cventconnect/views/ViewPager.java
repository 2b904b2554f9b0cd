package com.obvavia.cventconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support ViewPager, whose swiping between pages can be switched off (the pages then change only through
 * setCurrentItem)
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	private boolean mPagingEnabled = true;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
