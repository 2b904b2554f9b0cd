/*
 * Drives the contact capture form, the DoStuff sign-in and sign-out screens and the DoStuff sync
 * screen through the started app. The tests check what the two test servers receive and what the
 * app keeps in its settings and UserData table. Each test begins with startApp and reaches its
 * screen from a main menu tap or an explicit intent. The helpers submit, signIn and sync click a
 * button, then run the main looper until a new answering dialog appears, so the background
 * requests have finished first.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.contactcapture.ContactCaptureActivity;
import com.obvavia.cventconnect.dostuff.DoStuffActivity;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.sociallogin.SocialLoginActivity;
import com.obvavia.cventconnect.sociallogin.SocialLoginApiType;
import com.obvavia.cventconnect.sociallogin.SocialLoginManager;
import com.obvavia.cventconnect.sociallogin.SocialLogoutFragment;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import dostuff.DoStuffServer;
import leadcapture.LeadCaptureServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Contact capture, DoStuff sign-in and web sync, against the lead-capture and DoStuff stand-ins that the sample
 * event's LeadCaptureUrl and DoStuffApiUrl name
 */
public class ContactSignInTest extends AppTestCase {

	/**
	 * Started once per class on their fixed ports and stopped after its last test; the leads list
	 * grows with each accepted submission, which the first test reads by index.
	 */
	private static LeadCaptureServer sLeads;
	private static DoStuffServer sDoStuff;

	@BeforeClass
	public static void startServers() throws Exception {
		sLeads = new LeadCaptureServer(LeadCaptureServer.PORT);
		sLeads.start();
		sDoStuff = new DoStuffServer(DoStuffServer.PORT);
		sDoStuff.start();
	}

	@AfterClass
	public static void stopServers() {
		sLeads.stop();
		sDoStuff.stop();
	}

	/** The text boxes under the view, in order */
	private static List<EditText> editTexts(View view) {
		// Walks the tree depth first, so the boxes come in layout order; the tests rely on this
		// order to give values to fields by position.
		List<EditText> found = new ArrayList<EditText>();
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	private static String dialogMessage() {
		// Reads the text of the most recently shown dialog; callers use it only after a wait has
		// made sure that dialog has the message view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_text)).getText().toString();
	}

	private static void fill(List<EditText> boxes, String... values) {
		// Only the first values.length boxes are set, so a test may pass fewer values than there
		// are boxes.
		for (int i = 0; i < values.length; i++) {
			boxes.get(i).setText(values[i]);
		}
	}

	/** Opens the contact form from the main menu; returns its text boxes */
	private static List<EditText> openContact(MainActivity main) {
		// tap returns the intent the menu item started, and building the activity from it opens
		// the form as the menu would.
		ContactCaptureActivity contact = Robolectric.buildActivity(ContactCaptureActivity.class, tap(main, "Contact")).setup().get();
		return editTexts(contact.findViewById(R.id.cc_input_field_layout));
	}

	/** Submits the form of those boxes; returns the message of the dialog that answers */
	private static String submit(List<EditText> boxes) throws Exception {
		// The dialog shown before the click is remembered, because an earlier answer would
		// otherwise end the wait at once; the wait also requires the message view, so a dialog of
		// another kind is not taken for the answer.
		final Dialog before = ShadowDialog.getLatestDialog();
		boxes.get(0).getRootView().findViewById(R.id.cc_submit_button).performClick();
		idleUntil("the thank-you", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_text) != null;
			}
		});
		return dialogMessage();
	}

	@Test
	public void contactFormIsPostedWithItsFormIdAndAnEmptyEmailIsRefused() throws Exception {
		MainActivity main = startApp();
		List<EditText> boxes = openContact(main);
		assertEquals(3, boxes.size());

		// the form's own check: the e-mail is required
		fill(boxes, "Ada", "Lovelace", "");
		boxes.get(0).getRootView().findViewById(R.id.cc_submit_button).performClick();
		// A refused form sends nothing, so waiting for the queued tasks is enough to be sure no
		// post is still on its way before the lead count is checked.
		finishQueuedTasks();
		assertNotNull(boxes.get(2).getError());
		assertEquals(0, sLeads.getLeads().size());

		// no venue picked yet: the product line is empty
		fill(boxes, "Ada", "Lovelace", "ada@example.com");
		assertEquals("Your information was submitted successfully, thanks!", submit(boxes));
		Map<String, String> lead = sLeads.getLeads().get(0);
		// the menu item's marketo_type 2 is the contact capture form
		assertEquals("1078", lead.get("formid"));
		assertEquals("ada@example.com", lead.get("Email"));
		assertEquals("Lovelace", lead.get("LastName"));
		assertEquals("", lead.get("cventConnectProductSelection"));
		assertEquals("Lovelace", SeedPreferences.getSettings(main).getString("ContactLastName", ""));

		// the venue picked in the instance selector: the form sends its product line
		Cursor instance = Instance.getInstanceCursor(main, 1);
		instance.moveToFirst();
		Instance.getInstanceFromCursor(instance).setAsCurrentInstance(SeedPreferences.getSettings(main));
		instance.close();
		submit(openContact(main));
		assertEquals("Event Management", sLeads.getLeads().get(1).get("cventConnectProductSelection"));
	}

	/** The form stays open while another screen covers it */
	@Test
	public void theContactFormStaysOpenOverAPause() throws Exception {
		ActivityController<ContactCaptureActivity> contact = Robolectric.buildActivity(ContactCaptureActivity.class, tap(startApp(), "Contact")).setup();
		// The full round trip of a screen being covered and shown again must leave the activity
		// running rather than finishing it.
		contact.pause().stop().restart().start().resume();
		assertFalse(contact.get().isFinishing());
	}

	private static SocialLoginActivity signIn(Intent intent, String username, String password) throws Exception {
		SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class, intent).setup().get();
		fill(editTexts(login.findViewById(R.id.sl_input_field_layout)), username, password);
		final Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.sl_submit_button).performClick();
		idleUntil("the sign-in's answer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_text) != null;
			}
		});
		return login;
	}

	@Test
	public void signInTakesTheRightPasswordOnlyAndSignsOut() throws Exception {
		MainActivity main = startApp();
		// The one intent from the menu tap is reused for every screen below, so the sign-out step
		// shows what the same menu item opens once signed in.
		Intent intent = tap(main, "Sign in");
		SeedPreferences settings = SeedPreferences.getSettings(main);

		signIn(intent, DoStuffServer.USERNAME, "wrong");
		assertEquals("Your username or password was not recognized. Please try again.", dialogMessage());
		// A refused password must leave no DoStuff sign-in behind in the settings.
		assertFalse(SocialLoginManager.isLoggedIn(settings, SocialLoginApiType.DoStuff));

		SocialLoginActivity login = signIn(intent, DoStuffServer.USERNAME, DoStuffServer.PASSWORD);
		assertEquals("You are now signed in to DoStuff.", dialogMessage());
		// Dismissing the success dialog is what finishes the sign-in screen, as the next check
		// shows.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		assertEquals(DoStuffServer.USER_ID, SocialLoginManager.getUniqueId(settings, SocialLoginApiType.DoStuff));

		SocialLoginActivity logout = Robolectric.buildActivity(SocialLoginActivity.class, intent).setup().get();
		// Signed in, the same intent opens the sign-out fragment, which shows the signed-in user's
		// name.
		assertTrue(logout.getSupportFragmentManager().findFragmentById(R.id.social_login_fragment_container) instanceof SocialLogoutFragment);
		assertEquals(DoStuffServer.USERNAME, ((TextView) logout.findViewById(R.id.sl_username_text)).getText().toString());
		logout.findViewById(R.id.sl_signout_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SocialLoginManager.isLoggedIn(settings, SocialLoginApiType.DoStuff));
		assertNotNull(logout.findViewById(R.id.sl_input_field_layout));
	}

	private static List<Long> favouriteEvents(MainActivity main) {
		List<Long> ids = new ArrayList<Long>();
		// The raw SQL travels in the selection argument to the app's own content provider, at the
		// URI built from the sql_uri string and the package name; rows are sorted by ParentID so
		// the list can be compared with an ordered expectation.
		Cursor c = main.getContentResolver().query(Uri.parse(String.format(main.getString(R.string.sql_uri), main.getPackageName())), null,
				"SELECT ParentID FROM UserData WHERE ParentType = 2 AND Favorite = 1 ORDER BY ParentID", null, null);
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		return ids;
	}

	/** Taps the sync button and confirms, then waits for the server's answer */
	private static void sync(final DoStuffActivity sync, int button) throws Exception {
		sync.findViewById(button).performClick();
		// Idling lets the confirmation dialog appear before its positive button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("the sync's answer", new Callable<Boolean>() {
			public Boolean call() {
				// The answer is the fragment tagged dialog turning into a MessageDialogFragment;
				// it is dismissed afterwards, so the next sync starts from a clear screen.
				return sync.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment;
			}
		});
		((MessageDialogFragment) sync.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webSyncPullsTheUsersEventsAsFavouritesAndPushesTheFavourites() throws Exception {
		MainActivity main = startApp();
		// signed in: the sign-in keeps the user's DoStuff id
		SocialLoginManager.setUniqueId(SeedPreferences.getSettings(main), SocialLoginApiType.DoStuff, DoStuffServer.USER_ID);
		sDoStuff.setSchedule(Arrays.asList(8002L));
		SeedUtils.addFavorite(main, 1, DataType.Event);

		Intent intent = new Intent().setClassName(main.getPackageName(), "com.obvavia.cventconnect.dostuff.DoStuffActivity");
		DoStuffActivity sync = Robolectric.buildActivity(DoStuffActivity.class, intent).setup().get();
		sync(sync, R.id.sync_pull);
		// Pull replaces the local favourites with the server's schedule: event 1, favourited
		// before, is gone, and server id 8002 arrives as event 2.
		assertEquals(Arrays.asList(2L), favouriteEvents(main));

		SeedUtils.addFavorite(main, 3, DataType.Event);
		// the speaker of the same id as the keynote is not pushed as the keynote
		SeedUtils.addFavorite(main, 1, DataType.Item);
		sync(sync, R.id.sync_push);
		// Pushing sends favourite events 2 and 3 as 8002 and 8003, in that order.
		assertEquals(Arrays.asList(8002L, 8003L), sDoStuff.getSchedule());
	}
}
