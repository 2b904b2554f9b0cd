/*
 * Stand-in for the maker's Facebook client com.obvavia.facebook.android.Facebook (a sign-in service, not published):
 * holds the app id and the session's access token and expiry; a session is valid while it has a token that has not
 * expired. It signs no one in.
 */
package com.obvavia.facebook.android;

public class Facebook {

	private String mAccessToken;
	private long mAccessExpires;

	/** @param appId names the app to Facebook, which the stand-in does not reach */
	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	/** @param time when the token expires, in ms since the epoch; 0 for never */
	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}
}
