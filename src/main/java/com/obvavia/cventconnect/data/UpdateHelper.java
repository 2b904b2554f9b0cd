/*
 * Starts and cancels the background update tasks, which fetch ads, database updates, assets and
 * map assets. All its state is static: each field keeps the last task started of its kind, so
 * cancelUpdates can reach them. checkForUpdates builds remote XML paths from the "CloudDirectory"
 * setting, the selected skin and the test-mode flag. It skips any task whose class reports it is
 * already running. Constructing an UpdateHelper first sets mActivity, which the map asset task
 * needs.
 */
package com.obvavia.cventconnect.data;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.obvavia.cventconnect.asynctasks.DBUpdateAsyncTask;
import com.obvavia.cventconnect.asynctasks.UpdateAdsAsyncTask;
import com.obvavia.cventconnect.asynctasks.UpdateAssetsAsyncTask;
import com.obvavia.cventconnect.enums.AdDisplayFlags;
import com.obvavia.cventconnect.maps.UpdateMapAssetsAsyncTask;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * Helper class that manages the performing of update tasks.
 * 
 * 
 */
public class UpdateHelper {

	private static UpdateHelper mInstance;
	private static UpdateAdsAsyncTask mUpdateAdsTask;
	private static UpdateAssetsAsyncTask mUpdateAssetsTask;
	private static UpdateMapAssetsAsyncTask mUpdateMapAssetsTask;
	private static DBUpdateAsyncTask mUpdateTask;
	/**
	 * Set by every constructor call, and by getInstance only the first time; checkForUpdates
	 * passes it to the map asset task, so it is null until a helper exists.
	 */
	private static Activity mActivity;

	public UpdateHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Creates the single instance on first use; later calls return it and ignore their activity
	 * argument.
	 */
	public static UpdateHelper getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new UpdateHelper(activity);
		}

		return mInstance;
	}

	/**
	 * Starts the ad, database, asset and map asset update tasks that are not
	 * already running.
	 * 
	 * @param context
	 */
	public static void checkForUpdates(Context context) {
		
		String userPreferencesUrl = SeedPreferences.getSettings(context)
				.getString("CloudDirectory", "");
		String selectedSkin = SeedPreferences.getSelectedSkin(context);
		
		boolean selectedTestMode = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("test_mode", false);

		Boolean bannerLoginState = SeedPreferences.hasFlagWithKey(
				"AdsEnabledFor", AdDisplayFlags.Main);
		Boolean bannerLoginFeaturesState = SeedPreferences.hasFlagWithKey(
				"AdsEnabledFor", AdDisplayFlags.ListPages);
		Boolean interstitialLoginState = SeedPreferences.hasFlagWithKey(
				"InterstitialsEnabledFor", AdDisplayFlags.Main);
		Boolean interstitialLoginFeaturesState = SeedPreferences.hasFlagWithKey(
				"InterstitialsEnabledFor", AdDisplayFlags.ListPages);

		// Ads
		if (bannerLoginState || bannerLoginFeaturesState
				||interstitialLoginFeaturesState||interstitialLoginState) {
			StringBuilder sb = new StringBuilder();
			sb.append(userPreferencesUrl);

			// The %2$s placeholder is left unfilled here; the skin travels separately as the first
			// task parameter.
			sb.append("Ads/ads-%2$s");
			if (selectedTestMode) {
				sb.append("-test");
			}
			sb.append(".xml");
			String[] params = {selectedSkin, sb.toString() };

			if (!UpdateAdsAsyncTask.isRunning()) {

				mUpdateAdsTask = new UpdateAdsAsyncTask();
				mUpdateAdsTask.execute(params);
			}
		}

		// Database updates
		StringBuilder sb = new StringBuilder();
		sb.append(userPreferencesUrl);
		// Test mode adds "-test" before the extension, e.g. CloudDirectory "dir/" gives
		// "dir/Updates/%1$s-%2$s-test.xml".
		sb.append("Updates/%1$s-%2$s");
		if (selectedTestMode) {
			sb.append("-test");
		}
		sb.append(".xml");
		String[] params = {selectedSkin, sb.toString() };

		if (!DBUpdateAsyncTask.isRunning()) {

			mUpdateTask = new DBUpdateAsyncTask();
			mUpdateTask.execute(params);
		}

		if (!UpdateAssetsAsyncTask.isRunning()) {
			mUpdateAssetsTask = new UpdateAssetsAsyncTask();
			// The asset task gets a one-element array whose only entry is null.
			mUpdateAssetsTask.execute(new String[1]);
		}

		if (!UpdateMapAssetsAsyncTask.isRunning()) {
			mUpdateMapAssetsTask = new UpdateMapAssetsAsyncTask(mActivity);
			mUpdateMapAssetsTask.execute();
		}

	}

	/**
	 * 
	 * @param mayInterruptIfRunning
	 */
	public static boolean cancelUpdates(boolean mayInterruptIfRunning) {

		// Starts true and is ANDed with each cancel result, so it returns true when no tasks were
		// started. It returns false if any task had already finished, because AsyncTask.cancel
		// then returns false.
		boolean cancelStatus = true;

		// Database updates
		if (mUpdateTask != null) {

			cancelStatus &= mUpdateTask.cancel(mayInterruptIfRunning);
		}

		// Ads
		if (mUpdateAdsTask != null) {

			cancelStatus &= mUpdateAdsTask.cancel(mayInterruptIfRunning);
		}

		// Assets
		if (mUpdateAssetsTask != null) {

			// Only the database, ad and asset tasks are cancelled here; the map asset task is not
			// part of this method.
			cancelStatus &= mUpdateAssetsTask.cancel(mayInterruptIfRunning);
		}

		return cancelStatus;
	}
}
