/*
 * Keeps its parent's calendar-insert behavior unchanged, passing every argument straight through
 * to the intent-based addEvent.
 */
package com.obvavia.cventconnect.util;

import android.content.Context;

public class JellyBeanSeedCalendarWrapper extends ICSSeedCalendarWrapper {

	public JellyBeanSeedCalendarWrapper(Context context) {
		super(context);
	}

	@Override
	public void addEvent(long start, long end, String title, String description, String location) {
		super.addEvent(start, end, title, description, location);
	}
}
