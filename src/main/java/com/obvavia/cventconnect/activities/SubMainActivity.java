package com.obvavia.cventconnect.activities;

import android.os.Bundle;

/**
 * The main menu of a child event (dispatch action 12): MainActivity over the child's skin and settings, which the
 * child's download made the selected skin; its Home item (action 11) goes back to the parent event.
 */
public class SubMainActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsChildApp(true);
		super.onCreate(savedInstanceState);
	}
}
