package com.obvavia.cventconnect.listeners;

import android.content.Context;
import android.view.View;

import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;
import com.obvavia.cventconnect.holders.FavoriteHolder;
import com.obvavia.cventconnect.util.JellyBeanSeedCalendarWrapper;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * Answers the reminder and calendar dialogs shown when an event is favorited: sets the alarm or adds the calendar
 * entry, and stops asking when the user declines with "don't ask again"
 */
public class RemindMeDialogListener implements OnDialogSelectedListener {

	private Context mContext;
	private SeedPreferences mSettings;
	private FavoriteHolder mHolder;

	public RemindMeDialogListener(Context context, SeedPreferences settings, FavoriteHolder holder) {
		mContext = context;
		mSettings = settings;
		mHolder = holder;
	}

	/** The reminder dialog's answer: the id and start time of the event to remind of */
	@Override
	public void onDialogPositiveSelected(long reminderId, long startTime, boolean dontAsk) {
		SeedUtils.setAlarm(mHolder.id, mHolder.timeAssociationsId, startTime, mSettings.getInt("CustomReminderTime", 15));
	}

	/** The calendar dialog's answer: the event to add */
	@Override
	public void onDialogPositiveSelected(long id, long startTime, long endTime, String title, String description,
			String location, boolean dontAsk) {
		new JellyBeanSeedCalendarWrapper(mContext).addEvent(startTime, endTime, title, description, location);
	}

	@Override
	public void onDialogNegativeSelected(boolean dontAsk) {
		if (dontAsk) {
			mSettings.edit().putBoolean("alerts_reminders", false).putBoolean("alerts_calendar", false).commit();
		}
	}

	@Override
	public void onDialogPositiveSelected() {
	}

	@Override
	public void onDialogNegativeSelected() {
	}

	@Override
	public void onDialogItemSelected(int index) {
	}

	@Override
	public void onDialogPositiveSelected(int index) {
	}

	@Override
	public void onDialogPositiveSelected(View v) {
	}

	@Override
	public void onDialogNegativeSelected(View v) {
	}

	@Override
	public void onDialogNegativeSelected(View view, boolean checked) {
	}

	@Override
	public void onDialogPositiveSelected(View view, boolean checked) {
	}

	@Override
	public void onDialogPositiveSelected(boolean checked) {
	}
}
