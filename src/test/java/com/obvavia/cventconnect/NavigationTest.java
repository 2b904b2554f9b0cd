package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvavia.cventconnect.activities.ChildAppListActivity;
import com.obvavia.cventconnect.activities.InstanceSelectorActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.SubMainActivity;
import com.obvavia.cventconnect.activities.SubMenuActivity;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The navigation screens from the main menu: submenus, the instance selector, child events, the menu's dead ends
 */
public class NavigationTest extends AppTestCase {

	/** Waits until the list fragment's list holds that many rows (headers and footers counted) */
	private static ListView listOf(final ListFragment fragment, final int rows) throws Exception {
		idleUntil("the list's rows", new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = fragment.getView() == null ? null : fragment.getListView().getAdapter();
				return adapter != null && adapter.getCount() == rows;
			}
		});
		return fragment.getListView();
	}

	/** The access code dialog on screen */
	private static AlertDialog accessCodeDialog() {
		AlertDialog shown = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.pass_text_entry) != null) {
				shown = (AlertDialog) dialog;
			}
		}
		return shown;
	}

	private static void enterAccessCode(String code) {
		AlertDialog dialog = accessCodeDialog();
		((EditText) dialog.findViewById(R.id.pass_text_entry)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent lastStartedActivity() {
		Intent intent, last = null;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = intent;
		}
		return last;
	}

	@Test
	public void aSubMenuListsItsItemsAndDispatchesATap() throws Exception {
		MainActivity main = startApp();
		Intent intent = tap(main, "More");
		SubMenuActivity subMenu = Robolectric.buildActivity(SubMenuActivity.class, intent).setup().get();
		// the submenu's header (its menu item's image), its two items, the footer
		ListView list = listOf((ListFragment) subMenu.getSupportFragmentManager().findFragmentById(R.id.list_fragment), 4);
		assertEquals("Call us", ((android.database.Cursor) list.getAdapter().getItem(2)).getString(1));

		list.performItemClick(null, 1, 0);
		Intent website = lastStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://127.0.0.1:8765/Html/about.html", website.getDataString());
	}

	@Test
	public void pickingAnInstanceSelectsItAndAnAccessCodeIsAskedFor() throws Exception {
		MainActivity main = startApp();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		Intent intent = tap(main, "Change venue");
		InstanceSelectorActivity selector = Robolectric.buildActivity(InstanceSelectorActivity.class, intent).setup().get();
		ListFragment fragment = (ListFragment) selector.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		// Main Hall, Riverside, VIP Lounge and the footer
		listOf(fragment, 4).performItemClick(null, 1, 0);
		assertEquals(2, Instance.getSelectedInstanceId(settings));
		assertTrue(selector.isFinishing());

		selector = Robolectric.buildActivity(InstanceSelectorActivity.class, intent).setup().get();
		fragment = (ListFragment) selector.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		listOf(fragment, 4).performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		enterAccessCode("guess");
		assertTrue(selector.getSupportFragmentManager().findFragmentByTag("wrongPassword") instanceof MessageDialogFragment);
		assertEquals(2, Instance.getSelectedInstanceId(settings));
		assertFalse(selector.isFinishing());

		enterAccessCode("VIP2026");
		assertEquals(1001, Instance.getSelectedInstanceId(settings));
		assertTrue(selector.isFinishing());
	}

	@Test
	public void aChildEventOpensWithItsOwnSkinAndSettingsAndHomeGoesBack() throws Exception {
		MainActivity main = startApp();
		Intent intent = tap(main, "Other events");
		final ChildAppListActivity children = Robolectric.buildActivity(ChildAppListActivity.class, intent).setup().get();
		ListView list = listOf(children.getFragment(), 2);

		list.performItemClick(null, 0, 1001);
		final Intent[] started = new Intent[1];
		idleUntil("the child event's main menu", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = lastStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(SubMainActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("4508", SeedPreferences.getSelectedSkin(main));
		assertEquals("Partner Event", SeedPreferences.getSettings(main, "4508").getString("EventName", ""));

		SubMainActivity child = Robolectric.buildActivity(SubMainActivity.class, started[0]).setup().get();
		assertTrue(child.getSkinPath().contains("/4508/"));
		Intent home = tap(child, "Home");
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("4507", SeedPreferences.getSelectedSkin(main));
		assertTrue(child.isFinishing());
	}

	@Test
	public void aMenuItemWhoseUriNamesNoActionSaysTheFeatureIsNotAvailable() throws Exception {
		MainActivity main = startApp();
		tap(main, "Coming soon");
		MessageDialogFragment dialog = (MessageDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog.getArguments().getString("message").startsWith("This feature is not available"));
	}
}
