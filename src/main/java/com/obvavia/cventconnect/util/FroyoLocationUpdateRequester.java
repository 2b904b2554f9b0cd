/*
 * Adds passive location updates on top of the inherited requester, using the inherited
 * mLocationManager to send fixes to the given PendingIntent.
 */
package com.obvavia.cventconnect.util;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

public class FroyoLocationUpdateRequester extends LegacyLocationUpdateRequester {

	public FroyoLocationUpdateRequester(Context ctx) {
		super(ctx);
	}

	/** {@inheritDoc} */
	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent intent) {
		// The passive provider only passes on fixes that other requests produce, so this starts no
		// GPS or network lookup of its own.
		mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, intent);
	}

}
