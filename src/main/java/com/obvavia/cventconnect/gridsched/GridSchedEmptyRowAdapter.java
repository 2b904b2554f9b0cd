/*
 * Supplies a horizontal list with one empty, disabled View whose width spans the time interval at
 * the current pixel scale. The constructor and both setters recompute the width, and the setters
 * call notifyDataSetChanged so getView applies the new width.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvavia.cventconnect.gridsched.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

public class GridSchedEmptyRowAdapter extends BaseAdapter {
	
	protected Context mContext;
	
	protected int mEndTime;
	protected Integer mStartTime;
	
	protected float mPixelsPerSecond;
	protected int mCellWidth;
	
	protected List<String> mTimeHeaders = new ArrayList<String>();
	

	public GridSchedEmptyRowAdapter(Context context, float pixelsPerSecond, int startTime, int endTime) {
		
		mContext = context;
		mPixelsPerSecond = pixelsPerSecond;

		mStartTime = startTime;
		mEndTime = endTime;

		calculateCellWidth();
	}
	
	@Override
	public int getCount() { return 1; }

	@Override
	public Object getItem(int position) {
		Object item = new Object();
		return item;
	}

	@Override
	public long getItemId(int position) { return position; }
	
	/**
	 * Together with isEnabled, returning false keeps the single row from being selected or
	 * clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public boolean isEnabled(int position) { return false; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = new View(mContext);
		}
		// Layout params are set on every call, not only for new Views, so a reused View picks up a
		// changed mCellWidth.
		convertView.setLayoutParams(new AbsHListView.LayoutParams(mCellWidth, AbsHListView.LayoutParams.MATCH_PARENT));
		
		return convertView;
	}

	public void setPixelsPerSecond(float pixelsPerSecond)
	{
		mPixelsPerSecond = pixelsPerSecond;
		calculateCellWidth();
		notifyDataSetChanged();
	}
		
	public void setTimeInterval(int startTime, int endTime)
	{
		mStartTime = startTime;
		mEndTime = endTime;
		
		calculateCellWidth();
		notifyDataSetChanged();
	}
	
	public void calculateCellWidth() 
	{
		// Seconds in the interval times the scale, rounded: start 0, end 3600 at 0.5 pixels per
		// second gives 1800 pixels.
		mCellWidth = Math.round((mEndTime - mStartTime) * mPixelsPerSecond);
	}
}
