package com.obvavia.cventconnect.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obvavia.cventconnect.R;

/**
 * The preferences that holding the settings' pull-down drawer open reveals: test_mode, which makes the app fetch the
 * test versions of its content updates, ads and ticker (the app's default shared preferences)
 */
public class SecretPreferencesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.secret_preferences);
	}
}
