/*
 * Requests location updates from the best enabled provider with no minimum time or distance. On
 * the first fix it stops the updates and passes the stored context and property bag, with the
 * longitude and latitude, to the listener. If no provider is enabled it only logs, and the
 * listener is never called.
 */
package com.obvavia.cventconnect.listeners;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.obvavia.cventconnect.dispatch.PropertyBag;

/**
 * Waits for the device's next location fix and hands it, with the action's properties, to the listener
 */
public class GPSListener implements LocationListener {

	public interface OnLocationFoundListener {
		boolean onLocationFound(Context context, PropertyBag propertybag, double longitude, double latitude);
	}

	private Context mContext;
	private PropertyBag mPropertyBag;
	private OnLocationFoundListener mListener;
	private LocationManager mLocationManager;

	public GPSListener(Context context, PropertyBag propertybag, OnLocationFoundListener listener) {
		mContext = context;
		mPropertyBag = propertybag;
		mListener = listener;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The true flag limits the choice to enabled providers; an empty Criteria makes no other
		// demand.
		String provider = mLocationManager.getBestProvider(new Criteria(), true);
		if (provider == null) {
			Log.e("GPSListener", "No location provider is enabled");
			return;
		}
		mLocationManager.requestLocationUpdates(provider, 0, 0, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are removed before calling the listener, so later fixes stop arriving.
		mLocationManager.removeUpdates(this);
		mListener.onLocationFound(mContext, mPropertyBag, location.getLongitude(), location.getLatitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
