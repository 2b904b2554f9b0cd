package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.obvavia.cventconnect.gridsched.widget.HListView;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Transparent list of vertical grid lines drawn behind the schedule. It follows the same start,
 * end and unit rules as TimeAxisView.
 */
public class VerticalGridLinesView extends HListView {

	/** The grid lines adapter */
	protected VerticalGridLinesAdapter mAdapter;

	/** The settings */
	protected SeedPreferences mSettings;

	/** The UTC Start Time */
	protected int mStartTimeInSeconds;

	/** The UTC End Time */
	protected int mEndTimeInSeconds;

	/** The unit of time in seconds */
	protected int mUnitOfTimeInSeconds;

	/** The time zone */
	protected String mTimeZone;

	public VerticalGridLinesView(Context context, SeedPreferences settings, int unitOfTimeInSeconds) {
		super(context);

		this.mSettings = settings;
		this.mUnitOfTimeInSeconds = unitOfTimeInSeconds;
		this.mTimeZone = Instance.getSelectedInstanceTimeZone(settings);

		this.mAdapter = new VerticalGridLinesAdapter(context, settings);
		this.setAdapter(this.mAdapter);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Recreates all grid lines.
	 * 
	 * @param timeIntervalStart
	 * @param timeIntervalEnd
	 *            grid lines are exclusive of this time
	 */
	public void setupLines(int timeIntervalStart, int timeIntervalEnd) {
		this.mStartTimeInSeconds = timeIntervalStart;
		this.mEndTimeInSeconds = timeIntervalEnd;

		int lineCount = generateLineCount();

		// A new adapter is given its count before setAdapter, because setLineCount does not notify
		// the list.
		mAdapter = new VerticalGridLinesAdapter(this.getContext(), this.mSettings);
		mAdapter.setLineCount(lineCount);
		this.setAdapter(mAdapter);
	}

	/**
	 * Counts the time units between the start and end time, one line per unit.
	 */
	protected int generateLineCount() {
		int count = 0;
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(mTimeZone));
		// Long arithmetic, as in TimeAxisView, avoids int overflow on epoch milliseconds.
		calendar.setTimeInMillis(mStartTimeInSeconds * 1000L);

		// This uses the same stepping as TimeAxisView.generateTimeHeaders, so the same arguments
		// give as many lines as headers. The unit must be positive or the loop never ends.
		while (calendar.getTimeInMillis() < mEndTimeInSeconds * 1000L) {
			count++;
			calendar.add(Calendar.SECOND, mUnitOfTimeInSeconds);
		}

		return count;

	}

	/**
	 * Gets the start time for these grid lines as a UTC int of seconds.
	 */
	public int getStartTime() {
		return mStartTimeInSeconds;
	}

	/**
	 * Gets the end time for these grid lines as a UTC int of seconds.
	 */
	public int getEndTime() {
		return mEndTimeInSeconds;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The list still processes the touch, but returning false marks it as not consumed. On a
		// down event, that stops the rest of the gesture from reaching this view.
		super.onTouchEvent(ev);
		return false;
	}
}
