/*
 * One test opens a vendor's document from the vendor list of instance 2. It makes that instance
 * current, starts MainActivity again, taps Vendors, waits until the DataListFragment in the tab
 * pager has child rows, and clicks the first row. That row starts CustomWebActivity with the
 * vendor's title. The page loads the vendor's HTML through an embedding viewer URL, and its
 * toolbar button starts contact capture with a type and a collateral id.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvavia.cventconnect._custom.CustomWebActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.fragments.DataListFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VendorWebPageTest extends AppTestCase {

	@Test
	public void aVendorRowOpensItsDocumentWhoseButtonOpensContactCapture() throws Exception {
		// the Riverside venue's main menu has the vendors
		MainActivity main = startApp();
		Cursor c = Instance.getInstanceCursor(main, 2);
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(main));
		c.close();
		// A fresh MainActivity is started after the switch, and the Vendors tap below uses it.
		main = startMainActivity(new Intent(main, MainActivity.class));

		final DataListActivity vendors = Robolectric.buildActivity(DataListActivity.class, tap(main, "Vendors")).setup().get();
		idleUntil("the vendors' rows", new Callable<Boolean>() {
			public Boolean call() {
				Fragment tab = vendors.getSupportFragmentManager().findFragmentById(R.id.tab_pager);
				// The instanceof check also covers a pager with no fragment yet, when
				// findFragmentById returns null.
				return tab instanceof DataListFragment && ((DataListFragment) tab).getListView().getChildCount() > 0;
			}
		});
		ListView rows = ((DataListFragment) vendors.getSupportFragmentManager().findFragmentById(R.id.tab_pager)).getListView();
		startedActivities();
		// The id passed is the adapter's own id for row 0.
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Intent intent = shadowOf(vendors).getNextStartedActivity();
		assertEquals(CustomWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Sample Vendor", intent.getStringExtra("com.obvavia.title"));

		CustomWebActivity page = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);
		// The vendor page's URL is passed whole as the viewer's url parameter.
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://127.0.0.1:8765/Html/vendor.html",
				shadowOf(web).getLastLoadedUrl());

		// contact capture (another area's screen) for the vendor's collateral
		page.findViewById(R.id.tool_bar_button).performClick();
		Intent contact = shadowOf(page).getNextStartedActivity();
		assertEquals("com.obvavia.cventconnect.contactcapture.ContactCaptureActivity", contact.getComponent().getClassName());
		assertEquals(1, contact.getIntExtra("marketo_type", 0));
		assertEquals("collateral-4001", contact.getStringExtra("com.obvavia.collateralId"));
	}
}
