/*
 * Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent (not published):
 * accepts the calls, records and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}
}
