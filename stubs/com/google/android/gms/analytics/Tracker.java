/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (Play services SDK, not
 * published to Maven Central): accepts hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	/** Made by SeedTracker (the stand-in has no GoogleAnalytics factory). */
	public Tracker() {
	}

	/** Takes a hit built by HitBuilders; nothing is recorded or sent. */
	public void send(Map<String, String> hit) {
	}
}
