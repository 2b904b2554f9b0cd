/*
 * Exercises the radio screen opened from the "Music" menu entry and the song list it starts. The
 * first test finds the play and skip icons by their order among the CTComponentIcon views. It
 * moves the main looper's clock forward to let playback run, and checks the shown texts for
 * titles, artists and elapsed and total times. It then opens the list of played tracks and reads
 * each row's track_info text. The second test sets the HideTitles bit before opening both screens
 * and expects neither to install a custom action-bar view.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.cventconnect.Radio.RadioSongListCT;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.RadioFeedActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RadioTest extends AppTestCase {

	@Test
	public void tunePlaySkipAndPauseThenTheSongListShowsThePlayedTracks() throws Exception {
		Intent intent = tap(startApp(), "Music");
		assertEquals(RadioFeedActivity.class.getName(), intent.getComponent().getClassName());
		RadioFeedActivity radio = Robolectric.buildActivity(RadioFeedActivity.class, intent).setup().get();
		// A zero duration runs only the tasks already due, so setup work finishes without moving
		// the clock.
		idle(Duration.ZERO);
		View root = radio.findViewById(R.id.radio_feed_fragment_layout_root);
		List<CTComponentIcon> buttons = views(root, CTComponentIcon.class);
		// The icons are taken by position, the first as play/pause and the second as skip, so a
		// layout that reorders them breaks this test.
		CTComponentIcon play = buttons.get(0), skip = buttons.get(1);
		assertFalse("tuned", play.isDisabled());

		play.performClick();
		// 3.5 simulated seconds after play, the elapsed time reads 0:03 while the track's total
		// stays 3:05.
		idle(Duration.ofMillis(3500));
		assertTrue(texts(root).containsAll(List.of("Opening Night", "The Sample Band", "Live at the Venue", "0:03", "3:05")));

		skip.performClick();
		idle(Duration.ofMillis(2500));
		// Skip starts the next track from zero, so after 2.5 seconds it reads 0:02 of 3:32.
		assertTrue(texts(root).containsAll(List.of("Keynote Groove", "DJ Placeholder", "0:02", "3:32")));

		play.performClick();
		// The second click on play pauses, so five more seconds pass with the elapsed time frozen.
		idle(Duration.ofSeconds(5));
		assertTrue("paused at 0:02", texts(root).contains("0:02"));

		startedActivities();
		// "Recently Played"
		views(root, CTComponentButton.class).get(0).performClick();
		Intent songs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RadioSongListCT.class.getName(), songs.getComponent().getClassName());
		RadioSongListCT list = Robolectric.buildActivity(RadioSongListCT.class, songs).setup().get();
		idle(Duration.ZERO);
		assertTrue("the page title", texts(list.getSupportActionBar().getCustomView()).contains("Music"));
		ListView songList = views(list.findViewById(R.id.radio_list_layout_root), ListView.class).get(0);
		List<String> played = new ArrayList<String>();
		for (int i = 0; i < songList.getAdapter().getCount(); i++) {
			// Each row is built straight from the adapter with a null convertView, rather than
			// read from the list's laid-out children.
			View row = songList.getAdapter().getView(i, null, songList);
			for (TextView text : views(row, TextView.class)) {
				if (text.getId() == R.id.track_info) {
					played.add(text.getText().toString());
				}
			}
		}
		// Only the two tracks that were played are listed: the first track, then the one skip
		// moved to.
		assertEquals(List.of("Opening Night", "Keynote Groove"), played);
	}

	/** With the event's titles hidden, the radio and its song list start without a title in their bars */
	@Test
	public void theRadioScreensStartWithTheTitlesHidden() throws Exception {
		MainActivity main = startApp();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		// ORs the HideTitles bit into whatever GeneralFlags already holds, so the other flags stay
		// set.
		settings.edit().putInt("GeneralFlags", settings.getInt("GeneralFlags", 0) | GeneralSettingsFlags.HideTitles.toInt()).commit();
		RadioFeedActivity radio = Robolectric.buildActivity(RadioFeedActivity.class, tap(main, "Music")).setup().get();
		idle(Duration.ZERO);
		// A null custom view means the screen installed no title view in its bar.
		assertNull(radio.getSupportActionBar().getCustomView());

		startedActivities();
		views(radio.findViewById(R.id.radio_feed_fragment_layout_root), CTComponentButton.class).get(0).performClick();
		Intent songs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		RadioSongListCT list = Robolectric.buildActivity(RadioSongListCT.class, songs).setup().get();
		idle(Duration.ZERO);
		assertNull(list.getSupportActionBar().getCustomView());
	}

	/**
	 * Advances the main looper's clock by the duration and runs every task that falls due within
	 * it.
	 */
	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Collects the text of each TextView that views finds under root, in the order views returns
	 * them.
	 */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView text : views(root, TextView.class)) {
			texts.add(text.getText().toString());
		}
		return texts;
	}

}
