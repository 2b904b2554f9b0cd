/*
 * Builds the authentication task for a SocialLoginApiType, bound to the given preferences and
 * listener. Only DoStuff and Foursquare are handled.
 */
package com.obvavia.cventconnect.sociallogin;

import com.obvavia.cventconnect.dostuff.DoStuffAuthTask;
import com.obvavia.cventconnect.foursquare.FoursquareAuthTask;
import com.obvavia.cventconnect.util.SeedPreferences;

public class SocialLoginTaskFactory {

	public static SocialLoginAuthTask getAuthTask(SeedPreferences settings,
			SocialLoginApiType type, SocialLoginAuthTask.SocialLoginAuthListener listener) {
		SocialLoginAuthTask task = null;

		switch (type) {

		case DoStuff:
			task = new DoStuffAuthTask(settings, listener);
			break;
		case Foursquare:
			task = new FoursquareAuthTask(settings, listener);
			break;
		// Any other type prints a stack trace instead of throwing, so task stays null and the
		// method returns null for that type.
		default:
			Exception e = new Exception(
					"Unrecognized API type in SocialLoginTaskFactory.  Please instantiate new auth tasks here and implement them by extending SocialLoginAuthTask.");
			e.printStackTrace();
			break;
		}

		return task;
	}
}
