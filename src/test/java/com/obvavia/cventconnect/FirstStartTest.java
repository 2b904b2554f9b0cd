/*
 * Drives the app's first start against the local test server and checks what it leaves behind: the
 * copied database, the seeded settings, the downloaded skin and the main menu built from them.
 * Each test starts the app through AppTestCase's helpers. The later tests change the seeded menu
 * or settings, then start a fresh MainActivity to see the effect.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FirstStartTest extends AppTestCase {

	@Test
	public void firstStartCopiesTheDatabaseDownloadsTheSkinAndBuildsTheMenuGrid() throws Exception {
		Context context = EventApplication.getContext();
		// The database file already exists before any activity starts, and the seeded settings
		// below are read the same way, before startApp runs.
		assertTrue(context.getDatabasePath("4507.sqlite").exists());
		SeedPreferences settings = SeedPreferences.getSettings(context);
		assertEquals(1, settings.getInt("MenuType", 0));
		// The cloud directory points at the local test server's address, so the skin download that
		// startApp triggers is served locally.
		assertEquals("http://127.0.0.1:8765/", settings.getString("CloudDirectory", ""));

		MainActivity main = startApp();
		// The marker file is written once the skin has finished. The menu image shows that the
		// skin's files arrived.
		assertTrue(new File(skinFolder(), ".skin_completed").exists());
		assertTrue(new File(skinFolder(), "menu_schedule.png").exists());

		List<CTComponentImage> items = menuItems(main.findViewById(R.id.main_fragment_container));
		assertEquals(48, items.size());
		System.out.println("Main menu:");
		for (CTComponentImage item : items) {
			// Each menu item carries its row as a ContentValues tag, and its Name is printed so
			// the test's output can be read.
			System.out.println("  " + ((android.content.ContentValues) item.getTag()).getAsString("Name"));
		}
	}

	/** The system recreates the first screen while its skin downloads, as on a rotation: the one download restarts it once */
	@Test
	public void theFirstScreenIsRecreatedWhileTheSkinDownloads() throws Exception {
		// Only create runs, so the first screen is recreated before it has ever started or
		// resumed.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create();
		// Holding the server keeps the skin download open across the recreation. The finally
		// releases it even if recreate throws, so later waits are not left blocked.
		sServer.hold();
		try {
			first.recreate();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			sServer.release();
		}
		idleUntil("the skin", new Callable<Boolean>() {
			public Boolean call() {
				return new File(skinFolder(), ".skin_completed").exists();
			}
		});
		finishQueuedTasks();
		// The assertion counts with frequency rather than comparing the whole list: it needs
		// exactly one MainActivity start among whatever else was started.
		assertEquals(1, Collections.frequency(startedActivities(), MainActivity.class.getName()));
	}

	/** A menu shorter than one row, two items in three columns, lays out */
	@Test
	public void aMenuOfFewerItemsThanColumnsShowsThem() throws Exception {
		MainActivity main = startApp();
		ContentValues sql = new ContentValues();
		// Deletes every top-level item whose SortID is above 2, which leaves the two items named
		// in the comment above for a three-column menu.
		sql.put("sql", "DELETE FROM MenuItems WHERE ParentMenuItemID = 0 AND SortID > 2");
		main.getContentResolver().update(Uri.parse("content://com.obvavia.cventconnect/sql"), sql, null, null);
		MainActivity shorter = startMainActivity(new Intent(main, MainActivity.class));
		assertEquals(2, menuItems(shorter.findViewById(R.id.main_fragment_container)).size());
	}

	@Test
	public void slidingMenuModeOpensTheFirstMenuItem() throws Exception {
		MainActivity main = startApp();
		// MenuType 0 replaces the seeded 1 checked in the first test. commit writes it
		// synchronously, before the new MainActivity reads it.
		SeedPreferences.getSettings(main).edit().putInt("MenuType", 0).commit();

		MainActivity sliding = startMainActivity(new Intent(main, MainActivity.class));
		// In this mode the menu screen finishes at once and only forwards to the first item, whose
		// id it stores in the settings.
		assertTrue(sliding.isFinishing());
		Intent opened = shadowOf(sliding).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals("com.obvavia.cventconnect.activities.DataListActivity", opened.getComponent().getClassName());
		assertTrue(SeedPreferences.getSettings(main).getInt("FirstMenuItemID", 0) > 0);
	}
}
