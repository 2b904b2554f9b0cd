package com.obvavia.cventconnect.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * This Activity exists only to host a push message dialog. dismissActivity is true, so tapping OK
 * finishes this Activity too.
 */
public class PushAlertDialog extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create an instance of the dialog fragment and show it
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(
				getIntent().getStringExtra("com.seedlabs.uamessage"), "OK",
				true);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void finish() {
		// overridePendingTransition takes effect only when called right after finish(), so it has
		// to follow super.finish().
		super.finish();
		// Close without a transition animation
		overridePendingTransition(0, 0);
	}

}
