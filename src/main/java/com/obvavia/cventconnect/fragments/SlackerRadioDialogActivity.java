/*
 * On each start, reads the EventID and StartDate extras and, when the "alerts_reminders" setting
 * is on (the default), shows a ScheduleAlarmDialogFragment with the reminder texts from resources.
 * The event data and a SlackerRadioReminderDialogListener are passed to the dialog, which handles
 * the user's choice. The activity shows neither an action bar nor the schedule button.
 */
package com.obvavia.cventconnect.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.obvavia.cventconnect.listeners.SlackerRadioReminderDialogListener;
import com.obvavia.cventconnect.util.SeedPreferences;

public class SlackerRadioDialogActivity extends BaseFragmentActivity{
	@Override
	protected boolean showMySchedButtonInActionBar() { return false; }
	@Override
	protected boolean containsActionBar() { return false; }
	
	@Override
	public void onStart(){
		super.onStart();
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong yields 0 for a missing key.
		long id = extras.getLong("EventID");
		long startDate = extras.getLong("StartDate");
		SeedPreferences settings = SeedPreferences
				.getSettings(getApplicationContext());
		if (settings.getBoolean("alerts_reminders", true)){
			Resources res = getResources();
			ScheduleAlarmDialogFragment newFragment = ScheduleAlarmDialogFragment.newInstance(
					res.getString(R.string.remind_me_dialog_title),
					res.getString(R.string.remind_me_dialog_message),
					res.getString(R.string.remind_me_dialog_positive),
					res.getString(R.string.remind_me_dialog_negative));
			newFragment.setOnDialogSelectedListener(new SlackerRadioReminderDialogListener(this, settings));
			newFragment.setAlertData(id, startDate);
			newFragment.show(getSupportFragmentManager(), "dialog");
		}
	}
}
