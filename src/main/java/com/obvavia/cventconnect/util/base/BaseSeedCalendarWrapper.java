package com.obvavia.cventconnect.util.base;

import android.content.Context;

/**
 * Base for calendar writers. It holds the Context given at construction for subclasses.
 */
public abstract class BaseSeedCalendarWrapper {
	protected Context mContext;

	protected BaseSeedCalendarWrapper(Context context) {
		mContext = context;
	}

	/**
	 * Add an event to the calendar
	 * @param beginTime
	 * @param endTime
	 * @param title
	 * @param location
	 * @param description
	 */
    abstract public void addEvent(long beginTime, long endTime, String title, String location, String description);
}
