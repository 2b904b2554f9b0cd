/*
 * Covers the main menu's optional features that GeneralFlags switches: the featured-items pager,
 * the weather overlay, the news ticker, the countdown and the settings button. It also covers the
 * countdown hiding itself after its date, the intro video playing on the first start only, and the
 * app-update offer being made once. startWithFlags starts the app, makes the first instance
 * current, writes the flags and starts a fresh MainActivity, which builds its menu with those
 * flags. Tests that wait for loaded content poll the main looper through idleUntil.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.RawMediaPlayerActivity;
import com.obvavia.cventconnect.adapters.FeatureStatePagerCursorAdapter;
import com.obvavia.cventconnect.fragments.FeatureFragment;
import com.obvavia.cventconnect.controllers.WeatherDialogControl;
import com.obvavia.cventconnect.fragments.dialogs.AppUpdateDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MainMenuFeaturesTest extends AppTestCase {

	/** Starts the skinned main menu for the first instance, as the instance selector leaves it, with these GeneralFlags */
	private MainActivity startWithFlags(int generalFlags) throws Exception {
		MainActivity main = startApp();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		// The cursor must be moved to its first row before getInstanceFromCursor reads from it.
		Instance.getInstanceFromCursor(moveToFirst(Instance.getInstanceCursor(main, 1))).setAsCurrentInstance(settings);
		settings.edit().putInt("GeneralFlags", generalFlags).commit();
		return startMainActivity(new Intent(main, MainActivity.class));
	}

	private static android.database.Cursor moveToFirst(android.database.Cursor c) {
		// The boolean result is ignored; on an empty cursor the position stays before the first
		// row.
		c.moveToFirst();
		return c;
	}

	@Test
	public void featuresWeatherTickerAndCountdownShowWhenTheirFlagsAreOn() throws Exception {
		// SettingsEnabled, WeatherEnabled, TickerEnabled, CountDownEnabled, MenuFeatureEnabled
		final MainActivity main = startWithFlags(1 | 2 | 8 | 16 | 256);

		final ViewPager features = (ViewPager) main.findViewById(R.id.main_features);
		final FeatureStatePagerCursorAdapter adapter = (FeatureStatePagerCursorAdapter) features.getAdapter();
		idleUntil("the featured items", new Callable<Boolean>() {
			public Boolean call() {
				// getItem(0) may not be inflated yet, so the wait also requires a root view that
				// carries a tag.
				FeatureFragment first = (FeatureFragment) adapter.getItem(0);
				return adapter.getCount() == 3 && first != null && first.getRootView() != null && first.getRootView().getTag() != null;
			}
		});
		assertEquals(View.VISIBLE, features.getVisibility());
		// The result is discarded so that the list read after the click holds only the activities
		// the click starts.
		startedActivities();
		((FeatureFragment) adapter.getItem(0)).getRootView().performClick();
		// Clicking the first featured item opens a DataListActivity and nothing else.
		assertEquals("[com.obvavia.cventconnect.activities.DataListActivity]", startedActivities().toString());

		final TextView city = (TextView) main.findViewById(R.id.weather_city_label);
		idleUntil("the weather", new Callable<Boolean>() {
			public Boolean call() {
				return "Springfield".equals(city.getText().toString());
			}
		});
		// The temperature is read only after the city label has loaded, so both come from the same
		// weather load.
		assertEquals("75/60", ((TextView) main.findViewById(R.id.weather_temperature_label)).getText().toString());
		main.findViewById(R.id.weather_overlay_layout).performClick();
		// Idling runs the posted fragment transaction that adds the weather dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("weather_fragment") instanceof WeatherDialogControl);

		final TextSwitcher ticker = (TextSwitcher) main.findViewById(R.id.tickerText);
		idleUntil("the ticker", new Callable<Boolean>() {
			public Boolean call() {
				// a story of Feeds/ticker.xml (the tickers of the first and the restarted menu share Ticker's static index)
				return Arrays.asList("Welcome to the CventConnect Sample Event", "Registration opens at 8:00 in the Main Hall",
						"The keynote starts at 10:00").contains(((TextView) ticker.getCurrentView()).getText().toString());
			}
		});

		assertEquals(View.VISIBLE, main.findViewById(R.id.main_countdown_timer_layout).getVisibility());
		// A positive day count means the seeded countdown date still lies ahead.
		assertTrue(Integer.parseInt(((TextView) main.findViewById(R.id.countdown_timer_text_days)).getText().toString()) > 0);
		View settingsButton = main.findViewById(R.id.main_settings);
		assertEquals(View.VISIBLE, settingsButton.getVisibility());
		// The width is checked as well, since a visible button could still be laid out with no
		// width.
		assertTrue(settingsButton.getLayoutParams().width > 0);
		startedActivities();
		settingsButton.performClick();
		assertEquals("[com.obvavia.cventconnect.activities.SettingsActivity]", startedActivities().toString());
	}

	@Test
	public void featuresWeatherTickerAndCountdownStayHiddenWhenTheirFlagsAreOff() throws Exception {
		MainActivity main = startWithFlags(0);
		assertEquals(View.GONE, main.findViewById(R.id.main_features).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.weather_overlay_layout).getVisibility());
		assertNull(main.findViewById(R.id.ticker));
		assertEquals(View.GONE, main.findViewById(R.id.main_countdown_timer_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_settings).getVisibility());
	}

	@Test
	public void aCountdownToAPassedDateHidesItself() throws Exception {
		MainActivity main = startApp();
		// A CountdownDate of 1000 is long past, so the restarted menu hides the countdown layout's
		// first child.
		SeedPreferences.getSettings(main).edit().putInt("CountdownDate", 1000).commit();
		MainActivity again = startMainActivity(new Intent(main, MainActivity.class));
		View countdown = ((android.view.ViewGroup) again.findViewById(R.id.main_countdown_timer_layout)).getChildAt(0);
		assertEquals(View.GONE, countdown.getVisibility());
	}

	@Test
	public void theIntroPlaysOnTheFirstStartOnly() throws Exception {
		// The test's first MainActivity queues the intro player.
		MainActivity first = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(startedActivities().contains("com.obvavia.cventconnect.activities.RawMediaPlayerActivity"));
		RawMediaPlayerActivity player = org.robolectric.Robolectric.buildActivity(RawMediaPlayerActivity.class).setup().get();
		// The player is built without an intent, and its video view is expected to play the
		// bundled raw intro resource.
		assertEquals("android.resource://com.obvavia.cventconnect/" + R.raw.intro,
				shadowOf((VideoView) player.findViewById(R.id.surface)).getVideoURIString());
		// A second start of MainActivity must not queue the player again.
		startMainActivity(new Intent(first, MainActivity.class));
		assertFalse(startedActivities().contains("com.obvavia.cventconnect.activities.RawMediaPlayerActivity"));
	}

	@Test
	public void aNewerAppVersionIsOfferedOnce() throws Exception {
		MainActivity main = startApp();
		// Without test mode, no update dialog appears.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

		// the test version file offers version 2 of the app
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("test_mode", true).commit();
		final MainActivity updated = startMainActivity(new Intent(main, MainActivity.class));
		idleUntil("the update offer", new Callable<Boolean>() {
			public Boolean call() {
				// The dialog arrives only after the version check completes, hence the polling.
				return updated.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AppUpdateDialogFragment;
			}
		});

		final SeedPreferences settings = SeedPreferences.getSettings(main);
		final MainActivity again = startMainActivity(new Intent(main, MainActivity.class));
		idleUntil("the second check", new Callable<Boolean>() {
			public Boolean call() {
				// The counter's change shows that the restarted menu's check has run, so the
				// missing dialog afterwards means the offer was not repeated.
				return settings.getInt("CheckAppUpdateCount", 0) == 3;
			}
		});
		assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
	}
}
