package com.obvavia.cventconnect.contactcapture;

import android.content.Context;

import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.ListCellLinkView;

/**
 * List item used to show the link to the privacy policy
 */
public class ContactCaptureLinkView extends ListCellLinkView{
	// Consts
	public static final String DEFAULT_PRIVACY_POLICY_LABEL = "View our privacy policy";
	
	// Constructor
	/**
	 * Displays the privacy policy link using external settings with the label set to the default text.
	 * @param context Context used to pull settings from
	 * @param settings SeedPreferences object used to pull settings from
	 * @param skinPath Path to the skin used by settings objects
	 */
	public ContactCaptureLinkView(Context context, SeedPreferences settings, String skinPath) {
		// The URL comes from the "PrivacyPolicyURL" setting and is an empty string when that
		// setting is absent.
		this(context, settings, skinPath, DEFAULT_PRIVACY_POLICY_LABEL, settings.getString("PrivacyPolicyURL", ""));
	}
	
	/**
	 * Displays the privacy policy link using external settings with the label set to the label passed in.
	 * @param context Context used to pull settings from
	 * @param settings SeedPreferences object used to pull settings from
	 * @param skinPath Path to the skin used by settings objects
	 * @param labelText Label that gets shown with the link
	 */
	public ContactCaptureLinkView(Context context, SeedPreferences settings, String skinPath, String labelText) {
		// Only the label differs from the default constructor. The URL is still read from the
		// "PrivacyPolicyURL" setting.
		this(context, settings, skinPath, labelText, settings.getString("PrivacyPolicyURL", ""));
	}

	/**
	 * Displays the privacy policy link using external settings with the label set to the label passed in and sets the linking url to the one passed in.
	 * @param context Context used to pull settings from
	 * @param settings SeedPreferences object used to pull settings from
	 * @param skinPath Path to the skin used by settings objects
	 * @param labelText Label that gets shown with the link
	 * @param linkingUrl URL that should be opened when the link is pressed.
	 */
	public ContactCaptureLinkView(Context context, SeedPreferences settings, String skinPath, String labelText, String linkingUrl) {
		// All constructors end here, so any link behaviour lives in ListCellLinkView.
		super(context, settings, skinPath, labelText, linkingUrl);
	}

}
