/*
 * Each test starts the app, changes settings, then starts the main menu again so that its resume
 * checks the content server, and waits for that work with finishQueuedTasks before looking at the
 * results. The menu seen after an update is read from yet another start, since a menu built before
 * the background work ended does not show it. Results are checked in the version strings kept in
 * SeedPreferences, the menu items' names, the skin folder's files and the content provider's Ads
 * and Assets tables. Ads are switched on through resumeWithAds, which needs one more start to
 * fetch them and one more to show one.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.advertisements.AdHandler;
import com.obvavia.cventconnect.advertisements.AdType;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main menu's resume checks the content server for database, asset and ad updates (UpdateHelper) */
public class ContentUpdatesTest extends AppTestCase {

	/** Starts the app, then resumes the main menu once more with test_mode on, and waits for its update checks */
	private static MainActivity resumeWithUpdates() throws Exception {
		// The first start's tasks are finished before test_mode is set, so only the second start's
		// resume runs the update checks with it; test_mode goes in the default shared preferences,
		// not in SeedPreferences
		MainActivity main = startApp();
		finishQueuedTasks();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("test_mode", true).commit();
		MainActivity updated = startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		return updated;
	}

	/**
	 * The Name column of each menu item's tagged row, in layout order
	 */
	private static List<String> menuNames(MainActivity main) {
		List<String> names = new ArrayList<String>();
		for (CTComponentImage item : menuItems(main.findViewById(R.id.main_fragment_container))) {
			names.add(((ContentValues) item.getTag()).getAsString("Name"));
		}
		return names;
	}

	@Test
	public void theNextDatabaseUpdateIsAppliedOnceAndShowsInTheMenu() throws Exception {
		MainActivity main = resumeWithUpdates();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		assertEquals("2", settings.getString("UpdateVersion", ""));
		// The menu returned by resumeWithUpdates was built before the update was applied, so a new
		// start is needed to see the new item
		MainActivity again = startMainActivity(new Intent(main, MainActivity.class));
		assertTrue(menuNames(again).contains("Sponsors"));

		// with the row gone, another resume does not fetch and apply update 2 again
		ContentValues sql = new ContentValues();
		sql.put("sql", "DELETE FROM MenuItems WHERE _id = 2000");
		// An update through the sql uri runs the statement held under the sql key
		main.getContentResolver().update(Uri.parse(String.format(main.getString(R.string.sql_uri), main.getPackageName())), sql, null, null);
		// This start's resume runs the checks again; the next start only reads the resulting menu
		startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		assertFalse(menuNames(startMainActivity(new Intent(main, MainActivity.class))).contains("Sponsors"));
	}

	@Test
	public void preFeedAndStaticUpdatesAreAppliedAndTheirVersionsKept() throws Exception {
		MainActivity main = resumeWithUpdates();
		List<String> names = menuNames(startMainActivity(new Intent(main, MainActivity.class)));
		// The update replaces the items named Schedule and Venue info and adds the ones asserted
		// here
		assertTrue(names.toString(), names.contains("Agenda") && names.contains("Event photos") && names.contains("Venue guide"));
		assertFalse(names.contains("Schedule") || names.contains("Venue info"));
		SeedPreferences settings = SeedPreferences.getSettings(main);
		// Each kind of update keeps its own version string: the pre-update ends at 1, the feeds
		// and static updates at 2
		assertEquals("1", settings.getString("PreUpdateVersion", ""));
		assertEquals("2", settings.getString("FeedsVersion", ""));
		assertEquals("2", settings.getString("StaticVersion", ""));
	}

	@Test
	public void anAssetRowFetchesItsSkinBundleAndTheMenuShowsItsImage() throws Exception {
		MainActivity main = resumeWithUpdates();
		assertTrue(new File(skinFolder(), "menu_sponsors.png").exists());
		Cursor assets = main.getContentResolver().query(Uri.parse(String.format(main.getString(R.string.assets_uri), main.getPackageName())),
				null, "IsCached = 1", null, null);
		// Exactly one asset row is marked as cached after the check
		assertEquals(1, assets.getCount());
		assets.close();

		// A new start builds the menu with the fetched image
		for (CTComponentImage item : menuItems(startMainActivity(new Intent(main, MainActivity.class)).findViewById(R.id.main_fragment_container))) {
			if ("Sponsors".equals(((ContentValues) item.getTag()).getAsString("Name"))) {
				assertTrue(item.getDrawable() instanceof BitmapDrawable);
				return;
			}
		}
		throw new AssertionError("No Sponsors item");
	}

	/** Starts the app with ads on for the main menu, resumes it to fetch the ads, then once more to show one */
	private static MainActivity resumeWithAds(int bannersFor, int interstitialsFor) throws Exception {
		MainActivity main = startApp();
		finishQueuedTasks();
		// A frequency of 1 and durations of 2; the tests idle 3 seconds to get past those
		// durations
		SeedPreferences.getSettings(main).edit().putInt("AdsEnabledFor", bannersFor).putInt("InterstitialsEnabledFor", interstitialsFor)
				.putInt("AdFrequency", 1).putInt("AdDuration", 2).putInt("InterstitialDuration", 2).commit();
		startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		MainActivity shown = startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		return shown;
	}

	/** A malformed ads update leaves the ads that are there */
	@Test
	public void aMalformedAdsUpdateKeepsTheAds() throws Exception {
		MainActivity main = resumeWithAds(1, 0);
		// The ads update is written into the selected skin's cache folder, cut off in the middle
		// of its INSERT statement
		File update = new File(FileUtils.getCacheDirectory(main, "skins", SeedPreferences.getSelectedSkin(main), false, false), "update/ads-2.xml");
		Files.write(update.toPath(), "<response latest_version=\"2\"><updates id=\"2\"><update>INSERT INTO Ads VALUES (2003".getBytes());
		startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		// The sql uri takes a whole statement as the selection; the 3 rows the earlier fetch left
		// must still be there
		Cursor ads = main.getContentResolver().query(Uri.parse("content://com.obvavia.cventconnect/sql"), null, "SELECT _id FROM Ads", null, null);
		assertEquals(3, ads.getCount());
		ads.close();
	}

	@Test
	public void theBannerAdShowsOpensItsUrlAndClosesAfterItsDuration() throws Exception {
		MainActivity main = resumeWithAds(1, 0);
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.main_banner_ad_container);
		assertEquals(1, banner.getChildCount());
		assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());

		startedActivities();
		banner.getChildAt(0).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1:8765/Html/about.html", opened.getDataString());

		// 3 seconds is past the ad's duration of 2, so the banner is removed from its container
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, banner.getChildCount());
	}

	/** The banners of weights 3 and 1 are drawn about 3 to 1 */
	@Test
	public void eachBannerIsDrawnByItsWeight() throws Exception {
		MainActivity main = resumeWithAds(1, 0);
		SeedPreferences settings = SeedPreferences.getSettings(main);
		AdHandler ads = AdHandler.getInstance(main, (int) Instance.getSelectedInstanceId(settings));
		int second = 0;
		// The assertion expects banner2.png about a quarter of the time: 400 / 4 = 100 draws,
		// accepted strictly between 50 and 150
		for (int i = 0; i < 400; i++) {
			if (ads.getAd(main, settings, new AdType[] {AdType.BANNER_BOTTOM}, false).getImageName().equals("banner2.png")) {
				second++;
			}
		}
		assertTrue(String.valueOf(second), second > 50 && second < 150);
	}

	/** The system recreates the main menu while the interstitial shows, as on a rotation */
	@Test
	public void theMainMenuIsRecreatedWhileTheInterstitialShows() throws Exception {
		MainActivity main = resumeWithAds(0, 1);
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		// Waits for the tasks that this start's resume queued, after which the interstitial is
		// shown under its tag
		finishQueuedTasks();
		assertTrue(shown.get().getSupportFragmentManager().findFragmentByTag("interstitial") instanceof InterstitialDialogFragment);
		// Recreating it with the interstitial on screen; the test passes if the recreation and the
		// idle run without throwing
		shown.recreate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theInterstitialAdClosesAfterItsDurationAndNoAdShowsWithAdsOff() throws Exception {
		MainActivity main = resumeWithAds(0, 1);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("interstitial") instanceof InterstitialDialogFragment);
		// 3 seconds is past the interstitial's duration of 2, after which it is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("interstitial"));

		SeedPreferences.getSettings(main).edit().putInt("InterstitialsEnabledFor", 0).commit();
		MainActivity off = startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		assertNull(off.getSupportFragmentManager().findFragmentByTag("interstitial"));
		// Banners were off since resumeWithAds(0, 1), so the container stays empty too
		assertEquals(0, ((ViewGroup) off.findViewById(R.id.main_banner_ad_container)).getChildCount());
	}
}
