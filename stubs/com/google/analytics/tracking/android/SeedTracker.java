/*
 * Stand-in for com.google.analytics.tracking.android.SeedTracker, the app makers' Google Analytics
 * helper (not published): hands out one Tracker, accepts the calls, sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

public class SeedTracker {

	private static final SeedTracker sInstance = new SeedTracker();

	private final Tracker mTracker = new Tracker();

	private SeedTracker() {
	}

	public static SeedTracker getInstance() {
		return sInstance;
	}

	/** Never null: callers send on it straight away. */
	public static Tracker getTracker() {
		return sInstance.mTracker;
	}

	/** Starts tracking for the activity with the given Analytics key and instance; nothing to do here. */
	public void activityStart(Activity activity, String trackingId, long instanceId) {
	}

	/** Sends queued hits; none are queued here. */
	public void dispatch() {
	}
}
