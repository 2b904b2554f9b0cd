/*
 * Hosts the current-time adapter in a horizontal list spanning the schedule's time interval.
 * setTimeInterval builds the adapter on first use, and every call updates it. updateIndicator does
 * nothing until then. reset drops the adapter, so the next setTimeInterval builds a new one and
 * reads the skin image size again.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.view.MotionEvent;

import com.obvavia.cventconnect.gridsched.widget.HListView;
import com.obvavia.cventconnect.util.SeedPreferences;

public class CurrentTimeIndicatorView extends HListView {
	
	protected SeedPreferences mSettings;
	protected String mSkinPath;
	protected float mPixelsPerSecond;
	protected int mStartTime;
	protected int mEndTime;
	protected CurrentTimeIndicatorAdapter mIndicatorAdapter;
	
	public CurrentTimeIndicatorView(Context context, SeedPreferences settings, String skinPath, float pixelsPerSecond) {
		super(context);
		
		mSettings = settings;
		mSkinPath = skinPath;
		mPixelsPerSecond = pixelsPerSecond;
	}
	
	public void setTimeInterval(int startTimeInSeconds, int endTimeInSeconds)
	{
		mStartTime = startTimeInSeconds;
		mEndTime = endTimeInSeconds;
		
		if (mIndicatorAdapter == null) {
			mIndicatorAdapter = new CurrentTimeIndicatorAdapter(getContext(), mSettings, mSkinPath, mPixelsPerSecond);
			setAdapter(mIndicatorAdapter);
		}
		
		updateIndicator();
	}
	
	public void updateIndicator() {
		if (mIndicatorAdapter != null)
			mIndicatorAdapter.update(mStartTime, mEndTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The list still handles the event, but false is returned so the touch is not reported as
		// consumed by this overlay.
		super.onTouchEvent(ev);
		return false;
	}
	
	public void reset() {
		setAdapter(null);
		mIndicatorAdapter = null;
	}
}
