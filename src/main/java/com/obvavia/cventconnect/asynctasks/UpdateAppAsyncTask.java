/*
 * Fetches the app update version from an XML file under the stored CloudDirectory on a background
 * thread and passes the raw response text to each registered listener. Listeners have to be added
 * with setOnUpdateAppTaskListener before onPostExecute runs, because only the current list is
 * notified then.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This AsyncTask is used only to handle version checking that occurs on the
 * background thread.
 * 
 * When the task completes it will call the provided
 * OnUpdateAppTaskListener if one has been attached.
 */

public class UpdateAppAsyncTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private SeedPreferences mSettings;
	private List<OnUpdateAppTaskListener> mListeners;

	public interface OnUpdateAppTaskListener {
		void onUpdateAppTaskComplete(String updateVersion);
	}

	public UpdateAppAsyncTask(Context context, SeedPreferences settings) {
		mContext = context;
		mSettings = settings;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Without a context or settings the task yields null, and the listeners still get called
		// with null.
		if (mContext == null || mSettings == null) {
			return null;
		}
		String versionCheckURL;
		StringBuilder url = new StringBuilder();
		url.append(mSettings.getString("CloudDirectory", ""));
		url.append("android-appupdateversion");
		// Test mode switches the file name; a CloudDirectory of "X/" gives
		// "X/android-appupdateversion-test.xml" instead of "X/android-appupdateversion.xml".
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("test_mode", false)) {
			url.append("-test");
		}
		url.append(".xml");
		versionCheckURL = url.toString();
		HTTPRequestHelper request = new HTTPRequestHelper();
		Bundle response = request.performGetResponse(versionCheckURL, null, null, null);
		// Only an HTTP 200 body is returned; any other status gives null.
		if (response.getInt("STATUSCODE") == 200) {
			String updateVersion = response.getString("RESPONSE");
			return updateVersion;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String version) {
		onAppUpdateComplete(version);
	}

	/**
	 * Null listeners are rejected with false, and the list is created on first use.
	 */
	public boolean setOnUpdateAppTaskListener(OnUpdateAppTaskListener listener) {
		if (listener == null) {
			return false;
		}
		if (mListeners == null) {
			mListeners = new ArrayList<OnUpdateAppTaskListener>();
		}
		return mListeners.add(listener);
	}

	private void onAppUpdateComplete(String version) {
		if (mListeners != null) {
			// Listeners are notified in the order they were added.
			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.get(i).onUpdateAppTaskComplete(version);
			}
		}
	}

}
