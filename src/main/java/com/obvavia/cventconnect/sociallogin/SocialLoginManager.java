package com.obvavia.cventconnect.sociallogin;

import android.content.res.Resources;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * This class is responsible for fetching user/application settings related to
 * social networking settings and services
 * 
 */
public class SocialLoginManager {

	public static final String DEFAULT_USERNAME = "unknown user";

	/**
	 * Each key has one placeholder, filled with the API type's enum name, so every type keeps
	 * separate values. For example, Foursquare gives
	 * "com.obvavia.cventconnect.sociallogin.isLoggedIn_Foursquare". Renaming an enum constant
	 * leaves values stored under the old key unread.
	 */
	public static final String PREF_KEY_API_AUTH_STATUS = "com.obvavia.cventconnect.sociallogin.isLoggedIn_%1$s";
	public static final String PREF_KEY_API_USERNAME = "com.obvavia.cventconnect.sociallogin.username_%1$s";
	public static final String PREF_KEY_API_UNIQUE_ID = "com.obvavia.cventconnect.sociallogin.unique_id_%1$s";

	/**
	 * Get the current user's logged-in status
	 * 
	 * @param settings
	 *            The application's <code>SeedPreferences</code> instance
	 * @param type
	 *            The {@link SocialLoginApiType}
	 * @return <code>Boolean</code> value: is the user logged in?
	 */
	public static boolean isLoggedIn(SeedPreferences settings,
			SocialLoginApiType type) {
		String authPref = String.format(PREF_KEY_API_AUTH_STATUS, type.name());
		return settings.getBoolean(authPref, false);
	}

	public static void setLoggedIn(SeedPreferences settings,
			SocialLoginApiType type, boolean isAuthenticated) {
		String authPref = String.format(PREF_KEY_API_AUTH_STATUS, type.name());
		settings.edit().putBoolean(authPref, isAuthenticated).commit();
	}

	/**
	 * Get the username
	 * 
	 * @param settings
	 *            The application's <code>SeedPreferences</code> instance
	 * @param type
	 *            The {@link SocialLoginApiType}
	 * @return <code>String</code> value of the username
	 */
	public static String getUsername(SeedPreferences settings,
			SocialLoginApiType type) {
		String usernamePref = String.format(PREF_KEY_API_USERNAME, type.name());
		return settings.getString(usernamePref, DEFAULT_USERNAME);
	}

	public static void setUsername(SeedPreferences settings,
			SocialLoginApiType type, String username) {
		String usernamePref = String.format(PREF_KEY_API_USERNAME, type.name());
		settings.edit().putString(usernamePref, username).commit();
	}

	/**
	 * Get the unique ID for the current user
	 * 
	 * @param settings
	 *            The application's <code>SeedPreferences</code> instance
	 * @param type
	 *            The {@link SocialLoginApiType}
	 * @return <code>String</code> version of the user's unique ID
	 */
	public static String getUniqueId(SeedPreferences settings,
			SocialLoginApiType type) {
		String uniqueIdPref = String.format(PREF_KEY_API_UNIQUE_ID,
				type.name());
		// An empty string means no ID. That is both the default and what logOut stores.
		return settings.getString(uniqueIdPref, "");
	}

	public static void setUniqueId(SeedPreferences settings,
			SocialLoginApiType type, String id) {
		String uniqueIdPref = String.format(PREF_KEY_API_UNIQUE_ID,
				type.name());
		settings.edit().putString(uniqueIdPref, id).commit();
	}

	/**
	 * This writes empty strings rather than removing the keys. Username and ID are blanked along
	 * with the logged-in flag.
	 */
	public static void logOut(SeedPreferences settings, SocialLoginApiType type) {
		setLoggedIn(settings, type, false);
		setUsername(settings, type, "");
		setUniqueId(settings, type, "");
	}

	public static String getSocialAccountName(SeedPreferences settings,
			Resources res, SocialLoginApiType type) {
		// Unlike the keys above, this key has no package prefix. A stored empty value falls back
		// to the resource string, just as a missing one does.
		String accountNamePref = String.format("SocialLoginAccountName_%1$s", type.name());
		String accountName = settings.getString(accountNamePref, "");
		if (accountName.isEmpty()) {
			accountName = res.getString(R.string.sl_account_name);
		}
		return accountName;
	}
}
