package com.obvavia.cventconnect.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvavia.facebook.android.Facebook;

/**
 * The Facebook session (access token and its expiry) kept in the app's preferences.
 */
public class SessionStore {

	public static final String PREFS_NAME = "facebook-session";
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	/**
	 * Gives the Facebook client the kept session.
	 * 
	 * @return whether that session is valid
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		session.setAccessToken(prefs.getString(TOKEN, null));
		session.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}
}
