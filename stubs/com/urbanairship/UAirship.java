/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.UAirship (not published): takeOff keeps the
 * options and makes the one shared instance; no network, no registration.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

	private static UAirship sShared;

	private final AirshipConfigOptions mOptions;
	private final PushManager mPushManager = new PushManager();

	private UAirship(AirshipConfigOptions options) {
		mOptions = options;
	}

	/** Makes the shared instance; if it is already flying, the existing one is kept. */
	public static void takeOff(Application application, AirshipConfigOptions options) {
		if (sShared == null)
			sShared = new UAirship(options);
	}

	public static boolean isFlying() {
		return sShared != null;
	}

	/** The shared instance, or null before takeOff. */
	public static UAirship shared() {
		return sShared;
	}

	public PushManager getPushManager() {
		return mPushManager;
	}
}
