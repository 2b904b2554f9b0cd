/*
 * Positions a current-time marker image inside a horizontal list by supplying three columns: a
 * left spacer, the marker, and a right spacer. Their widths add up to the pixel width of the shown
 * time interval. The constructor reads only the image's size from the skin folder. update then
 * reads the current time in the selected instance's time zone, and either sizes the spacers around
 * that time or hides the marker when it would not fit fully inside the interval. Each change ends
 * in notifyDataSetChanged, so the list asks getView for fresh columns.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvavia.cventconnect.gridsched.widget.AbsHListView;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CurrentTimeIndicatorAdapter extends BaseAdapter {

	protected Context mContext;

	protected SeedPreferences mSettings;

	protected float mPixelsPerSecond;
	/**
	 * Width of the skin image. It stays 0 when the file is missing, and update then always hides
	 * the marker.
	 */
	protected int mDrawableWidthInPixels;
	/**
	 * Image width converted to seconds: for example, 10 px at 1/30 px per second gives round(10 *
	 * 30) = 300 s.
	 */
	protected int mDrawableWidthInSeconds;
	protected int mStartTime;
	protected int mEndTime;
	protected int mLeftPixelMargin;
	protected int mRightPixelMargin;
	protected String mDrawablePath;
	protected boolean mShowDrawable;
	
	public static final String SKIN_CURRENT_TIME_INDICATOR = "ind_gridschedule_currenttime.png";

	public CurrentTimeIndicatorAdapter(Context context, SeedPreferences settings, String skinPath, float pixelsPerSecond) {
		super();

		mContext = context;
		mSettings = settings;
		mPixelsPerSecond = pixelsPerSecond;
		// skinPath is used as a format pattern, so the image file name is put in its placeholder.
		mDrawablePath = String.format(skinPath, SKIN_CURRENT_TIME_INDICATOR);

		try {
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// Only the bounds are decoded here, so no bitmap is kept; the image itself is loaded
			// in getView.
			options.inJustDecodeBounds = true; 
			BitmapFactory.decodeStream(new FileInputStream(mDrawablePath), null, options);
			
			mDrawableWidthInPixels = options.outWidth;     
			mDrawableWidthInSeconds = Math.round(mDrawableWidthInPixels * (1/mPixelsPerSecond));
		} catch (FileNotFoundException e) {
			mDrawableWidthInPixels = 0;
			mDrawableWidthInSeconds = 0;
		}

	}

	// this adapter will return three different view types for each column
	public int getViewTypeCount() { return 3; }

	// each column's type will be the column number. this adapter will be
	// supplying three columns.
	public int getItemViewType(int position) { return position; }

	@Override
	public int getCount() { return 3; }

	@Override
	public Object getItem(int position) { return null; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public boolean isEnabled(int position) { return false; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		switch(position) {
		case 0:
			if (convertView == null) {
				convertView = new View(mContext);
			}
			convertView.setLayoutParams(new AbsHListView.LayoutParams(mLeftPixelMargin, AbsHListView.LayoutParams.MATCH_PARENT));
			break;

		case 1:
			// A recycled view is reused only if its kind, ImageView or plain View, matches
			// mShowDrawable. Otherwise a new one is built, so hiding or showing the marker takes
			// effect.
			if (convertView == null || (convertView instanceof ImageView) != mShowDrawable) {
				if (mShowDrawable)
				{
					ImageView indicator = new ImageView(mContext);
					indicator.setLayoutParams(new AbsHListView.LayoutParams(mDrawableWidthInPixels, AbsHListView.LayoutParams.MATCH_PARENT));
					indicator.setImageDrawable(new BitmapDrawable(mContext.getResources(), mDrawablePath));
					indicator.setScaleType(ImageView.ScaleType.FIT_XY);
					convertView = indicator;
				}
				else
				{
					convertView = new View(mContext);
				}
			}
			break;

		case 2:
			if (convertView == null) {
				convertView = new View(mContext);
			}
			convertView.setLayoutParams(new AbsHListView.LayoutParams(mRightPixelMargin, AbsHListView.LayoutParams.MATCH_PARENT));
			break;
		}

		return convertView;
	}

	public void update(int startTime, int endTime) {

		mStartTime = startTime;
		mEndTime = endTime;
		
		// Set first so that hideIndicator, called below, is what turns the marker off.
		mShowDrawable = true;
		
		if (mDrawableWidthInPixels <= 0)
		{
			hideIndicator();
		}
		else
		{
			Calendar c = new GregorianCalendar(TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(mSettings)));
			int currentTimeInSeconds = Math.round((float)c.getTimeInMillis() / 1000);
	
			if (isDrawableOffScreen(currentTimeInSeconds)) {
				hideIndicator();
			} else {
				// Each spacer is its time distance in pixels minus half the image, so the image
				// centre sits on the current time. Start S, end S+7200, now S+3600, 1/30 px/s and
				// a 10 px image give 120 - 5 = 115 px on each side, and 115 + 10 + 115 = 240 px,
				// the interval's width.
				mLeftPixelMargin = Math.round((currentTimeInSeconds - mStartTime) * mPixelsPerSecond) - (mDrawableWidthInPixels / 2);
				mRightPixelMargin = Math.round((mEndTime - currentTimeInSeconds) * mPixelsPerSecond) - (mDrawableWidthInPixels / 2);
				notifyDataSetChanged();
			}
		}
	}

	protected boolean isDrawableOffScreen(int currentTimeInSeconds) {
		int halfOfDrawableWidthInSeconds = mDrawableWidthInSeconds / 2;

		// The marker counts as off screen when its half-width would cross either end. With a 300 s
		// image, the current time must lie between start + 150 and end - 150 for it to show.
		boolean drawableOffLeftSide = (currentTimeInSeconds < mStartTime + halfOfDrawableWidthInSeconds);
		boolean drawableOffRightSide = (currentTimeInSeconds > mEndTime - halfOfDrawableWidthInSeconds);

		return (drawableOffLeftSide || drawableOffRightSide);
	}

	protected void hideIndicator() {
		mShowDrawable = false;
		// The left spacer takes the whole interval width and the right one none, while the middle
		// column becomes a plain View in getView.
		mLeftPixelMargin = Math.round((mEndTime - mStartTime) * mPixelsPerSecond);
		mRightPixelMargin = 0;

		notifyDataSetChanged();
	}

}
