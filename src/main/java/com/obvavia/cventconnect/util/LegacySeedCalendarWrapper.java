package com.obvavia.cventconnect.util;

import android.content.Context;
import android.content.Intent;

import com.obvavia.cventconnect.util.base.BaseSeedCalendarWrapper;

/**
 * Adds calendar events through the calendar app's edit screen, as it was before the Calendar provider was public
 */
public class LegacySeedCalendarWrapper extends BaseSeedCalendarWrapper {

	public LegacySeedCalendarWrapper(Context context) {
		super(context);
	}

	@Override
	public void addEvent(long beginTime, long endTime, String title, String location, String description) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("title", title);
		intent.putExtra("eventLocation", location);
		intent.putExtra("description", description);
		mContext.startActivity(intent);
	}
}
