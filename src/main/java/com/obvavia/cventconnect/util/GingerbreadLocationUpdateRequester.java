/*
 * Extends the passive-capable requester so that plain update requests choose a provider from the
 * given Criteria instead of a fixed provider name.
 */
package com.obvavia.cventconnect.util;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;

public class GingerbreadLocationUpdateRequester extends FroyoLocationUpdateRequester {

	public GingerbreadLocationUpdateRequester(Context ctx) {
		super(ctx);
	}

	/** {@inheritDoc} */
	@Override
	public void requestLocationUpdates(long minTime, long minDistance, Criteria crit, PendingIntent intent) {
		// The long minDistance widens to the float the platform method takes, and updates arrive
		// through the PendingIntent instead of a listener.
		mLocationManager.requestLocationUpdates(minTime, minDistance, crit, intent);
	}

}
