/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.push.PushManager (not published): keeps the
 * push settings and tags it is given in memory; nothing is sent.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

	private boolean mUserNotificationsEnabled;
	private boolean mPushEnabled;
	private boolean mSoundEnabled;
	private boolean mVibrateEnabled;
	private Set<String> mTags = new HashSet<String>();

	/** Made by UAirship. */
	public PushManager() {
	}

	public void setUserNotificationsEnabled(boolean enabled) {
		mUserNotificationsEnabled = enabled;
	}

	public void setPushEnabled(boolean enabled) {
		mPushEnabled = enabled;
	}

	public void setSoundEnabled(boolean enabled) {
		mSoundEnabled = enabled;
	}

	public void setVibrateEnabled(boolean enabled) {
		mVibrateEnabled = enabled;
	}

	/** Replaces the device's tags with a copy of the given ones. */
	public void setTags(Set<String> tags) {
		mTags = new HashSet<String>(tags);
	}
}
