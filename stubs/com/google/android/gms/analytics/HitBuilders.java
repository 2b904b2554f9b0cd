/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (Play services SDK,
 * not published to Maven Central): only the event builder, whose build() returns the fields set.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {

		private final Map<String, String> mFields = new HashMap<String, String>();

		public EventBuilder() {
			mFields.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			mFields.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mFields.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mFields.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mFields.put("&ev", Long.toString(value));
			return this;
		}

		/** The hit: hit type and the fields set so far. */
		public Map<String, String> build() {
			return new HashMap<String, String>(mFields);
		}
	}
}
