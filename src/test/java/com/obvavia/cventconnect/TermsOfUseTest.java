/*
 * One test walks the terms screen. The main menu's item starts TermsOfUseActivity for a result
 * with request code 2. The screen shows the title, the preview and a link that opens the full
 * terms page. The accept button stores the accepted flag, sets RESULT_OK and finishes.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.termsofuse.TermsOfUseActivity;
import com.obvavia.cventconnect.termsofuse.TermsOfUseFragment;
import com.obvavia.cventconnect.termsofuse.TermsOfUseLinkView;
import com.obvavia.cventconnect.util.SeedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TermsOfUseTest extends AppTestCase {

	@Test
	public void acceptingTheTermsStoresItAndReturnsOk() throws Exception {
		MainActivity main = startApp();
		Intent intent = tap(main, "Terms of use");
		assertEquals(TermsOfUseActivity.class.getName(), intent.getComponent().getClassName());
		// the dispatch json's RequestCode
		assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);

		TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
		// Idle so the terms content has been put into the views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sample Event Terms of Use", ((TextView) terms.findViewById(R.id.tou_title)).getText().toString());
		assertEquals("By using this app you agree to follow the rules of the sample event.",
				((TextView) terms.findViewById(R.id.tou_preview)).getText().toString());
		// The first child of the links layout is the link view.
		TermsOfUseLinkView link = (TermsOfUseLinkView) ((ViewGroup) terms.findViewById(R.id.tou_links_layout)).getChildAt(0);
		assertEquals("Read the full terms", ((TextView) link.findViewById(R.id.list_item_link_text)).getText().toString());
		link.performClick();
		assertEquals("http://127.0.0.1:8765/Html/terms.html", shadowOf(terms).getNextStartedActivity().getDataString());

		SeedPreferences settings = SeedPreferences.getSettings(terms);
		// The flag is false before accepting and true right after the click, read through the same
		// settings object.
		assertFalse(settings.getBoolean(TermsOfUseFragment.PREF_KEY_ACCEPTED, false));
		terms.findViewById(R.id.tou_accept_button).performClick();
		assertTrue(settings.getBoolean(TermsOfUseFragment.PREF_KEY_ACCEPTED, false));
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		assertTrue(terms.isFinishing());
	}
}
