/*
 * Chooses one advertisement row from a content provider and turns it into an ad object, while
 * rationing requests with a counter kept in preferences. The static requestAd overloads all lead
 * to one synchronized method. It calls checkAdFrequency and, only when that returns true, hands
 * the per-instance handler from getInstance to a LoadAdTask along with the listener and requested
 * types. getAd builds the query from the stored URI, projection, base selection, a type filter and
 * a time window. It then picks a row by weight, builds the ad, optionally caches its image and
 * logs an impression. The scheduleAd*Close helpers post a delayed close whose length is read from
 * preferences.
 */
package com.obvavia.cventconnect.advertisements;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.asynctasks.LoadAdTask;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.SeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Random;

public class AdHandler {

	/**
	 * Used when preferences hold no "AdFrequency" value, so with no setting one request in four
	 * shows an ad.
	 */
	private static final int DEFAULT_AD_FREQUENCY = 4;
	/**
	 * Seconds an ad stays up when its duration setting is absent; the close helpers multiply it by
	 * 1000 for postDelayed.
	 */
	private static final int DEFAULT_AD_DURATION = 10;
	/**
	 * Preference key for the running request counter, read by getAdCount and written by
	 * setAdCount.
	 */
	private static final String AD_COUNT_SETTING = "AdCount";

	/**
	 * Query parts are filled from resource defaults in the constructor and passed to
	 * ContentResolver.query by getAd; the selection is widened per request by
	 * getSelectionForRequest.
	 */
	private Uri mUri;
	private String[] mProjection;
	private String mSelection;
	private String[] mSelectionArgs;
	private String mSortOrder;

	private int mInstanceId;
	protected void setInstanceId(int instanceId) {
		mInstanceId = instanceId;
	}
	public int getInstanceId() {
		return mInstanceId;
	}

	/**
	 * Single shared handler, replaced whenever another instance id is asked for, so switching
	 * instances drops any URI, projection, selection or sort set through the setters.
	 */
	private static AdHandler mThis;
	public static final AdHandler getInstance(Context context, int instanceId) {
		if (mThis == null || mThis.getInstanceId() != instanceId)
			mThis = new AdHandler(context, instanceId);
		return mThis;
	}

	/**
	 * The instance id must be set first because getDefaultUri formats it into the URI.
	 */
	protected AdHandler(Context context, int instanceId) {
		setInstanceId(instanceId);
		setUri(getDefaultUri(context));
		setProjection(getDefaultProjection(context));
		setSelection(getDefaultSelection(context), getDefaultSelectionArgs(context));
		setSortOrder(getDefaultSortOrder(context));
	}

	public Uri getDefaultUri(Context context) {
		// The ads_uri resource is a format string filled with the package name and then the
		// instance id.
		return Uri.parse(String.format(context.getResources().getString(R.string.ads_uri), context.getPackageName(), this.getInstanceId()));
	}

	public Uri getUri() {
		return mUri;
	}

	public void setUri(Uri adsUri) {
		mUri = adsUri;
	}

	public String[] getDefaultProjection(Context context) {
		return context.getResources().getStringArray(R.array.ads_projection);
	}

	public String[] getProjection() {
		return mProjection;
	}

	public void setProjection(String[] adProjection) {
		mProjection = adProjection;
	}

	/**
	 * With ANY's value of 0 this gives "Type != 0", keeping only rows that name a concrete
	 * placement.
	 */
	public String getDefaultSelection(Context context) {
		return Advertisement.DB_COL_AD_TYPE + " != " + AdType.ANY.getValue();
	}

	public String getSelection() {
		return mSelection;
	}

	public String[] getDefaultSelectionArgs(Context context) {
		return null;
	}

	public String[] getSelectionArgs() {
		return mSelectionArgs;
	}

	public void setSelection(String adSelection, String[] selectionArgs) {
		mSelection = adSelection;
		mSelectionArgs = selectionArgs;
	}

	public String getDefaultSortOrder(Context context) {
		return null;
	}

	public String getSortOrder() {
		return mSortOrder;
	}

	public void setSortOrder(String adSortOrder) {
		mSortOrder = adSortOrder;
	}

	public static void requestAd(final Context context, final SeedPreferences settings, final AdLoadListener listener) {
		requestAd(context, settings, listener, AdType.ANY);
	}

	public static void requestAd(final Context context, final SeedPreferences settings, final AdLoadListener listener, final AdType type) {
		requestAd(context, settings, listener, new AdType[] {type});
	}

	/**
	 * Synchronized so the counter read and write in checkAdFrequency and the singleton swap in
	 * getInstance do not interleave across threads. Nothing is returned here; the loading runs in
	 * the task.
	 */
	public synchronized static void requestAd(final Context context, final SeedPreferences settings, final AdLoadListener listener, final AdType[] types) {
		if (checkAdFrequency(settings)) {
			// The selected instance id is narrowed to int to match the handler's id.
			int instanceId = (int) Instance.getSelectedInstanceId(settings);
			LoadAdTask task = new LoadAdTask(getInstance(context, instanceId), context, settings, listener, types);
			task.execute();
		}
	}

	/**
	 * Worked example with frequency 4 and a stored count of 0: calls one to three store 1, 2 and 3
	 * and return false. The fourth computes 4 >= 4, stores 0 and returns true, so every fourth
	 * request shows an ad. A frequency of 1 or less makes every call return true.
	 */
	protected synchronized static boolean checkAdFrequency(SeedPreferences settings) {
		boolean showAd = false;
		// get ad count and frequency
		int adCount = getAdCount(settings);
		int adFrequency = getAdFrequency(settings);
		// increment ad count
		adCount += 1;
		if (adCount >= adFrequency) {
			// show ad for appropriate intervals; reset count to 0
			showAd = true;
			// Each branch commits at once, so the new count is written before the method returns.
			setAdCount(settings.edit(), 0);
		} else {
			// won't show ad; need to still make sure count is incremented
			setAdCount(settings.edit(), adCount);
		}
		return showAd;
	}

	/**
	 * Returns null when the query yields no cursor or no rows, or when the chosen row's type has
	 * no ad class. Any exception from the query, caching or tracking is printed, and the ad built
	 * so far is returned.
	 */
	public Advertisement getAd(Context context, SeedPreferences settings, AdType[] types, boolean saveToCache) {
		Advertisement ad = null;
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(getUri(), getProjection(), getSelectionForRequest(types), getSelectionArgs(), getSortOrder());

			if (null == cursor || (0 == cursor.getCount()))
				return null;

			// Leaves the cursor on a row picked at random in proportion to its Weight value.
			moveCursorToAdPosition(cursor);

			ad = Advertisement.createAdFromCursor(cursor);
			if (null != ad) {
				// Caching downloads the image only when no cached file exists yet.
				if (saveToCache) {
					ad.saveToCache(context, settings);
				}
			}

			// Track the ad impression
			HashMap<String, String> params = new HashMap<String, String>();
			// The impression goes to Flurry keyed by URL and to Google Analytics labelled "name id
			// type".
			params.put("item", ad.getUrl());
			FlurryAgent.logEvent("Ad Impression", params, false);

			Tracker theTracker = SeedTracker.getTracker();
			theTracker.send(new HitBuilders.EventBuilder().setCategory("Ad").setAction("Impression")
			.setLabel(ad.getName() + " " + ad.getID() + " " + ad.getAdType()).setValue(0).build());

			// End Track ad impression

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally also covers the early null return and any exception.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return ad;
	}

	/**
	 * Moves a cursor's position to the next ad based on the values in the column "Weight"
	 * 
	 * @param cursor the cursor to move
	 */
	protected final static void moveCursorToAdPosition(final Cursor cursor) {

		if (null == cursor)
			throw new NullPointerException("The cursor was null");

		// A single row needs no weight sum or random draw.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
		} else {
			int totalWeight = findCursorColumnSum(cursor, Advertisement.DB_COL_AD_WEIGHT);
			Random numberGenerator = new Random();
			// Example: weights 3, 1 and 6 give a total of 10, so adNumber falls in 0..9.
			int adNumber = Math.abs(numberGenerator.nextInt() % totalWeight);

			int weightCounter = 0;
			if (cursor.moveToFirst()) {
				do {
					// With the weights above the running totals are 3, 4 and 10. For adNumber 3
					// the first row fails 3 > 3, and the second stops at 4 > 3, so each row is
					// chosen with chance weight/total.
					weightCounter = weightCounter + cursor.getInt(cursor.getColumnIndex(Advertisement.DB_COL_AD_WEIGHT));
					if (weightCounter > adNumber) {
						break;
					}
				} while (cursor.moveToNext());
			}
		}
	}

	/**
	 * Calculates the sum of a column by totaling all values of the specified column
	 * 
	 * @param cursor the cursor with the results of the query
	 * @param columnName the name of the column to add the values of
	 * 
	 * @return the sum of the column
	 */
	public final static int findCursorColumnSum(final Cursor cursor, final String columnName) {

		if (null == cursor)
			throw new NullPointerException("The cursor was null");

		// The start position is restored afterwards so the caller's cursor position is unchanged;
		// an empty cursor returns 0 and is not moved.
		int startingPosition = cursor.getPosition();
		int totalSum = 0;
		if (cursor.moveToFirst()) {
			do {
				// getColumnIndexOrThrow raises IllegalArgumentException when the column is absent,
				// rather than reading index -1.
				totalSum += cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
			} while (cursor.moveToNext());
			cursor.moveToPosition(startingPosition);
		}

		return totalSum;
	}

	protected static int getAdCount(SeedPreferences settings) {
		return settings.getInt(AD_COUNT_SETTING, 0);
	}

	protected static boolean setAdCount(SharedPreferences.Editor settings, int adCount) {
		return settings.putInt(AD_COUNT_SETTING, adCount).commit();
	}

	protected static int getAdFrequency(SeedPreferences settings) {
		// This key is only read in this class; nothing here writes it.
		return settings.getInt("AdFrequency", DEFAULT_AD_FREQUENCY);
	}

	protected String getTypeSelection(AdType type) {
		// ANY yields an empty string, meaning no type restriction; for example, BANNER_BOTTOM
		// gives "(Type = 1)".
		return type == AdType.ANY ? "" : "(" + Advertisement.DB_COL_AD_TYPE + " = " + type.getValue() + ")";
	}

	/**
	 * Example: base "Type != 0" with types {BANNER_BOTTOM, INTERSTITIAL} gives "(Type != 0) AND
	 * ((Type = 1) OR (Type = 2)) AND " followed by the time clause. Empty parts are skipped, so no
	 * leading AND appears.
	 */
	protected String getSelectionForRequest(final AdType[] types) {
		StringBuilder selection = new StringBuilder("");
		if (!TextUtils.isEmpty(getSelection())) {
			selection.append("(");
			selection.append(getSelection());
			selection.append(")");
		}

		String typeSelection = getTypeSelection(types);
		if (!TextUtils.isEmpty(typeSelection)) {
			if (!TextUtils.isEmpty(selection)) {
				selection.append(" AND ");
			}
			selection.append(typeSelection);
		}

		// The variable is reused to hold the time clause.
		typeSelection = getTimeSelection();
		if (!TextUtils.isEmpty(typeSelection)) {
			if (!TextUtils.isEmpty(selection)) {
				selection.append(" AND ");
			}
			selection.append(typeSelection);
		}

		return selection.toString();
	}

	protected String getTimeSelection() {
		// Dates are compared in epoch seconds. A start or end of 0 means unbounded, and the end is
		// exclusive, so an ad ending at the current second is already left out.
		long currentTime = System.currentTimeMillis() / 1000L;
		return "(((" + Advertisement.DB_COL_AD_STARTDATE + " <= " + currentTime + ") OR (" + Advertisement.DB_COL_AD_STARTDATE + " = 0)) " +
				"AND ((" + Advertisement.DB_COL_AD_ENDDATE + " > " + currentTime + ") OR (" + Advertisement.DB_COL_AD_ENDDATE + " = 0)))";
	}

	protected String getTypeSelection(final AdType[] types) {
		String returnValue = "";
		// A null or empty array gives "", so no type filter is applied.
		if (null != types && types.length != 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < types.length; i++) {
				AdType type = types[i];
				// A single ANY anywhere in the array drops the whole type filter, even if other
				// types are listed.
				if (type == AdType.ANY) {
					return "";
				} else {
					if (builder.length() <= 0) {
						builder.append("(");
					} else {
						builder.append(" OR ");
					}
					builder.append(getTypeSelection(type));
				}
			}
			builder.append(")");
			returnValue = builder.toString();
		}
		return returnValue;
	}

	public static void scheduleAdClose(final Advertisement ad, SeedPreferences settings) {
		scheduleAdClose(ad, settings, null);
	}

	/**
	 * Does nothing for a null ad; otherwise removes the ad with animation after the duration. new
	 * Handler() binds to the calling thread's Looper, so the call must come from a thread that has
	 * one.
	 */
	public static void scheduleAdClose(final Advertisement ad, SeedPreferences settings, final Animation.AnimationListener listener) {
		if (null != ad) {
			final Handler handler = new Handler();
			final int duration = settings.getInt(ad.getDurationSetting(), DEFAULT_AD_DURATION);
			final Runnable r = new Runnable() {
				public void run() {
					ad.removeFromLayout(true, listener);
				}
			};
			handler.postDelayed(r, duration * 1000);
		}
	}

	public static void scheduleAdDialogClose(final Advertisement ad, final DialogFragment dialog, SeedPreferences settings) {
		final Handler handler = new Handler();
		// The duration key comes from the ad subclass, so each ad type can be timed on its own.
		final int duration = settings.getInt(ad.getDurationSetting(), DEFAULT_AD_DURATION);
		final Runnable r = new Runnable() {
			public void run() {
				try {
					// Any exception from dismiss is ignored.
					dialog.dismiss();
				} catch (Exception ignore) {}
			}
		};
		handler.postDelayed(r, duration * 1000);
	}

	/**
	 * Callback handed to LoadAdTask by requestAd.
	 */
	public interface AdLoadListener {

		void onAdLoaded(Context context, Advertisement ad);

	}

}
