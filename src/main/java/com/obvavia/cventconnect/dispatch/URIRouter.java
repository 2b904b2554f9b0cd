/*
 * Turns a dispatch URI or an already known DispatchActions value into a handler, building a
 * ListActions, MessageActions or GlobalActions object with the caller's activity, context,
 * settings and fragment manager. The URI path reads the action from the first path segment, then
 * switches the same way the action-number path does. Shorter overloads fill in isChildApp as false
 * and selectedID as -1, then call the full form. Neither switch uses the handler object after
 * building it, so the constructors are where each action runs.
 */
package com.obvavia.cventconnect.dispatch;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.util.SeedPreferences;

public class URIRouter {
	/**
	 * The dispatch functions route based on the path segments. The first
	 * segment of the URI (spaces removed) is the action number that selects
	 * the handler; the full URI is handed to a PropertyBag for the handler.
	 * 
	 * @param uri
	 *            the dispatch URI
	 * @return True if the action was dispatched
	 */
	public static boolean launchClassByUri(final Activity activity,
			final Context context, final SeedPreferences settings,
			final FragmentManager fragmentManager, final String name,
			final String uri) {
		// Fills in isChildApp false and selectedID -1.
		return launchClassByUri(activity, context, settings, fragmentManager, name,
				uri, false, -1);
	}

	public static boolean launchClassByUri(final Activity activity,
			final Context context, final SeedPreferences settings,
			final FragmentManager fragmentManager, final String name,
			final String uri, final int selectedID) {
		return launchClassByUri(activity, context, settings, fragmentManager, name,
				uri, false, selectedID);
	}

	public static boolean launchClassByUri(final Activity activity,
			final Context context, final SeedPreferences settings,
			final FragmentManager fragmentManager, final String name,
			final String uri, final boolean isChildApp,
			final int selectedID) {
		// Remove all spaces
		final Uri mUri = Uri.parse(uri.replace(" ", ""));
		DispatchActions actionNumber;

		try {
			// A URI with no path segments makes get(0) throw IndexOutOfBoundsException, which
			// shows the update dialog; a first segment that is not an integer only logs and
			// returns false.
			actionNumber = DispatchActions.fromInt(Integer.parseInt(mUri
					.getPathSegments().get(0)));
		} catch (NumberFormatException e) {
			Log.e("Dispatch",
					"NumberFormatException: Action Number is not formatted correctly as a number");
			return false;
		} catch (IndexOutOfBoundsException e) {
			MessageDialogFragment
					.newInstance(
							"This feature is not available on this version of the app. Please update your app on the Google Play Store.",
							"OK").show(fragmentManager, "dialog");
			return false;
		}

		// The PropertyBag gets the original uri string, spaces included, not the stripped form
		// used for the action number.
		final PropertyBag propertyBag = new PropertyBag(uri);

		switch (actionNumber) {
		// These are connected directly to the List Class
		case List:
		case Detail:
		case StaticDetail:
		case CardSlider:
			new ListActions(context, settings, name, actionNumber,
					propertyBag, isChildApp, selectedID);
			break;
		case DialPhone:
		case SendEmail:
		case SendSMS:
		case SendMyLocationSMS:
		case ShareStatus:
		case SharePhoto:
			new MessageActions(context, settings, name, actionNumber,
					propertyBag, fragmentManager);
			break;
		default:
			new GlobalActions(activity, settings, name, actionNumber,
					propertyBag, fragmentManager, isChildApp, selectedID);
			break;
		}
		// Returns true for every action that parsed, whichever handler took it.
		return true;
	}

	public static boolean launchClassByActionNumber(final Activity activity,
			final Context context, final SeedPreferences settings,
			final FragmentManager fragmentManager, final String name,
			final DispatchActions actionNumber, final PropertyBag propertyBag) {
		// Same defaults as the URI overload: isChildApp false, selectedID -1.
		return launchClassByActionNumber(activity, context, settings,
				fragmentManager, name, actionNumber, propertyBag, false, -1);
	}

	public static boolean launchClassByActionNumber(final Activity activity,
			final Context context, final SeedPreferences settings,
			final FragmentManager fragmentManager, final String name,
			final DispatchActions actionNumber, final PropertyBag propertyBag,
			final int selectedID) {
		return launchClassByActionNumber(activity, context, settings,
				fragmentManager, name, actionNumber, propertyBag, false, selectedID);

	}

	public static boolean launchClassByActionNumber(final Activity activity,
			final Context context, final SeedPreferences settings,
			final FragmentManager fragmentManager, final String name,
			final DispatchActions actionNumber, final PropertyBag propertyBag,
			final boolean isChildApp, final int selectedID) {

		// This switch lists fewer cases than the URI switch: StaticDetail and SendMyLocationSMS
		// are not named here, so they reach GlobalActions through the default branch.
		switch (actionNumber) {
		// These are connected directly to the List Class
		case List:
		case Detail:
		case CardSlider:
			new ListActions(context, settings, name, actionNumber,
					propertyBag, isChildApp, selectedID);
			break;
		case DialPhone:
		case SendEmail:
		case SendSMS:
		case ShareStatus:
		case SharePhoto:
			new MessageActions(context, settings, name, actionNumber,
					propertyBag, fragmentManager);
			break;
		default:
			new GlobalActions(activity, settings, name, actionNumber,
					propertyBag, fragmentManager, isChildApp, selectedID);
			break;
		}
		return true;
	}
}
