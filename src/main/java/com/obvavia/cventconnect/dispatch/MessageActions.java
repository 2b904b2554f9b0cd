package com.obvavia.cventconnect.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.fragments.dialogs.DialDialogFragment;
import com.obvavia.cventconnect.listeners.GPSListener;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

import org.json.JSONException;

/**
 * This class represents the different actions that can be initiated by a
 * message
 */
public class MessageActions implements GPSListener.OnLocationFoundListener {

	/**
	 * Constructor for MessageActions
	 */
	public MessageActions() {

	}

	/**
	 * Constructor for MessageActions
	 */
	public MessageActions(Context context, SeedPreferences preferences,
			String actionTitle, DispatchActions actionNumber,
			PropertyBag propertybag, FragmentManager fm) {
		// Each handler returns false when a required parameter is missing. Actions not listed here
		// leave success false and only log.
		boolean success = false;
		switch (actionNumber) {
		case DialPhone:
			success = dialPhone(propertybag, fm);
			break;
		case SendEmail:
			success = sendEmail(context, propertybag);
			break;
		case SendSMS:
			success = sendSMS(context, propertybag);
			break;
		case ShareStatus:
			success = shareStatus(context, preferences, propertybag);
			break;
		case SharePhoto:
			success = sharePhoto(context, propertybag);
			break;
		case SendMyLocationSMS:
			success = sendMyLocationSMS(context, propertybag);
			break;
		default:
			break;
		}
		if (!success) {
			Log.e("Dispatch", "Unable to complete dispatch action.");
		}
	}

	/**
	 * <b>Method</b>: sendMyLocationSMS<br>
	 * <b>Description</b>: Get the device's GPS location and then create an SMS
	 * message and send it
	 */
	private boolean sendMyLocationSMS(Context context,
			PropertyBag propertybag) {
		// This object is passed as the listener, and the SMS is composed later in onLocationFound.
		// So true here only means the lookup was started.
		new GPSListener(context, propertybag, this);
		return true;
	}

	@Override
	public boolean onLocationFound(Context context, PropertyBag propertybag,
			double longitude, double latitude) {
		// Both message and url are required. $LAT$ and $LONG$ in url are replaced by the
		// coordinates, and the result is appended to message with no separator. For example,
		// "q=$LAT$,$LONG$" with latitude 51.5 and longitude -0.12 becomes "q=51.5,-0.12".
		String url;
		String message;
		try {
			message = propertybag.getStringByKey("message");
		} catch (JSONException e) {
			Log.e("Dispatch", "message missing");
			return false;
		}
		try {
			url = propertybag.getStringByKey("url");
		} catch (JSONException e) {
			Log.e("Dispatch", "url missing");
			return false;
		}

		url = url.replace("$LAT$", "" + latitude).replace("$LONG$",
				"" + longitude);

		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", message + url);
		sendIntent.setType("vnd.android-dir/mms-sms");
		Intent finalIntent = Intent.createChooser(sendIntent, "Text using...");
		finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(finalIntent);
		return true;
	}

	/**
	 * <b>Method</b>: dialPhone<br>
	 * <b>Description</b>: Open a DialDialogFragment for a specific phone
	 * number
	 */
	private static boolean dialPhone(PropertyBag propertybag, FragmentManager fm) {
		// Check for all required params
		String phoneNumber;
		try {
			phoneNumber = propertybag.getStringByKey("phonenum");
		} catch (JSONException e) {
			return false;
		}

		// An empty number counts as a failure and shows no dialog.
		if (!StringUtils.isNullOrEmpty(phoneNumber)) {
			// show the call dialog
			DialDialogFragment dialog = DialDialogFragment.newInstance(phoneNumber);
			dialog.show(fm, "dialog");
			return true;
		}
		return false;
	}

	/**
	 * <b>Method</b>: sendEmail<br>
	 * <b>Description</b>: Launch and intent that will prompts the user for
	 * which email client to use to send a message to a specific address
	 */
	private static boolean sendEmail(Context context, PropertyBag propertybag) {
		// Check for all required params
		String email;
		// Only email is required; subject and message default to empty strings.
		String subject = "";
		String message = "";

		try {
			email = propertybag.getStringByKey("email");
		} catch (JSONException e) {
			return false;
		}
		// Check for optional params
		try {
			subject = propertybag.getStringByKey("subject");
		} catch (JSONException e) {
		}
		try {
			message = propertybag.getStringByKey("message");
		} catch (JSONException e) {
		}

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		// setData clears the type set just above, so the intent resolves by the mailto: URI alone.
		// Swapping these two calls would drop the address instead.
		sendIntent.setData(Uri.parse("mailto:" + email));
		Intent finalIntent = Intent.createChooser(sendIntent, "Email using...");
		finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(finalIntent);
		return true;
	}
	
	/**
	 * <b>Method</b>: sendSMS<br>
	 * <b>Description</b>: Launch and intent that will prompts the user for
	 * which sms client to use to send a message to a specific address
	 */
	private static boolean sendSMS(Context context, PropertyBag propertybag) {
		// Check for all required params
		String phonenumber;
		String message = "";

		try {
			// Only presence is checked here, so an empty number still opens the chooser.
			phonenumber = propertybag.getStringByKey("phonenum");
		} catch (JSONException e) {
			return false;
		}
		// Check for optional params
		try {
			message = propertybag.getStringByKey("message");
		} catch (JSONException e) {
		}

		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", phonenumber);
		sendIntent.putExtra("sms_body", message);
		sendIntent.setType("vnd.android-dir/mms-sms");
		Intent finalIntent = Intent.createChooser(sendIntent, "Text using...");
		finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(finalIntent);
		return true;
	}

	/**
	 * <b>Method</b>: sharePhoto<br>
	 * <b>Description</b>: Launch the share photo activity
	 */
	private static boolean sharePhoto(Context context, PropertyBag propertybag) {
		String message;

		try {
			message = propertybag.getStringByKey("message");
		} catch (JSONException e) {
			// Without a message, the shared caption from preferences is used. shareStatus does the
			// same.
			message = SeedPreferences.getLongString("GeneralSocialCaption");
		}

		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				String.format(getClassName(context), "PhotoShareActivity"));
		intent.putExtra("com.seedlabs.message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * <b>Method</b>: shareStatus<br>
	 * <b>Description</b>: Launch the share status activity
	 */
	private static boolean shareStatus(Context context,
			SeedPreferences preferences, PropertyBag propertybag) {
		String message;

		try {
			message = propertybag.getStringByKey("message");
		} catch (JSONException e) {
			message = SeedPreferences.getLongString("GeneralSocialCaption");
		}

		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				String.format(getClassName(context), "SocialShareActivity"));
		intent.putExtra("com.seedlabs.message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Returns a format pattern. Callers fill %1$s with the activity's simple class name.
	 */
	private static String getClassName(Context context) {
		StringBuilder sb = new StringBuilder(context.getPackageName());
		sb.append(".activities.%1$s");
		return sb.toString();
	}
}
