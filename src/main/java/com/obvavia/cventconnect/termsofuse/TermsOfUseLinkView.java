/*
 * A link cell for the terms of use. The three-argument constructor takes its label from
 * TermsOfUseLinkTitle, falling back to a string resource, and its URL from TermsOfUseURL, which
 * defaults to empty.
 */
package com.obvavia.cventconnect.termsofuse;

import android.content.Context;
import android.view.View;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.ListCellLinkView;

public class TermsOfUseLinkView extends ListCellLinkView implements
		View.OnClickListener {

	/**
	 * Takes the label and URL directly instead of reading them from settings.
	 */
	public TermsOfUseLinkView(Context context, SeedPreferences settings,
			String skinPath, String label, String url) {
		super(context, settings, skinPath, label, url);
	}

	public TermsOfUseLinkView(Context context, SeedPreferences settings,
			String skinPath) {
		super(context, settings, skinPath);

		String linkText = settings.getLongString(
				"TermsOfUseLinkTitle", context
						.getString(R.string.toa_link_button_text));
		String linkUrl = settings.getString(
				"TermsOfUseURL", "");
		populateInfo(linkText, linkUrl);
	}
}
