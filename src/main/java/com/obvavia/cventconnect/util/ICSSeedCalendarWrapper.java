/*
 * Adds an event by opening the system calendar's insert screen filled in with the times, title,
 * description and location, so the user saves it there and the app never writes to the calendar
 * provider itself.
 */
package com.obvavia.cventconnect.util;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

public class ICSSeedCalendarWrapper extends LegacySeedCalendarWrapper {

	public ICSSeedCalendarWrapper(Context context) {
		super(context);
	}

	/** {@inheritDoc} */
	@Override
	public void addEvent(long start, long end, String title, String description, String location) {

		 // Start and end are epoch milliseconds, and ALL_DAY false keeps them as exact times.
		 Intent intent =  new Intent(Intent.ACTION_INSERT)
			    .setData(Events.CONTENT_URI)
			    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
			    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
			    .putExtra(Events.ALL_DAY, false)
			    .putExtra(Events.TITLE, title)
			    .putExtra(Events.DESCRIPTION, description)
			    .putExtra(Events.EVENT_LOCATION, location);
		mContext.startActivity(intent);

	}

}
