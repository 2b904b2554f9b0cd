/*
 * Checks the content lists of the app under Robolectric: tab titles and rows, search and its saved
 * suggestions, the totals download and its throttling, the options panel's filters and sort, My
 * Schedule, favouriting with its reminder alarm and notification, and voting. Each test starts at
 * Main Hall and opens a list from the menu, while ContentScreens helpers pick a tab, read its row
 * names and wait for reloads. The helpers here drive the options panel (open it, choose an item by
 * its title, close it so the list applies the choice), run the totals task at a chosen clock time,
 * and answer the vote dialog. Favourites and votes are checked in the UserData table by ParentID
 * and ParentType.
 */
package com.obvavia.cventconnect;

import static com.obvavia.cventconnect.ContentScreens.cell;
import static com.obvavia.cventconnect.ContentScreens.currentTab;
import static com.obvavia.cventconnect.ContentScreens.names;
import static com.obvavia.cventconnect.ContentScreens.one;
import static com.obvavia.cventconnect.ContentScreens.openList;
import static com.obvavia.cventconnect.ContentScreens.pager;
import static com.obvavia.cventconnect.ContentScreens.reloaded;
import static com.obvavia.cventconnect.ContentScreens.showTab;
import static com.obvavia.cventconnect.ContentScreens.startAtMainHall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import android.database.Cursor;
import android.net.Uri;

import com.amazonaws.tvmclient.AmazonClientManager;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.asynctasks.UpdateUserDataTotalsAsyncTask;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.amazon.DynamoDBManager;
import com.obvavia.cventconnect.controllers.OptionsPanel;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentSearch;
import com.obvavia.cventconnect.ctcontrols.components.CTSelectInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.fragments.DataListFragment;
import com.obvavia.cventconnect.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.obvavia.cventconnect.receivers.EventReminderReceiver;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.Installation;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The content lists from the main menu of the app started at the Main Hall venue: sessions, speakers, exhibitors,
 * sponsors and a generic list, their day tabs, search, filters, My Schedule and user data
 */
public class ContentListsTest extends AppTestCase {

	@Test
	public void scheduleShowsDayTabsAndHidesPastSessions() throws Exception {
		MainActivity main = startAtMainHall();
		DataListActivity list = openList(tap(main, "Schedule"));

		// Four tabs: Coming Up, All, then the two day tabs.
		assertEquals(4, pager(list).getAdapter().getCount());
		assertEquals(Arrays.asList("Coming Up", "All", "Monday", "Tuesday"), Arrays.asList(pager(list).getAdapter().getPageTitle(0),
				pager(list).getAdapter().getPageTitle(1), pager(list).getAdapter().getPageTitle(2), pager(list).getAdapter().getPageTitle(3)));
		// Tab 1 is All; the two Mobile Workshop rows are separate sessions with the same name.
		DataListFragment all = showTab(list, 1);
		// the preview night of 2020 is past and hidden
		assertEquals(Arrays.asList("Opening Keynote", "Mobile Workshop", "Closing Panel", "Exhibitor Showcase", "Mobile Workshop"), names(all));
		CTCellList keynote = (CTCellList) cell(all, 0);
		// The first line of a session cell shows its location.
		assertEquals("Main Stage", keynote.getCellLines().get(0).getTextView().getText().toString());
		// Tab 3, Tuesday, holds three of the five sessions.
		assertEquals(Arrays.asList("Closing Panel", "Exhibitor Showcase", "Mobile Workshop"), names(showTab(list, 3)));
	}

	/** With the date slider off, the schedule lists all its sessions in one tab */
	@Test
	public void withTheDateSliderOffTheScheduleListsAllItsSessions() throws Exception {
		MainActivity main = startAtMainHall();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		// Clears only the DateSliderEnabled bit of EventFlags and keeps the other bits; with the
		// slider off, the single All tab holds the same five sessions that the All tab shows with
		// it on.
		settings.edit().putInt("EventFlags", settings.getInt("EventFlags", 0) & ~OptionSettingsFlags.DateSliderEnabled.toInt()).commit();
		DataListActivity list = openList(tap(main, "Schedule"));
		assertEquals(1, pager(list).getAdapter().getCount());
		assertEquals("All", pager(list).getAdapter().getPageTitle(0));
		assertEquals(Arrays.asList("Opening Keynote", "Mobile Workshop", "Closing Panel", "Exhibitor Showcase", "Mobile Workshop"), names(currentTab(list)));
	}

	@Test
	public void eachDataTypeOfTheMenuListsItsRows() throws Exception {
		MainActivity main = startAtMainHall();
		// currentTab reads the tab each list opens on; these lists are checked without picking a
		// tab.
		assertEquals(Arrays.asList("Dr. Ada Keynote", "Grace Panelist", "Alan Workshop"), names(currentTab(openList(tap(main, "Speakers")))));
		assertEquals(Arrays.asList("Acme Displays", "Globex Booths"), names(currentTab(openList(tap(main, "Exhibitors")))));
		assertEquals(Arrays.asList("Initech", "Umbrella Corp"), names(currentTab(openList(tap(main, "Sponsors")))));
		assertEquals(Arrays.asList("Grand Hotel", "Budget Inn"), names(currentTab(openList(tap(main, "Hotels")))));
	}

	@Test
	public void searchFindsSessionsByNameAndSavesTheQuery() throws Exception {
		MainActivity main = startAtMainHall();
		DataListActivity list = openList(tap(main, "Schedule"));
		showTab(list, 1);
		// The search view is the first child of the search animation container.
		CTComponentSearch search = (CTComponentSearch) ((android.view.ViewGroup) list.findViewById(R.id.search_animation_container)).getChildAt(0);

		search.getTextInput().getInput().setText("workshop");
		search.getSubmitButton().performClick();
		// Matching ignores case: the lower-case query finds both Mobile Workshop sessions.
		assertEquals(Arrays.asList("Mobile Workshop", "Mobile Workshop"), names(reloaded(list, 2)));
		// The submitted query is stored by the app's suggestion provider and read back through its
		// content URI; the first row's query column holds the exact text.
		Cursor suggestions = main.getContentResolver().query(Uri.parse("content://com.obvavia.cventconnect.providers.seedsuggestionprovider/suggestions"),
				null, null, null, null);
		assertTrue(suggestions.moveToFirst());
		assertEquals("workshop", suggestions.getString(suggestions.getColumnIndex("query")));

		// the empty query
		search.getTextInput().getClearButton().performClick();
		assertEquals("All", pager(list).getAdapter().getPageTitle(pager(list).getCurrentItem()));
		reloaded(list, 5);
	}

	@Test
	public void userDataTotalsAreDownloadedAndShownInTheCells() throws Exception {
		MainActivity main = startAtMainHall();
		DataListActivity list = openList(tap(main, "Schedule"));
		// The totals come from a queued task started with the list, so the tasks are run before
		// the table is read.
		AppTestCase.finishQueuedTasks();
		assertEquals("42", one("SELECT TotalFavorites FROM UserDataTotals WHERE ParentID = 1 AND ParentType = 2"));
		DataListFragment all = showTab(list, 1);
		CTCellList keynote = (CTCellList) cell(all, 0);
		// The cell shows the same total, 42, as the UserDataTotals row with ParentID 1 and
		// ParentType 2.
		assertEquals(42, keynote.getTotalFavorites());
	}

	/** The totals' update waits 15 minutes after a run, but not past a restart of its clock */
	@Test
	public void userDataTotalsWaitFifteenMinutesAfterARun() throws Exception {
		MainActivity main = startAtMainHall();
		long now = new TotalsClock().now();
		// Traced: the run at now goes ahead; at now + 1000 ms it is under 15 minutes after that
		// run and is refused; at now + 900000 ms the full 15 minutes have passed and it runs
		// again.
		assertTrue(update(main, now));
		assertFalse(update(main, now + 1000));
		assertTrue(update(main, now + 15 * 60000));
		// A time of 1000 lies before the last run, which the task treats as a restart of its
		// clock, so it runs without waiting.
		assertTrue(update(main, 1000));
	}

	/** Runs the totals' update as the lists start it, at that time of its clock */
	private static boolean update(MainActivity main, final long time) throws Exception {
		// Overrides getCurrentTime so the throttling reads the given time instead of the clock.
		UpdateUserDataTotalsAsyncTask task = new UpdateUserDataTotalsAsyncTask(main) {
			@Override
			protected long getCurrentTime() {
				return time;
			}
		};
		// Throttling is switched on explicitly; the boolean from get tells whether the update was
		// let through.
		task.enableThrottling();
		// The task is given the CloudDirectory setting, or the default when it is unset, and get
		// blocks until the task has finished.
		return task.execute(SeedPreferences.getSettings(main).getString("CloudDirectory", "")).get();
	}

	/** Opens the list's options panel (its filter button) */
	private static OptionsPanel openOptions(DataListActivity list) {
		// filterOpen shows the panel as a fragment tagged "tag"; idling lets that transaction
		// commit so findFragmentByTag can find it.
		list.filterOpen();
		shadowOf(Looper.getMainLooper()).idle();
		return (OptionsPanel) list.getSupportFragmentManager().findFragmentByTag("tag");
	}

	/** Closes the options panel (its close button); the list applies the options */
	private static void closeOptions(OptionsPanel panel) {
		panel.togglePanel();
		// idleFor runs what is posted up to two seconds ahead, so the list has applied the options
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Clicks the first item whose title, as CTSelectInput reads it in the input's icon mode,
	 * equals the name, and fails with an AssertionError when no item has it.
	 */
	private static void choose(CTSelectInput input, String name) {
		for (CTContainerStyled item : input.getAllItems()) {
			if (name.equals(CTSelectInput.getTitleFromItem(item, input.getIconMode()))) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("No option " + name);
	}

	@Test
	public void optionsPanelFiltersByTagLocationAndFavouritesAndSortsByUserDataTotals() throws Exception {
		MainActivity main = startAtMainHall();
		// Session 3, Closing Panel, is made a favourite beforehand; the bookmarks filter below
		// leaves only that row.
		SeedUtils.addFavorite(main, 3, DataType.Event);
		DataListActivity list = openList(tap(main, "Schedule"));
		showTab(list, 1);
		// Runs the queued tasks so the totals are in place for sorting by Favorites.
		AppTestCase.finishQueuedTasks();

		OptionsPanel panel = openOptions(list);
		choose(panel.getCategoriesinput(), "Business");
		choose(panel.getLocationinput(), "Main Stage");
		closeOptions(panel);
		// Business at Main Stage leaves the keynote and the closing panel.
		assertEquals(Arrays.asList("Opening Keynote", "Closing Panel"), names(reloaded(list, 2)));

		panel = openOptions(list);
		choose(panel.getCategoriesinput(), "Business");
		choose(panel.getLocationinput(), "Main Stage");
		choose(panel.getFavoritesToggle().getSelectInput(), "Only show My Bookmarks");
		closeOptions(panel);
		// Adding the bookmarks filter keeps only the favourite among them, Closing Panel.
		assertEquals(Arrays.asList("Closing Panel"), names(reloaded(list, 1)));

		panel = openOptions(list);
		// Choosing the bookmarks option again turns it off; with the sort on Favorites all five
		// sessions come back, the keynote with its 42 first.
		choose(panel.getFavoritesToggle().getSelectInput(), "Only show My Bookmarks");
		choose(panel.getSortinput(), "Favorites");
		closeOptions(panel);
		assertEquals(Arrays.asList("Opening Keynote", "Closing Panel", "Mobile Workshop", "Mobile Workshop", "Exhibitor Showcase"),
				names(reloaded(list, 5)));
	}

	@Test
	public void myScheduleListsOnlyTheFavouritedSessions() throws Exception {
		MainActivity main = startAtMainHall();
		DataListActivity schedule = openList(tap(main, "Schedule"));
		((CTCellList) cell(showTab(schedule, 1), 2)).getFavoritesIcon().performClick();
		DataListActivity list = openList(tap(main, "My Schedule"));
		assertEquals(Arrays.asList("Closing Panel"), names(showTab(list, 1)));
	}

	@Test
	public void favouritingASessionFromItsRowSavesItAndSetsItsReminder() throws Exception {
		MainActivity main = startAtMainHall();
		DataListActivity list = openList(tap(main, "Schedule"));
		CTCellList keynote = (CTCellList) cell(showTab(list, 1), 0);

		keynote.getFavoritesIcon().performClick();
		// The click saves the favourite locally at once; the copy for DynamoDB goes through a
		// queued task, which is run before that record is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", one("SELECT Favorite FROM UserData WHERE ParentID = 1 AND ParentType = 2"));
		AppTestCase.finishQueuedTasks();
		DynamoDBManager.UserData key = new DynamoDBManager.UserData();
		// The record is keyed by this installation's user id with ParentID 1 and ParentType 2, the
		// same session as the local check.
		key.setUserID(Installation.id(main));
		key.setParentID(1);
		key.setParentType(2);
		assertTrue(DynamoDBManager.getUserData(new AmazonClientManager(), key.getUserDataID()).isFavorite());

		// the reminder, 15 minutes before the keynote
		ScheduleAlarmDialogFragment reminder = (ScheduleAlarmDialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) reminder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's action, which schedules the alarm.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) EventApplication.getContext().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The trigger is the session's start time less 15 minutes, 15 * 60 * 1000 = 900000 ms.
		assertEquals(1906722000000L - 15 * 60 * 1000, alarm.getTriggerAtMs());
		// the alarm goes off: Android hands its intent to the receiver it names
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(EventReminderReceiver.class.getName(), fired.getComponent().getClassName());
		// The receiver is run by hand with the saved intent; it posts notification 1, whose title
		// is the session name.
		new EventReminderReceiver().onReceive(EventApplication.getContext(), fired);
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Opening Keynote", shadowOf(notification).getContentTitle().toString());
	}

	@Test
	public void theLegacyFavouritesOnlyListShowsOnlyFavourites() throws Exception {
		MainActivity main = startAtMainHall();
		SeedUtils.addFavorite(main, 3, DataType.Event);
		startedActivities();
		// launchClass gets the Event type, -1, the title Bookmarks and the favoritesonly option;
		// with only session 3 favourited, the All tab shows just Closing Panel.
		ClassUtils.launchClass(main, SeedPreferences.getSettings(main), main.getSupportFragmentManager(), DataType.Event.toInt(), -1,
				"Bookmarks", "favoritesonly");
		DataListActivity list = openList(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(Arrays.asList("Closing Panel"), names(showTab(list, 1)));
	}

	/** Answers the list's question dialog (the vote's confirmation) with Yes */
	private static void confirm(DataListActivity list, String question) {
		// Idles first so the vote dialog fragment has been added and can be found by its tag,
		// voteDialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("voteDialog")).getDialog();
		// The message is compared word for word, the double spaces included.
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void votingFromARowAsksToConfirmAndMovesTheVote() throws Exception {
		MainActivity main = startAtMainHall();
		DataListActivity list = openList(tap(main, "Schedule"));
		DataListFragment all = showTab(list, 1);

		// The first CTComponentButton in a session cell is the one that starts a vote.
		views(cell(all, 0), CTComponentButton.class).get(0).performClick();
		confirm(list, "You've chosen to vote for Opening Keynote.  Are you sure?");
		// After the confirmation the keynote's Vote is saved as 1.
		assertEquals("1", one("SELECT Vote FROM UserData WHERE ParentID = 1 AND ParentType = 2"));

		views(cell(all, 1), CTComponentButton.class).get(0).performClick();
		// A second vote moves the single vote: the question names both sessions, then the
		// keynote's Vote drops to 0 and Mobile Workshop's, ParentID 2, becomes 1.
		confirm(list, "You've already voted for Opening Keynote.  Would you like to change your vote to Mobile Workshop instead?");
		assertEquals("0", one("SELECT Vote FROM UserData WHERE ParentID = 1 AND ParentType = 2"));
		assertEquals("1", one("SELECT Vote FROM UserData WHERE ParentID = 2 AND ParentType = 2"));
	}
}
