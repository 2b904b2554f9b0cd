package com.obvavia.cventconnect.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.xml.UserDataXMLHandler;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Downloads aggregate totals from "Feeds/userdata.xml" under the base URL in params[0] and
 * replaces the matching totals rows. A flag kept in preferences stops overlapping runs, and
 * optional throttling skips runs that come too soon after the last success.
 */
public class UpdateUserDataTotalsAsyncTask extends AsyncTask<String, Void, Boolean> {
	private boolean mThrottleUpdates = false;
	private long mTimeBetweenEachUpdate = 0; // in milliseconds
	private SharedPreferences mSettings;
	public static final String SETTINGS_KEY_IN_PROGRESS = "UpdateUserDataAsyncTaskInProgress";
	public static final String SETTINGS_KEY_LAST_SUCCESSFUL_RUN = "UpdateUserDataAsyncTaskLastSuccessfulRun";

	// This way of enabling throttling allows the default days/hours/etc to be defined directly in this file. 
	public static final int DEFAULT_DAYS_BETWEEN_UPDATES = 0;
	public static final int DEFAULT_HOURS_BETWEEN_UPDATES = 0;
	public static final int DEFAULT_MINUTES_BETWEEN_UPDATES = 15;
	public static final int DEFAULT_SECONDS_BETWEEN_UPDATES = 0;

	private static final boolean enableLogging = false;

	/**
	 * This will set the object that will update the user data tables to run at the default progression.  It will not execute until after
	 * the minimum time between executions has elapsed.  Minimum times between runs can be changed by redefining the values in 
	 * UpdateUserDataTotalsAsyncTask.DEFAULT_DAYS_BETWEEN_UPDATES, UpdateUserDataTotalsAsyncTask.DEFAULT_HOURS_BETWEEN_UPDATES, 
	 * UpdateUserDataTotalsAsyncTask.DEFAULT_MINUTES_BETWEEN_UPDATES, and UpdateUserDataTotalsAsyncTask.DEFAULT_SECONDS_BETWEEN_UPDATES
	 */
	public void enableThrottling() {
		// The sum is computed in int before widening, so it must stay below Integer.MAX_VALUE ms,
		// about 24.8 days. The defaults give 15 * 60 * 1000 = 900000 ms.
		enableThrottling((DEFAULT_DAYS_BETWEEN_UPDATES * 86400 * 1000) + (DEFAULT_HOURS_BETWEEN_UPDATES * 3600 * 1000) + (DEFAULT_MINUTES_BETWEEN_UPDATES * 60 * 1000) + (DEFAULT_SECONDS_BETWEEN_UPDATES * 1000));
	}

	/**
	 * This will instruct the system to not run the updates if another update has run in the past x milliseconds.
	 * @param howLongToWaitInBetweenRuns minimum time between runs in milliseconds
	 */
	public void enableThrottling(long howLongToWaitInBetweenRuns) {
		mThrottleUpdates = true;
		// A value of zero or less never blocks a run, because lastRunTime + wait is then never
		// greater than now.
		mTimeBetweenEachUpdate = howLongToWaitInBetweenRuns;
	}

	public void disableThrottling() {
		mThrottleUpdates = false;
	}

	public UpdateUserDataTotalsAsyncTask(Context context) {
		super();
		mSettings = SeedPreferences.getGlobalSettings(context);
	}

	protected Boolean doInBackground(String... params) {

		// The flag lives in preferences, so it blocks every instance, not just this one. It is
		// reset only in the finally block below.
		if (mSettings.getInt(SETTINGS_KEY_IN_PROGRESS, 0) == 1) {
			return false;
		}

		if (mThrottleUpdates) {
			// this check is only run when the throttling is enabled.
			long lastRunTime = mSettings.getLong(SETTINGS_KEY_LAST_SUCCESSFUL_RUN, 0);
			long currentTime = getCurrentTime();
			// a last run later than now was saved before the clock restarted with the device
			if (lastRunTime <= currentTime && (lastRunTime + mTimeBetweenEachUpdate) > currentTime) {
				return false;
			}
		}
		// commit() writes synchronously, so the flag is stored before the network request starts.
		mSettings.edit().putInt(SETTINGS_KEY_IN_PROGRESS, 1).commit();

		Vector<UserDataXMLHandler.UserDataItem> aggregateUserDataItems = new Vector<UserDataXMLHandler.UserDataItem>();
		try {
			// The path is appended directly, so the base URL must end with "/".
			String baseURL = params[0];
			StringBuilder requestURL = new StringBuilder(baseURL);
			requestURL.append("Feeds/userdata.xml");
			HTTPRequestHelper client = new HTTPRequestHelper();
			Bundle bundle = client.performGetResponse(requestURL.toString(), null, null, null);
			// A non-200 status or an earlier cancellation cancels the task, so no rows are written
			// and no run time is saved.
			if (bundle.getInt("STATUSCODE") == 200 && !isCancelled()) {			
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// External entity resolution is turned off. A parser that rejects these
					// features still parses with its own defaults.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				UserDataXMLHandler rssHandler = new UserDataXMLHandler();
				xr.setContentHandler(rssHandler);
				// Whitespace before an XML declaration makes the parse fail, hence the trim.
				StringReader sr = new StringReader(bundle.getString("RESPONSE").trim());
				InputSource is = new InputSource(sr);			
				try {
					xr.parse(is);
					Vector<UserDataXMLHandler.UserDataItem> result = rssHandler.getParsedData();
					// A null result is treated as empty. No rows change, yet the run still counts
					// as successful.
					if(result != null)
						aggregateUserDataItems.addAll(result);
				} catch (Exception e) {
					e.printStackTrace();

					// Rows are written only after parsing completes, so a parse failure leaves the
					// stored totals untouched.
					cancel(true);
				}		
			}
			else
				cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
			cancel(true);
		}
		try {
		if (!isCancelled()) {
			Context context = EventApplication.getContext();
			Resources res = context.getResources();

			// A cancellation partway through stops the loop, and rows replaced so far stay
			// replaced.
			for (int i = 0; i < aggregateUserDataItems.size() && !isCancelled(); i++) {
				UserDataXMLHandler.UserDataItem currentUDItem = aggregateUserDataItems.elementAt(i);
				// Deleting before inserting keeps one totals row per ParentID and ParentType pair.
				context.getContentResolver().delete(Uri.parse(String.format(res.getString(R.string.userdata_totals_uri), context.getPackageName(), 0)), "ParentID = " + currentUDItem.getID() + " AND ParentType = " + currentUDItem.getType(), null);
				ContentValues values = new ContentValues();
				values.put("ParentID", currentUDItem.getID());
				values.put("ParentType", currentUDItem.getType());
				values.put("TotalFavorites", currentUDItem.getFavorites());
				values.put("TotalVotes", currentUDItem.getVotes());
				values.put("AverageRating", currentUDItem.getAvgRating());
				context.getContentResolver().insert(Uri.parse(String.format(res.getString(R.string.userdata_totals_uri), context.getPackageName(), 0)), values);
			}
		}
		} finally {
			// This runs even if a provider call throws, so the in-progress flag is not left at 1
			// by such a failure.
			mSettings.edit().putInt(SETTINGS_KEY_IN_PROGRESS, 0).commit();
		}
		if (!isCancelled()) {
			// if we are still running (this code is at the end, a cancellation would have happened anywhere above this) then save the update time
			mSettings.edit().putLong(SETTINGS_KEY_LAST_SUCCESSFUL_RUN, getCurrentTime()).commit();
		}
		// A cancelled run also reaches here. False means only that the run was skipped at the
		// start.
		return true;
	}

	/**
	 * Shared time source for the throttle check and the saved last-run time, in milliseconds.
	 * It does not depend on the device or server clock.
	 * @return the current time in milliseconds
	 */
	protected long getCurrentTime() {
		// System.nanoTime has an arbitrary origin, so a saved value is only meaningful against
		// readings from the same origin.
		return System.nanoTime() / 1000000;
	}
}
