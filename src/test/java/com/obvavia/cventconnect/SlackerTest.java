/*
 * Checks the two ways the app meets the radio plug-in. The main menu's Radio item returns a
 * new-task intent for the plug-in's activity with a station id. The plug-in's add-favorite
 * broadcast favourites the matching event and starts a reminder prompt whose positive button
 * schedules an alarm. The broadcast tests make instance 2 current, send the broadcast, then read
 * the user data table through the app's SQL content URI.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.fragments.SlackerRadioDialogActivity;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class SlackerTest extends AppTestCase {

	@Test
	public void radioStartsTheSlackerPlugInOnItsStation() throws Exception {
		Intent intent = tap(startApp(), "Radio");
		assertEquals("com.slacker.gui.SlackerRadioAndroidPlugin", intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("com.seedlabs.slacker.stationid"));
		// Tested by masking, since the intent may carry other flags too; only the new-task bit
		// must be set.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void theAddFavoriteBroadcastFavouritesTheEventOfThatArtistAndOffersItsReminder() throws Exception {
		selectInstance(startApp());
		startedActivities();
		addFavorite("The Sample Band");

		// event 4001, whose user data is keyed by its time association 4002
		assertEquals(List.of("4002/2/1"), favourites());
		// Read from the application's shadow because the broadcast is delivered with the
		// application context, not an activity.
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SlackerRadioDialogActivity.class.getName(), prompt.getComponent().getClassName());
		// The prompt carries the event id 4001, while the favourite row above is keyed by 4002.
		assertEquals(4001, prompt.getLongExtra("EventID", 0));

		SlackerRadioDialogActivity dialogActivity = Robolectric.buildActivity(SlackerRadioDialogActivity.class, prompt).setup().get();
		// Idling lets the dialog fragment be added before it is looked up by the tag "dialog".
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment reminder = (DialogFragment) dialogActivity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) reminder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work runs on the main looper, so it is idled before the alarm manager is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// The alarm's PendingIntent keeps the intent it was built from, which carries both the
		// event id and its time association id.
		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(4001, alarm.getLongExtra("com.seedlabs.id", 0));
		assertEquals(4002, alarm.getLongExtra("com.obvavia.time_association_id", 0));
		assertTrue(dialogActivity.isFinishing());
	}

	@Test
	public void anArtistThatMatchesNothingChangesNothing() throws Exception {
		selectInstance(startApp());
		startedActivities();
		addFavorite("Nobody Of That Name");
		assertEquals(List.of(), favourites());
		// With no match no prompt is started either, so the next started activity is null.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Picks the Riverside venue (instance 2), as the instance selector does before the Slacker plug-in is used */
	private static void selectInstance(MainActivity main) {
		Cursor c = Instance.getInstanceCursor(main, 2);
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(main));
		c.close();
	}

	/** The plug-in's broadcast, delivered as Android delivers it to the receivers that the manifest declares for it */
	private static void addFavorite(String artist) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent broadcast = new Intent("com.Slacker.sdk.Broadcast.AddFavorite");
		broadcast.putExtra("ArtistName", artist);
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(broadcast, 0);
		// Exactly one receiver must resolve, so the test fails if the manifest drops or duplicates
		// it; that receiver is then built by reflection from its class name and called directly.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, broadcast);
		// Idle so anything the receiver posted to the main thread has run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ParentID/ParentType/Favorite of the user data rows */
	private static List<String> favourites() {
		Context context = RuntimeEnvironment.getApplication();
		// The format string takes the package name; the whole SELECT statement goes in the
		// selection argument, with no projection.
		Cursor c = context.getContentResolver().query(Uri.parse(String.format(context.getString(R.string.sql_uri), context.getPackageName())),
				null, "SELECT ParentID, ParentType, Favorite FROM UserData", null, null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			// A row with 4002, 2 and 1 reads "4002/2/1".
			rows.add(c.getLong(0) + "/" + c.getInt(1) + "/" + c.getInt(2));
		}
		c.close();
		return rows;
	}
}
