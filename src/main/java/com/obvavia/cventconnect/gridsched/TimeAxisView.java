package com.obvavia.cventconnect.gridsched;

import android.content.Context;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.gridsched.widget.HListView;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.DateTimeUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Horizontal list of time headers in the selected instance's time zone. There is one header per
 * unit of time, from start (inclusive) to end (exclusive).
 */
public class TimeAxisView extends HListView {

	/** The time axis adapter */
	protected TimeAxisAdapter mTimeAxisAdapter;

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

	public TimeAxisView(Context context, SeedPreferences settings, int unitOfTimeInSeconds) {
		super(context);

		this.mSettings = settings;
		this.mUnitOfTimeInSeconds = unitOfTimeInSeconds;
		this.mTimeZone = Instance.getSelectedInstanceTimeZone(settings);

		mTimeAxisAdapter = new TimeAxisAdapter(context, settings);
		this.setAdapter(mTimeAxisAdapter);
		this.setBackgroundColor(ColorUtils.parseColorSetting(this.mSettings.getString("GridScheduleAxisColor",
				context.getString(R.string.gs_timeaxis_bg_color))));
	}

	/**
	 * Recreates all time headers.
	 * 
	 * @param timeIntervalStart
	 * @param timeIntervalEnd
	 *            time headers are exclusive of this time
	 */
	public void setupTimeAxis(int timeIntervalStart, int timeIntervalEnd) {
		this.mStartTimeInSeconds = timeIntervalStart;
		this.mEndTimeInSeconds = timeIntervalEnd;

		// The headers are set before setAdapter, so the list is laid out with the full count at
		// once.
		mTimeAxisAdapter = new TimeAxisAdapter(this.getContext(), this.mSettings);
		List<String> timeHeaders = generateTimeHeaders();

		mTimeAxisAdapter.setTimeHeaders(timeHeaders);
		this.setAdapter(mTimeAxisAdapter);

	}

	/**
	 * Gets the displayable time headers for each cell in the time axis.
	 */
	protected List<String> generateTimeHeaders() {
		List<String> timeHeaders = new ArrayList<String>();
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(mTimeZone));
		// Seconds are multiplied by 1000L in long arithmetic, because int would overflow. For
		// example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
		calendar.setTimeInMillis(mStartTimeInSeconds * 1000L);

		// The end time is exclusive. For example, start 0, end 3600 and unit 900 give headers at
		// 0, 900, 1800 and 2700, which is four cells. If start is not before end, the list is
		// empty. The unit must be positive or this loop never ends.
		while (calendar.getTimeInMillis() < mEndTimeInSeconds * 1000L) {
			timeHeaders.add(DateTimeUtils.getGridScheduleTimeHeader(calendar.getTimeInMillis(), mTimeZone));
			calendar.add(Calendar.SECOND, mUnitOfTimeInSeconds);
		}

		return timeHeaders;

	}

	/**
	 * Gets the start time for this TimeAxis as a UTC int of seconds.
	 */
	public int getStartTime() {
		return mStartTimeInSeconds;
	}

	/**
	 * Gets the end time for this TimeAxis as a UTC int of seconds.
	 */
	public int getEndTime() {
		return mEndTimeInSeconds;
	}

	public void reset() {
		// Clears the headers but keeps the stored start and end times.
		mTimeAxisAdapter.setTimeHeaders(new ArrayList<String>());
	}
}
