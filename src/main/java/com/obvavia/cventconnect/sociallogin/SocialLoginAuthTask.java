package com.obvavia.cventconnect.sociallogin;

import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * Abstract {@link AsyncTask} that manages authentication of a user's social
 * login credentials. All api-specific authentication tasks must extend this
 * class.
 * <p>
 * For basic (non-OAuth) authentication the execute method expects an array of
 * Strings with the following contents in the following order: username,
 * password
 *
 */
public abstract class SocialLoginAuthTask extends AsyncTask<String, Void, Void> {

	/**
	 * Simple listener used by {@link SocialLoginAuthTask} to report its success
	 * or failure.
	 */
	public static interface SocialLoginAuthListener {

		/**
		 * Callback that fires upon successful authentication of user login
		 * credentials.
		 */
		public void onAuthSuccess();

		/**
		 * Callback that fires upon failure to authenticate user login
		 * credentials.
		 */
		public void onAuthError();

		/**
		 * Callback that fires when the auth task is cancelled.
		 * 
		 * @param authSuccess
		 *            Whether authentication succeeded before the cancellation
		 *            occurred.
		 */
		public void onCancelAuth(boolean authSuccess);

	}

	private SocialLoginAuthListener mListener;
	private boolean mSuccess;
	protected SeedPreferences mSettings;

	protected String mUsername;
	protected String mPassword;

	/**
	 * Creates a new task with the given settings but without an auth listener.
	 * 
	 * @param settings
	 *            - the module specific preferences.
	 */
	public SocialLoginAuthTask(SeedPreferences settings) {
		this(settings, null);
	}

	/**
	 * Creates a new task with the given settings and listener.
	 * 
	 * @param settings
	 *            - the module specific preferences.
	 * @param listener
	 *            - an auth listener.
	 */
	public SocialLoginAuthTask(SeedPreferences settings, SocialLoginAuthListener listener) {
		mSettings = settings;
		mListener = listener;
	}

	/**
	 * Get the {@link SocialLoginApiType} for this task.
	 * 
	 * @return api type.
	 */
	protected abstract SocialLoginApiType getApiType();

	/**
	 * Get the API url for submitting user credentials. Implementations of this
	 * method should first retrieve the global API url for the given instance/module
	 * and then append any standard text that may required to authenticate user
	 * credentials before returning it to this method to make an HTTP GET
	 * request.
	 * 
	 * @return the REST API url for submitting user credentials.
	 */
	protected abstract String getApiUrl();

	/**
	 * params must hold at least two entries, username then password. Fewer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected Void doInBackground(String... params) {
		mUsername = params[0];
		mPassword = params[1];
		boolean success;
		Bundle postResponse;
		String apiUrl = getApiUrl();
		// Cancellation is checked before and after the network call. A run cancelled at either
		// point leaves the stored login state untouched and keeps mSuccess false.
		if (isCancelled()) {
			success = false;
		} else {
			HTTPRequestHelper httpHelper = new HTTPRequestHelper();
			postResponse = httpHelper.performGetResponse(apiUrl, mUsername, mPassword, null);
			if (isCancelled()) {
				success = false;
			} else {
				success = processResults(postResponse);
				// The login flag is written for failures too, so a failed attempt clears an
				// earlier login for this api type. The username is stored only on success.
				SocialLoginManager.setLoggedIn(mSettings, getApiType(), success);
				if (success) {
					SocialLoginManager.setUsername(mSettings, getApiType(), mUsername);
				}
			}
		}
		// Read on the UI thread by onCancelled and onPostExecute. If cancel arrives after the
		// second check, this can still be true, and onCancelAuth then reports a login that did
		// complete.
		mSuccess = success;
		return null;
	}

	/**
	 * Process the results of the server GET response.
	 * 
	 * @param response
	 *            - the result of the GET request.
	 * @return true if login was successful; otherwise false.
	 */
	protected abstract boolean processResults(Bundle response);

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// The listener is optional and is null when the one-argument constructor is used.
		if (mListener != null) {
			mListener.onCancelAuth(mSuccess);
		}
	}

	@Override
	protected void onPostExecute(Void doNotUSe) {

		if (mListener != null) {
			// A cancelled task reports only through onCancelAuth, never through error or success.
			if (isCancelled()) {
				mListener.onCancelAuth(mSuccess);
			} else if (!mSuccess) {
				mListener.onAuthError();
			} else {
				mListener.onAuthSuccess();
			}
		}
	}

}
