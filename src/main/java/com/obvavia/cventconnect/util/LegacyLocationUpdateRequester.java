package com.obvavia.cventconnect.util;

import android.app.PendingIntent;
import android.content.Context;

import com.obvavia.cventconnect.util.base.BaseLocationUpdateRequester;

/**
 * Requests location updates as it was before the passive provider existed: passive updates are not offered
 */
public class LegacyLocationUpdateRequester extends BaseLocationUpdateRequester {

	public LegacyLocationUpdateRequester(Context context) {
		super(context);
	}

	/** {@inheritDoc} */
	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent) {
		// no passive provider before Froyo
	}
}
