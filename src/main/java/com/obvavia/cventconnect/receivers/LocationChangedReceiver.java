package com.obvavia.cventconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * BroadCastReceiver for following location updates
 * 
 */
public class LocationChangedReceiver extends BroadcastReceiver {

	/**
	 * Actions and extra key this receiver uses when rebroadcasting location events.
	 */
	public static final String INTENT_LOCATION_RECEIVED = "com.seedlabs.intent.LOCATION_RECEIVED";
	public static final String INTENT_PROVIDER_DISABLED = "com.seedlabs.intent.PROVIDER_DISABLED";
	public static final String INTENT_EXTRA_LOCATION = "com.seedlabs.intent.extras.LOCATION";

	protected static String TAG = "LocationChangedReceiver";

	public LocationChangedReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// These are the extra keys LocationManager uses for provider-status and location-update
		// intents.
		final String PROVIDER_ENABLED = "providerEnabled";
		final String LOCATION = "location";
		Intent updateIntent;

		/*
		 * If a location provider becomes disabled, generate an intent to be
		 * broadcast by this receiver.
		 */

		if (intent.hasExtra(PROVIDER_ENABLED) && !intent.getBooleanExtra(PROVIDER_ENABLED, true)) {

			// Both checks run independently, so one intent can produce both broadcasts.
			updateIntent = new Intent(INTENT_PROVIDER_DISABLED);

			context.sendBroadcast(updateIntent);

		}

		/*
		 * If the intent contains new location data, generate an intent
		 * containing the location information to be broadcast by this
		 * receiver.
		 */

		if (intent.hasExtra(LOCATION)) {

			// The location is forwarded as a Parcelable under this class's own extra key.
			Location location = (Location) intent.getExtras().get(LOCATION);

			updateIntent = new Intent(INTENT_LOCATION_RECEIVED);

			updateIntent.putExtra(INTENT_EXTRA_LOCATION, location);

			context.sendBroadcast(updateIntent);

		}

	}

}
