package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.fragments.dialogs.DialDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each menu item is dispatched by the kind of action its URI names: a list, a global action, or a
 * message.
 */
public class MenuDispatchTest extends AppTestCase {

	@Test
	public void menuItemsOpenTheScreenOrActionTheirUriNames() throws Exception {
		MainActivity main = startApp();

		// ListActions
		assertEquals("com.obvavia.cventconnect.activities.DataListActivity", tap(main, "Schedule").getComponent().getClassName());
		// GlobalActions
		assertEquals("com.obvavia.cventconnect.activities.SettingsActivity", tap(main, "Settings").getComponent().getClassName());
		Intent website = tap(main, "Website");
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://127.0.0.1:8765/Html/about.html", website.getDataString());
		// The destination address is URL-encoded, with spaces as '+'.
		assertTrue(tap(main, "Directions").getDataString().startsWith("http://maps.google.com/maps?f=d&daddr=1+Main+Street"));
		// MessageActions
		Intent email = tap(main, "Email us").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:info@example.com", email.getDataString());
		assertEquals("CventConnect", email.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent sms = tap(main, "Text us").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("555-0101", sms.getStringExtra("address"));
		// Calling shows the dial dialog instead of starting an activity.
		tap(main, "Call us");
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialDialogFragment);
	}

	@Test
	public void sendMyLocationPutsTheDevicesPositionInTheMessage() throws Exception {
		MainActivity main = startApp();
		LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the tap, so the action waits for a fix instead of
		// failing.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(main, "Send my location");

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.8);
		here.setLongitude(-89.6);
		shadowOf(locationManager).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The fix goes into the text as "lat,lng", with no padding of the digits.
		assertEquals("I am here: http://127.0.0.1:8765/map?ll=39.8,-89.6", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aChildAppWhoseSkinCannotBeDownloadedReportsTheError() throws Exception {
		final MainActivity main = startApp();
		tap(main, "Closed event");
		// The skin download fails asynchronously, so the error dialog appears only later.
		idleUntil("the error message", new Callable<Boolean>() {
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment;
			}
		});
	}
}
