package com.obvavia.cventconnect.listeners;

import android.app.Activity;
import android.view.View;

import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * Answers the reminder prompt of an event favourited from the Slacker radio plug-in (SlackerRadioDialogActivity):
 * sets the event's reminder, or stops asking when the user declines with "don't ask again", then closes the
 * prompt's activity
 */
public class SlackerRadioReminderDialogListener implements OnDialogSelectedListener {

	private Activity mActivity;
	private SeedPreferences mSettings;

	public SlackerRadioReminderDialogListener(Activity activity, SeedPreferences settings) {
		mActivity = activity;
		mSettings = settings;
	}

	/** The reminder prompt's answer: the event and the start time to remind of */
	@Override
	public void onDialogPositiveSelected(long eventId, long startTime, boolean dontAsk) {
		long timeAssociationId = mActivity.getIntent().getLongExtra("TimeAssociationID", 0);
		SeedUtils.setAlarm(eventId, timeAssociationId, startTime, mSettings.getInt("CustomReminderTime", 15));
		mActivity.finish();
	}

	@Override
	public void onDialogNegativeSelected(boolean dontAsk) {
		if (dontAsk) {
			mSettings.edit().putBoolean("alerts_reminders", false).commit();
		}
		mActivity.finish();
	}

	@Override
	public void onDialogPositiveSelected(long start, long blocks, long queryOption, String title, String location,
			String description, boolean allDayEvent) {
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
