/*
 * Walks the screens reached from the main menu: a submenu, the venue selector with its access
 * code, child events with their own skin, the settings screen and its hidden preferences, the
 * sliding menu, and an item that leads nowhere. Each test starts the app, gets the Intent that a
 * menu item's tap yields, and builds the target activity from it with Robolectric. listOf waits
 * until a list fragment's adapter reaches a row count before any item is clicked. accessCodeDialog
 * and enterAccessCode find and answer the access code dialog among the dialogs Robolectric has
 * seen shown.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvavia.cventconnect.activities.ChildAppListActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.InstanceSelectorActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.SecretPreferencesActivity;
import com.obvavia.cventconnect.activities.SettingsActivity;
import com.obvavia.cventconnect.activities.SubMainActivity;
import com.obvavia.cventconnect.activities.SubMenuActivity;
import com.obvavia.cventconnect.controllers.PushMessagesDialog;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.ListCellLinkView;
import com.obvavia.cventconnect.views.SettingsReminderView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The navigation screens from the main menu: submenus, the instance selector, child events, the settings, the menu's
 * dead ends
 */
public class NavigationTest extends AppTestCase {

	/** Waits until the list fragment's list holds that many rows (headers and footers counted) */
	private static ListView listOf(final ListFragment fragment, final int rows) throws Exception {
		idleUntil("the list's rows", new Callable<Boolean>() {
			public Boolean call() {
				// getListView must not be called before the fragment has a view, so a missing view
				// counts as no adapter yet and the wait goes on.
				ListAdapter adapter = fragment.getView() == null ? null : fragment.getListView().getAdapter();
				// The row count must be exact: with 4 expected, a list still at 3 rows keeps the
				// wait going.
				return adapter != null && adapter.getCount() == rows;
			}
		});
		return fragment.getListView();
	}

	/** The access code dialog on screen */
	private static AlertDialog accessCodeDialog() {
		AlertDialog shown = null;
		// Every dialog ever shown is scanned. The last one that is still showing and has the code
		// field is kept, and null means none is open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.pass_text_entry) != null) {
				shown = (AlertDialog) dialog;
			}
		}
		return shown;
	}

	/**
	 * A dialog must be showing: with none open, accessCodeDialog returns null and the first call
	 * on it throws.
	 */
	private static void enterAccessCode(String code) {
		AlertDialog dialog = accessCodeDialog();
		((EditText) dialog.findViewById(R.id.pass_text_entry)).setText(code);
		// Pressing the positive button and then idling lets the code check, and any dialog it
		// opens, finish before the caller asserts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSubMenuListsItsItemsAndDispatchesATap() throws Exception {
		MainActivity main = startApp();
		Intent intent = tap(main, "More");
		SubMenuActivity subMenu = Robolectric.buildActivity(SubMenuActivity.class, intent).setup().get();
		// the submenu's header (its menu item's image), its two items, the footer
		ListView list = listOf((ListFragment) subMenu.getSupportFragmentManager().findFragmentById(R.id.list_fragment), 4);
		// The rows are the header at 0, the items at 1 and 2, and the footer at 3. Each item is a
		// Cursor whose column 1 is its title, so row 2 is the second item.
		assertEquals("Call us", ((android.database.Cursor) list.getAdapter().getItem(2)).getString(1));

		// Position 1 is the submenu's first item, which opens the test server's about page with
		// ACTION_VIEW.
		list.performItemClick(null, 1, 0);
		Intent website = lastStarted();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://127.0.0.1:8765/Html/about.html", website.getDataString());
	}

	@Test
	public void pickingAnInstanceSelectsItAndAnAccessCodeIsAskedFor() throws Exception {
		MainActivity main = startApp();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		// the main menu's picker (ShowInstanceSelector), and the menu item
		settings.edit().putInt("GeneralFlags", 131072).commit();
		// The previous line writes 131072, which is 1 << 17, on its own. That replaces every other
		// GeneralFlags bit the seed set, unlike the OR used in the settings test.
		MainActivity withPicker = startMainActivity(new Intent(main, MainActivity.class));
		// The result is dropped here. The assertion below expects the next call to list only what
		// the picker's click starts.
		startedActivities();
		withPicker.findViewById(R.id.main_instance_picker).performClick();
		assertEquals("[" + InstanceSelectorActivity.class.getName() + "]", startedActivities().toString());
		// The selector is also reachable as a menu item, and that item's Intent builds the screen
		// tested below.
		Intent intent = tap(main, "Change venue");
		InstanceSelectorActivity selector = Robolectric.buildActivity(InstanceSelectorActivity.class, intent).setup().get();
		ListFragment fragment = (ListFragment) selector.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		// Main Hall, Riverside, VIP Lounge and the footer
		listOf(fragment, 4).performItemClick(null, 1, 0);
		// Position 1, the second venue, needs no code: it becomes instance 2 and the selector
		// finishes.
		assertEquals(2, Instance.getSelectedInstanceId(settings));
		assertTrue(selector.isFinishing());

		selector = Robolectric.buildActivity(InstanceSelectorActivity.class, intent).setup().get();
		fragment = (ListFragment) selector.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		// Position 2, the third venue, asks for a code instead of selecting. Idling lets the
		// dialog appear before a code is entered.
		listOf(fragment, 4).performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		enterAccessCode("guess");
		// A wrong code shows the wrongPassword message and leaves both the selection and the
		// screen as they were.
		assertTrue(selector.getSupportFragmentManager().findFragmentByTag("wrongPassword") instanceof MessageDialogFragment);
		assertEquals(2, Instance.getSelectedInstanceId(settings));
		assertFalse(selector.isFinishing());

		enterAccessCode("VIP2026");
		// The right code selects instance 1001 and closes the selector.
		assertEquals(1001, Instance.getSelectedInstanceId(settings));
		assertTrue(selector.isFinishing());
	}

	/** The system recreates the selector while the access code is asked for, as on a rotation: the dialog closes */
	@Test
	public void theSelectorIsRecreatedWhileTheAccessCodeIsAskedFor() throws Exception {
		MainActivity main = startApp();
		ActivityController<InstanceSelectorActivity> selector = Robolectric.buildActivity(InstanceSelectorActivity.class, tap(main, "Change venue")).setup();
		listOf((ListFragment) selector.get().getSupportFragmentManager().findFragmentById(R.id.list_fragment), 4).performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(accessCodeDialog());
		// recreate destroys and rebuilds the activity. The dialog must not survive it, and no
		// venue is selected along the way.
		selector.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(accessCodeDialog());
		assertFalse(Instance.getSelectedInstanceId(SeedPreferences.getSettings(main)) == 1001);
	}

	@Test
	public void aChildEventOpensWithItsOwnSkinAndSettingsAndHomeGoesBack() throws Exception {
		MainActivity main = startApp();
		Intent intent = tap(main, "Other events");
		final ChildAppListActivity children = Robolectric.buildActivity(ChildAppListActivity.class, intent).setup().get();
		ListView list = listOf(children.getFragment(), 2);

		// The child event's id 1001 is passed as the click's id.
		list.performItemClick(null, 0, 1001);
		final Intent[] started = new Intent[1];
		// The child's start is waited for rather than expected at once, because it can come later
		// than the click.
		idleUntil("the child event's main menu", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = lastStarted();
				return started[0] != null;
			}
		});
		assertEquals(SubMainActivity.class.getName(), started[0].getComponent().getClassName());
		// The selected skin switches to the child's folder, and the settings for that folder hold
		// the child's event name.
		assertEquals("4508", SeedPreferences.getSelectedSkin(main));
		assertEquals("Partner Event", SeedPreferences.getSettings(main, "4508").getString("EventName", ""));

		SubMainActivity child = Robolectric.buildActivity(SubMainActivity.class, started[0]).setup().get();
		// The child screen reads its files from the child's skin folder.
		assertTrue(child.getSkinPath().contains("/4508/"));
		Intent home = tap(child, "Home");
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Going home restores the parent's skin and finishes the child screen.
		assertEquals("4507", SeedPreferences.getSelectedSkin(main));
		assertTrue(child.isFinishing());
	}

	@Test
	public void theSettingsKeepTheTogglesDispatchTheirRowsAndTheHeldDrawerOpensTheSecretPreferences() throws Exception {
		MainActivity main = startApp();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		// the event's reminders and calendar items; contact capture and web sync (GeneralFlags 16384 and 128)
		settings.edit().putInt("EventFlags", 32 | 64).putInt("GeneralFlags", settings.getInt("GeneralFlags", 0) | 16384 | 128).commit();
		// The line above writes EventFlags whole, as 96. GeneralFlags keeps its seeded bits and
		// gains 16384 and 128.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, tap(main, "Settings")).setup();
		SettingsActivity screen = controller.get();
		View components = screen.findViewById(R.id.settings_scroll_layout);

		SettingsReminderView reminders = views(components, SettingsReminderView.class).get(0);
		// Reminders start checked, and one click on the box turns both the reminder and calendar
		// settings off. The getBoolean defaults of true mean a missing key fails these checks.
		assertTrue(reminders.isChecked());
		reminders.findViewById(R.id.settings_reminder_checkbox).performClick();
		assertFalse(settings.getBoolean("alerts_reminders", true));
		assertFalse(settings.getBoolean("alerts_calendar", true));

		// sign up, web sync, privacy policy, terms, push topics
		List<ListCellLinkView> rows = views(components, ListCellLinkView.class);
		// The five link rows appear in the order the comment above lists them, and each is checked
		// by what its click starts.
		assertEquals(5, rows.size());
		// Dropped, as in the picker test, so that lastStarted below sees only what the rows start.
		startedActivities();
		rows.get(0).performClick();
		assertEquals("com.obvavia.cventconnect.contactcapture.ContactCaptureActivity", lastStarted().getComponent().getClassName());
		rows.get(1).performClick();
		assertEquals("com.obvavia.cventconnect.sociallogin.SocialLoginActivity", lastStarted().getComponent().getClassName());
		rows.get(2).performClick();
		assertEquals("http://127.0.0.1:8765/Html/privacy.html", lastStarted().getDataString());
		rows.get(3).performClick();
		assertEquals("http://127.0.0.1:8765/Html/terms.html", lastStarted().getDataString());
		rows.get(4).performClick();
		// The fifth row opens a dialog in place rather than starting an activity.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PushMessagesDialog);

		// hold the drawer pulled down: after ten seconds the secret preferences open
		View scroll = screen.findViewById(R.id.settings_scrollview);
		// A downward pull in three moves to y 900. The hold is then waited out by idleUntil, which
		// polls for a started activity.
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 300);
		touch(scroll, MotionEvent.ACTION_MOVE, 600);
		touch(scroll, MotionEvent.ACTION_MOVE, 900);
		final Intent[] started = new Intent[1];
		idleUntil("the secret preferences", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = lastStarted();
				return started[0] != null;
			}
		});
		SecretPreferencesActivity secret = Robolectric.buildActivity(SecretPreferencesActivity.class, started[0]).setup().get();
		ListView preferences = secret.getListView();
		// A real row view from the adapter is passed with position 0, so the click reaches the
		// first preference as a tap would.
		preferences.performItemClick(preferences.getAdapter().getView(0, null, preferences), 0, 0);
		// The first secret preference is the test-mode switch. It is saved in the default shared
		// preferences, not in the event's settings.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("test_mode", false));
		// Pausing and resuming makes the settings screen read the preference again and show its
		// test-mode label.
		controller.pause().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.test_mode_text).getVisibility());
	}

	@Test
	public void theSlidingMenuShowsEachItemsIconAtItsImagesSize() throws Exception {
		MainActivity main = startApp();
		// the fragment sliding menu: the first item opens, with the menu beside it
		SeedPreferences.getSettings(main).edit().putInt("MenuType", 2).commit();
		// The line above sets MenuType 2, which makes the menu screen forward to the first item's
		// screen, with the menu beside it as a fragment.
		MainActivity menu = startMainActivity(new Intent(main, MainActivity.class));
		Intent first = shadowOf(menu).getNextStartedActivity();
		DataListActivity schedule = Robolectric.buildActivity(DataListActivity.class, first).setup().get();
		// The sliding menu is a ListFragment under main_menu_wrapper. Its adapter is not filled
		// right away, hence the wait.
		final ListFragment sliding = (ListFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.main_menu_wrapper);
		idleUntil("the sliding menu's items", new Callable<Boolean>() {
			public Boolean call() {
				return sliding.getListAdapter() != null && sliding.getListAdapter().getCount() > 0;
			}
		});
		View row = sliding.getListAdapter().getView(0, null, sliding.getListView());
		CTComponentIcon icon = (CTComponentIcon) row.findViewById(R.id.sliding_menu_image);
		Drawable image = FileUtils.getDrawable(main, "menu_schedule.png");
		// A zero-width image would make the size checks pass trivially, so the bounds are checked
		// first.
		assertTrue(image.getBounds().width() > 0);
		// The icon's layout size must equal the menu image's own bounds.
		assertEquals(image.getBounds().width(), icon.getLayoutParams().width);
		assertEquals(image.getBounds().height(), icon.getLayoutParams().height);
	}

	@Test
	public void aMenuItemWhoseUriNamesNoActionSaysTheFeatureIsNotAvailable() throws Exception {
		MainActivity main = startApp();
		// The tap's Intent is ignored. The item names no action, so the main screen shows a
		// message dialog under the tag dialog instead.
		tap(main, "Coming soon");
		MessageDialogFragment dialog = (MessageDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog.getArguments().getString("message").startsWith("This feature is not available"));
	}
}
