/*
 * Keeps a settings object that callers hand in, and swaps Sherlock's support action bar for a
 * wrapper that can recolour the title. The wrapper is built on the first request, but only once
 * the superclass reports an action bar. Until then getSupportActionBar returns null.
 */
package com.obvavia.cventconnect.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.app.ActionBarWrapper;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * The Sherlock activity under the app's screens: holds the settings of the selected skin
 */
public abstract class TrackedFragmentActivity extends SherlockFragmentActivity {

	private SeedPreferences mSettings;
	private SeedActionBar mActionBar;

	public SeedPreferences getSettings() {
		return mSettings;
	}

	public void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	@Override
	public SeedActionBar getSupportActionBar() {
		// The wrapper is built once and then cached. While the superclass has no bar, nothing is
		// cached, so a later call can still create it.
		if (mActionBar == null && super.getSupportActionBar() != null) {
			mActionBar = new SeedActionBar(this);
		}
		return mActionBar;
	}

	/**
	 * Sherlock's action bar, with the title colour of the skin
	 */
	public static class SeedActionBar extends ActionBarWrapper {

		private final Activity mActivity;

		public SeedActionBar(Activity activity) {
			super(activity);
			mActivity = activity;
		}

		public void setTitleTextColor(int color) {
			// The title is the platform's own action_bar_title id, looked up by name.
			// getIdentifier returns 0 when no such id exists, and then the colour is left
			// unchanged.
			int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			View title = titleId == 0 ? null : mActivity.findViewById(titleId);
			if (title instanceof TextView) {
				((TextView) title).setTextColor(color);
			}
		}
	}
}
