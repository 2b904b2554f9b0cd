package com.obvavia.cventconnect.util.base;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Wraps the system LocationManager, and subclasses supply the passive requests.
 */
public abstract class BaseLocationUpdateRequester {

	protected LocationManager mLocationManager; 

	protected BaseLocationUpdateRequester(Context context) {
		mLocationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Request for updates from system for 'passive' location updates ... i.e. take updates when other apps take them
	 * @param minTime
	 * @param minDistance
	 * @param pendingIntent
	 */
	public abstract void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent);

	/**
	 * Request updates from system with criteria filters
	 * @param minTime
	 * @param minDistance
	 * @param criteria
	 * @param pendingIntent
	 */
	public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, 
			PendingIntent pendingIntent) {
		// Only enabled providers are considered. When none matches, no request is made and the
		// caller gets no signal.
		String bestProvider = mLocationManager.getBestProvider(criteria, true);
		if (bestProvider != null) {
			mLocationManager.requestLocationUpdates(bestProvider, minTime, minDistance, pendingIntent);			
		}
	}

	/**
	 * Have the provider opt out of location updates, i.e. 'this app should no longer watch location'
	 * @param pendingIntent
	 */
	public void removeUpdates(PendingIntent pendingIntent) {
		// Pass the same PendingIntent that was used for the request, so the matching registration
		// is removed.
		mLocationManager.removeUpdates(pendingIntent);
	}

    public LocationManager getLocationManager() {
        return mLocationManager;
    }
}
