/*
 * Dialog result listener with many positive and negative overloads. Because none has a body, every
 * implementer must define each one.
 */
package com.obvavia.cventconnect.activities.interfaces;

import android.view.View;

public interface OnDialogSelectedListener {
	public void onDialogPositiveSelected();
	
	public void onDialogNegativeSelected();
	
	public void onDialogItemSelected(int index);
	
	public void onDialogPositiveSelected(int index);
	
	public void onDialogPositiveSelected(View v);
	
	public void onDialogNegativeSelected(View v);
	
	public void onDialogNegativeSelected(View view, boolean checked);
	
	/**
	 * Carries calendar entry fields: start, blocks, a query option, title, location, description
	 * and an all-day flag.
	 */
	public void onDialogPositiveSelected(long start, long blocks, long queryOption, String title, String location, String description, boolean allDayEvent);
	
	/**
	 * Carries a reminder id, a calendar id and whether the entry is new.
	 */
	public void onDialogPositiveSelected(long reminderId, long currentCalendar, boolean isNew);
	
	public void onDialogNegativeSelected(boolean checked);
	
	public void onDialogPositiveSelected(View view, boolean checked);
	
	public void onDialogPositiveSelected(boolean checked);
}
