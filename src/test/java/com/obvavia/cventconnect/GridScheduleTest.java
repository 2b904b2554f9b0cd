/*
 * Checks the landscape grid schedule: one row per location, events placed and sized on a time axis
 * by their start and duration, horizontal scrolling shared by every row, the now-indicator, the
 * favourite star and the day spinner. openSchedule stores the day in the settings, starts the
 * Schedule from the main menu's item and polls until the grid's rows hold events. rows, first and
 * texts then search the resulting view tree. Some tests first rewrite the seeded tables through
 * the provider's sql URI so that a day, a time or a link exists for the grid to show.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.controllers.ScheduleHintDialogControl;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.gridsched.CurrentTimeIndicatorView;
import com.obvavia.cventconnect.gridsched.GridSchedWorkspace;
import com.obvavia.cventconnect.gridsched.LocationAxisView;
import com.obvavia.cventconnect.gridsched.TimeAxisView;
import com.obvavia.cventconnect.gridsched.widget.AbsHListView;
import com.obvavia.cventconnect.gridsched.widget.HListView;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The grid schedule: the Schedule (events) in landscape, where EventFlags has ShowGridHorizontal */
@Config(qualifiers = "land")
public class GridScheduleTest extends AppTestCase {

	/**
	 * Returns the first match that views finds under view, or null when there is none, so callers
	 * can poll for views that are still being built.
	 */
	private static <T extends View> T first(View view, Class<T> type) {
		List<T> found = views(view, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The grid's rows of events, once each location's row holds its events */
	private static List<HListView> rows(DataListActivity schedule) {
		// Searches inside the first GridSchedWorkspace only. The tests take the order of the
		// result as the location axis order: the Main Stage row first, then the Room A row.
		return views(first(schedule.findViewById(R.id.layout_root), GridSchedWorkspace.class), HListView.class);
	}

	/** Opens the Schedule on that day (time interval) and waits until that many rows hold events */
	private static DataListActivity openSchedule(MainActivity main, int day, final int rowsWithEvents) throws Exception {
		// The day has to be in the settings before the activity is built, because the Schedule
		// reads it while it sets up. commit rather than apply writes it synchronously.
		SeedPreferences.getSettings(main).edit().putInt(DataListActivity.PREF_KEY_TIME_INTERVAL_ID, day).commit();
		final DataListActivity schedule = Robolectric.buildActivity(DataListActivity.class, tap(main, "Schedule")).setup().get();
		idleUntil("the grid's rows", new Callable<Boolean>() {
			public Boolean call() {
				int filled = 0;
				for (HListView row : rows(schedule)) {
					// A row counts as filled once it holds a CTCellList, the container of its
					// event cells.
					filled += first(row, CTCellList.class) != null ? 1 : 0;
				}
				// The count must be equal, not at least: with rowsWithEvents 2 the wait goes on
				// while only one row is filled, and it never ends if three rows are filled.
				return first(schedule.findViewById(R.id.layout_root), GridSchedWorkspace.class) != null && filled == rowsWithEvents;
			}
		});
		return schedule;
	}

	/**
	 * Collects the non-empty texts of every view of that type, so blank labels in the axes do not
	 * take a place in the list.
	 */
	private static <T extends TextView> List<String> texts(View view, Class<T> type) {
		List<String> texts = new ArrayList<String>();
		for (T text : views(view, type)) {
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static void drag(View view, float fromX, float toX) {
		// One gesture made of a down, two moves and an up, 10 ms apart, at y 20. For a drag from
		// 300 to 100, the moves go to 200 and then 100: a 200-pixel drag to the left.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, 20, 0));
		// Idling the main looper lets posted scroll and layout work finish before the caller reads
		// positions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theGridPlacesEventsByLocationStartAndDurationAndScrollsItsRowsTogether() throws Exception {
		MainActivity main = ContentScreens.startAtMainHall();
		DataListActivity schedule = openSchedule(main, 1, 2);
		assertTrue("the first-time hint", schedule.getSupportFragmentManager().findFragmentByTag("Grid Hint") instanceof ScheduleHintDialogControl);
		View grid = schedule.findViewById(R.id.layout_root);
		assertEquals("[Main Stage, Room A, Room B]", texts(first(grid, LocationAxisView.class), TextView.class).toString());
		TimeAxisView timeAxis = first(grid, TimeAxisView.class);
		assertEquals("9:00 AM", ((TextView) first(timeAxis, TextView.class)).getText().toString());
		// One child of the time axis spans half an hour, and it is the unit for every width and
		// offset below.
		int halfHour = timeAxis.getChildAt(0).getWidth();

		// Opening Keynote 9:00-10:00 on the Main Stage, Mobile Workshop 11:00-13:00 in Room A
		List<HListView> rows = rows(schedule);
		View keynote = ((ViewGroup) first(rows.get(0), CTCellList.class)).getChildAt(0);
		View workshop = ((ViewGroup) first(rows.get(1), CTCellList.class)).getChildAt(0);
		assertEquals("Opening Keynote", texts(keynote, CTComponentText.class).get(0));
		assertEquals("Mobile Workshop", texts(workshop, CTComponentText.class).get(0));
		// Worked example: the axis starts at 9:00, so the 9:00 keynote sits at 0 and its one hour
		// is 2 half-hours wide. The workshop starts two hours in, 4 half-hours from the left, and
		// its two hours are 4 half-hours wide.
		assertEquals(0, keynote.getLeft());
		assertEquals(2 * halfHour, keynote.getWidth());
		assertEquals(4 * halfHour, workshop.getLeft());
		assertEquals(4 * halfHour, workshop.getWidth());

		// Dragging the Room A row alone must move every horizontal list, the axes included, to the
		// same xPos of 200, the distance dragged.
		drag(rows.get(1), 300, 100);
		for (AbsHListView list : views(grid, AbsHListView.class)) {
			assertEquals(list.getClass().getSimpleName(), 200, list.getXPos());
		}

		// Opens the same day with the same rows again. The hint fragment is absent this time, so
		// its first showing is remembered between openings.
		DataListActivity again = openSchedule(main, 1, 2);
		assertNull("the hint shows once", again.getSupportFragmentManager().findFragmentByTag("Grid Hint"));
	}

	/** A parent's schedule spans that day's events of the parent only: speaker 1's Monday is the keynote's hour */
	@Test
	public void aParentsScheduleSpansItsOwnEventsOfTheDay() throws Exception {
		MainActivity main = startApp();
		// The URI is filled in from a resource template with the package name and the arguments
		// shown. The projection comes from a resource array too.
		Cursor span = main.getContentResolver().query(Uri.parse(String.format(main.getString(R.string.timespan_for_parent_uri),
				main.getPackageName(), 1, 0, 1, DataType.Item, 1)), main.getResources().getStringArray(R.array.timespan_projection), null, null, null);
		assertTrue(span.moveToFirst());
		// The two columns differ by 3600 seconds, one hour, the span the comment above gives for
		// speaker 1's Monday.
		assertEquals(1906722000L, span.getLong(0));
		assertEquals(1906725600L, span.getLong(1));
		span.close();
	}

	/**
	 * Runs one SQL statement through the app's provider by putting it under the key sql in an
	 * update. No selection or arguments are passed.
	 */
	private static void sql(MainActivity main, String sql) {
		ContentValues values = new ContentValues();
		values.put("sql", sql);
		main.getContentResolver().update(Uri.parse("content://com.obvavia.cventconnect/sql"), values, null, null);
	}

	/** An event of one day shows that day's grid */
	@Test
	public void anEventOfOneDayShowsItsGrid() throws Exception {
		MainActivity main = ContentScreens.startAtMainHall();
		// Removes every interval of instance 1 except _id 1, so only one day is left. The grid
		// must still show its two filled rows.
		sql(main, "DELETE FROM TimeIntervals WHERE InstanceId = 1 AND _id <> 1");
		openSchedule(main, 1, 2);
	}

	@Test
	public void theTimeIntervalSpinnerPicksTheDayShownWithTheTimeNowAndACellsStarFavouritesItsEvent() throws Exception {
		MainActivity main = ContentScreens.startAtMainHall();
		// today's interval, where the Mobile Workshop also runs from half an hour ago to half an hour from now
		final int now = (int) (System.currentTimeMillis() / 1000);
		// A 24-hour interval centred on now: 43200 seconds on each side.
		sql(main, "INSERT INTO TimeIntervals VALUES (3001, 1, 'Today', " + (now - 43200) + ", " + (now + 43200) + ", 'Today')");
		// The time runs 1800 seconds, half an hour, on each side of now, so now falls at its
		// middle.
		sql(main, "INSERT INTO Times VALUES (3001, " + (now - 1800) + ", " + (now + 1800) + ")");
		sql(main, "INSERT INTO TimeAssociations VALUES (3001, 2, 2, 3001)");
		// the days by start: the preview day, today, Monday and Tuesday
		final DataListActivity schedule = openSchedule(main, 3001, 1);

		// the now-line stands in the middle of the workshop, which runs from half an hour ago to half an hour from now
		View grid = schedule.findViewById(R.id.layout_root);
		ImageView indicator = first(first(grid, CurrentTimeIndicatorView.class), ImageView.class);
		CTCellList workshop = first(rows(schedule).get(1), CTCellList.class);
		View event = workshop.getChildAt(0);
		// The indicator's centre must fall within 15 pixels of the event's centre, because now is
		// the workshop's midpoint.
		assertEquals((event.getLeft() + event.getRight()) / 2, (indicator.getLeft() + indicator.getRight()) / 2, 15);

		// the workshop's star, scrolled into view
		drag(rows(schedule).get(1), 300, 100);
		// The star's position is read after the drag and in window coordinates, because the tap
		// goes to the decor view and is routed down from there.
		int[] star = new int[2];
		workshop.getFavoritesIcon().getLocationInWindow(star);
		long t = SystemClock.uptimeMillis();
		View window = schedule.getWindow().getDecorView();
		// Touching one pixel inside the star's top-left corner keeps the point on the icon
		// whatever the icon's size.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, star[0] + 1, star[1] + 1, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, star[0] + 1, star[1] + 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The same sql URI also answers queries: the selection argument carries the SELECT itself.
		Cursor favorite = main.getContentResolver().query(Uri.parse("content://com.obvavia.cventconnect/sql"), null,
				"SELECT Favorite FROM UserData WHERE ParentType = 2", null, null);
		assertTrue(favorite.moveToFirst());
		assertEquals(1, favorite.getInt(0));
		favorite.close();

		final Spinner days = first(schedule.getWindow().getDecorView(), Spinner.class);
		// Four days in start order, as the comment above lists them. Index 3 is the last one,
		// Tuesday.
		assertEquals(4, days.getCount());
		days.setSelection(3);
		idleUntil("Tuesday's grid", new Callable<Boolean>() {
			public Boolean call() {
				List<HListView> rows = rows(schedule);
				// Tuesday's grid counts as shown once it has three rows and the first and third
				// rows hold the named events.
				return rows.size() == 3 && texts(rows.get(0), CTComponentText.class).contains("Closing Panel")
						&& texts(rows.get(2), CTComponentText.class).contains("Exhibitor Showcase");
			}
		});
	}
}
