/*
 * Drives the app's detail screens under Robolectric, starting each test at the Main Hall venue and
 * reaching a detail page through the ContentScreens and AppTestCase helpers. openKeynote opens the
 * schedule's "All" tab and its first row, and most tests start from that page. controls collects
 * the visible control of each content holder once queued tasks have run, and control and types
 * check those controls by their exact class. tapAction clicks an action bar button by its position
 * and idles the main looper, so the dialog or started intent the click causes can be checked right
 * after it.
 */
package com.obvavia.cventconnect;

import static com.obvavia.cventconnect.ContentScreens.currentTab;
import static com.obvavia.cventconnect.ContentScreens.names;
import static com.obvavia.cventconnect.ContentScreens.one;
import static com.obvavia.cventconnect.ContentScreens.openDetail;
import static com.obvavia.cventconnect.ContentScreens.openList;
import static com.obvavia.cventconnect.ContentScreens.page;
import static com.obvavia.cventconnect.ContentScreens.showTab;
import static com.obvavia.cventconnect.ContentScreens.startAtMainHall;
import static com.obvavia.cventconnect.ContentScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.DataDetailActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.SocialShareActivity;
import com.obvavia.cventconnect.activities.StaticDataDetailActivity;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl;
import com.obvavia.cventconnect.controllers.NotesDialogControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinkbar;
import com.obvavia.cventconnect.fragments.DataDetailFragment;
import com.obvavia.cventconnect.fragments.dialogs.ScheduleCalendarDialogFragment;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.DetailEmbeddedLinksList;
import com.obvavia.cventconnect.views.DetailEmbeddedList;
import com.obvavia.cventconnect.views.DetailImageView;
import com.obvavia.cventconnect.views.DetailListButton;
import com.obvavia.cventconnect.views.DetailRatingControlView;
import com.obvavia.cventconnect.views.DetailSlideshowView;
import com.obvavia.cventconnect.views.DetailTextControlView;
import com.obvavia.cventconnect.views.DetailVotingControlView;
import com.obvavia.cventconnect.views.DetailWebView;
import com.obvavia.cventconnect.views.StaticDetailActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The detail pages, opened from the lists and the main menu of the app started at the Main Hall venue: their controls,
 * paging, notes and sharing, and the static detail page
 */
public class ContentDetailTest extends AppTestCase {

	/** Opens the detail page of the keynote session from the schedule's "All" tab */
	private static DataDetailActivity openKeynote() throws Exception {
		// Every test that needs the keynote comes through here, so a change to the menu title, the
		// tab order or the row order breaks all of them at once.
		MainActivity main = startAtMainHall();
		DataListActivity list = openList(tap(main, "Schedule"));
		// Tab 1 is the schedule's "All" tab and row 0 of it is the keynote, as the first test
		// checks by name.
		return openDetail(DataDetailActivity.class, tapRow(showTab(list, 1), 0));
	}

	/** The page's controls (the children of its content holders), once its embedded lists have loaded */
	private static List<View> controls(DataDetailFragment page) throws Exception {
		// Runs the queued tasks first so the embedded lists have loaded before their holders are
		// read; the child-count assertions rely on that.
		AppTestCase.finishQueuedTasks();
		List<View> controls = new ArrayList<View>();
		// Every direct child of detail_layout is cast to DetailContentHolderControl, so a child of
		// any other type fails here with a ClassCastException.
		ViewGroup layout = (ViewGroup) page.getView().findViewById(R.id.detail_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			DetailContentHolderControl holder = (DetailContentHolderControl) layout.getChildAt(i);
			// Hidden holders are skipped, so a control whose holder is hidden, like the keynote's
			// empty exhibitors list, is left out of the result.
			if (holder.getVisibility() == View.VISIBLE) {
				controls.add(holder.getChildControl());
			}
		}
		return controls;
	}

	/**
	 * Maps each control to its runtime class, in order; the list's toString doubles as the message
	 * of the failed assertions.
	 */
	private static List<Class<?>> types(List<View> controls) {
		List<Class<?>> types = new ArrayList<Class<?>>();
		for (View control : controls) {
			types.add(control.getClass());
		}
		return types;
	}

	@Test
	public void sessionDetailShowsItsControlsAndPagesToItsNeighbours() throws Exception {
		DataDetailActivity detail = openKeynote();
		DataDetailFragment page = page(detail);
		assertEquals("Opening Keynote", page.getDetailObject().name);
		List<View> controls = controls(page);
		List<Class<?>> types = types(controls);
		// contains compares Class objects by equality, so only the exact class counts, not a
		// subclass of it.
		assertTrue(types.toString(), types.contains(DetailTextControlView.class));
		assertTrue(types.toString(), types.contains(DetailImageView.class));
		assertTrue(types.toString(), types.contains(DetailEmbeddedLinksList.class));
		assertTrue(types.toString(), types.contains(DetailWebView.class));
		assertTrue(types.toString(), types.contains(DetailSlideshowView.class));
		assertTrue(types.toString(), types.contains(DetailRatingControlView.class));
		assertTrue(types.toString(), types.contains(DetailVotingControlView.class));
		// the speakers of the keynote; it has no exhibitors, and that list stays hidden
		DetailEmbeddedList speakers = null;
		// Exactly one visible DetailEmbeddedList is expected: a second one trips the null check,
		// and with none speakers stays null and getChildCount below throws a NullPointerException.
		for (View control : controls) {
			if (control.getClass() == DetailEmbeddedList.class) {
				assertEquals(null, speakers);
				speakers = (DetailEmbeddedList) control;
			}
		}
		// One child: the keynote has a single speaker.
		assertEquals(1, speakers.getChildCount());
		// the link bar: website, tickets, phone, directions and email
		assertEquals(5, views(page.getView(), CTComponentLinkbar.class).get(0).getChildCount());
		assertTrue(texts(page.getView()).contains("Buy Tickets"));

		// the next session of the list
		ViewPager pager = (ViewPager) detail.findViewById(R.id.detail_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// The looper idle runs the page change, and idleUntil then polls until the new page has
		// its detail object, which the name check below reads.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		idleUntil("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return page(detail).getDetailObject() != null;
			}
		});
		assertEquals("Mobile Workshop", page(detail).getDetailObject().name);
	}

	/** The detail page's action bar buttons, in their order: share, notes, favourite */
	private static final int SHARE = 0, NOTES = 1, FAVOURITE = 2;

	/** Taps the action bar button of the detail page */
	private static void tapAction(DataDetailActivity detail, int button) {
		// Called before the click, as the tests do before each tap whose started intent they read
		// afterwards.
		startedActivities();
		List<CTComponentActionBarButton> buttons = views(detail.getWindow().getDecorView(), CTComponentActionBarButton.class);
		// Exactly three buttons keep the SHARE, NOTES and FAVOURITE indexes pointing at the right
		// ones; a change in their number fails here instead of clicking the wrong button.
		assertEquals(3, buttons.size());
		// The click goes to the button's icon view, not to the button itself.
		buttons.get(button).getComponentIcon().performClick();
		// Idles the main looper so what the click posts, such as showing a dialog, has run before
		// the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notesAreSavedShownAgainAndShared() throws Exception {
		DataDetailActivity detail = openKeynote();
		tapAction(detail, NOTES);
		NotesDialogControl notes = (NotesDialogControl) ShadowDialog.getLatestDialog();
		notes.getEditText().setText("Ask about the roadmap");
		// The done button saves the note straight away; it is read back from the Notes table by
		// the keynote's ParentID 1 and ParentType 2.
		notes.findViewById(R.id.done_button).performClick();
		assertEquals("Ask about the roadmap", one("SELECT Note FROM Notes WHERE ParentID = 1 AND ParentType = 2"));

		// Reopening the dialog must show the saved text, which proves the note is read back and
		// not only written.
		tapAction(detail, NOTES);
		notes = (NotesDialogControl) ShadowDialog.getLatestDialog();
		assertEquals("Ask about the roadmap", notes.getEditText().getText().toString());
		// The share button hands the note text to SocialShareActivity under the
		// com.seedlabs.message extra.
		notes.findViewById(R.id.notes_share_button).performClick();
		Intent share = lastStarted();
		assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Ask about the roadmap", share.getStringExtra("com.seedlabs.message"));
	}

	@Test
	public void shareSendsTheSessionsCaptionAsText() throws Exception {
		DataDetailActivity detail = openKeynote();
		tapAction(detail, SHARE);
		Intent share = lastStarted();
		assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());

		// The share activity is built from the same intent to see what it does with it: it starts
		// a chooser around a plain-text send intent and finishes itself.
		SocialShareActivity social = Robolectric.buildActivity(SocialShareActivity.class, share).create().get();
		Intent chooser = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// The caption is the session's name after a fixed phrase.
		assertEquals("See you at Opening Keynote", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(social.isFinishing());
	}

	@Test
	public void staticDetailShowsTheVenueWithItsFixedControls() throws Exception {
		MainActivity main = startAtMainHall();
		StaticDataDetailActivity venue = openDetail(StaticDataDetailActivity.class, tap(main, "Venue info"));
		// The title sits in the action bar's custom view, not in the page.
		assertEquals("Main Hall", ((TextView) venue.getSupportActionBar().getCustomView().findViewById(R.id.detail_custom_action_bar_title))
				.getText().toString());
		List<View> controls = controls(page(venue));
		// control throws when the class is missing, so these calls assert that the control is
		// there without checking their return value.
		control(controls, DetailImageView.class);
		assertTrue(texts(control(controls, StaticDetailActionButton.class)).contains("Floor plan"));
		assertEquals("The venue: doors open at 8 am.", page(venue).getDetailObject().description);
		control(controls, DetailTextControlView.class);
	}

	/** The texts that the view shows */
	private static List<String> texts(View view) {
		// Collects the text of every TextView that views finds under the given view, so a label
		// such as Buy Tickets or Floor plan can be looked up anywhere in it.
		List<String> texts = new ArrayList<String>();
		for (TextView text : views(view, TextView.class)) {
			texts.add(text.getText().toString());
		}
		return texts;
	}

	/**
	 * Returns the first control of exactly that class; a subclass doesn't match, and when nothing
	 * matches, the AssertionError lists the classes the page had instead.
	 */
	private static <T extends View> T control(List<View> controls, Class<T> type) {
		for (View control : controls) {
			if (control.getClass() == type) {
				return type.cast(control);
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " in " + types(controls));
	}

	@Test
	public void eachDataTypeOpensItsDetailPageWithItsControls() throws Exception {
		MainActivity main = startAtMainHall();
		// a speaker: the sessions they speak in, and the button to their materials (the list of sub-items)
		DataDetailActivity ada = openDetail(DataDetailActivity.class, tapRow(currentTab(openList(tap(main, "Speakers"))), 0));
		List<View> controls = controls(page(ada));
		assertEquals(2, control(controls, DetailEmbeddedList.class).getChildCount());
		startedActivities();
		// The list button starts a new DataListActivity; the application's next started activity
		// is that intent, which openList then builds.
		views(control(controls, DetailListButton.class), CTComponentButton.class).get(0).performClick();
		DataListActivity materials = openList(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(Arrays.asList("Keynote slides", "Ada's book"), names(currentTab(materials)));

		// an exhibitor, from the exhibitors of the showcase session
		DataListActivity schedule = openList(tap(main, "Schedule"));
		// Row 3 of the All tab is the Exhibitor Showcase, the session that has exhibitors.
		DataDetailActivity showcase = openDetail(DataDetailActivity.class, tapRow(showTab(schedule, 1), 3));
		DetailEmbeddedList exhibitors = control(controls(page(showcase)), DetailEmbeddedList.class);
		startedActivities();
		// Tapping the first exhibitor row starts that exhibitor's detail page, Acme Displays.
		exhibitors.getChildAt(0).performClick();
		DataDetailActivity acme = openDetail(DataDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Acme Displays", page(acme).getDetailObject().name);
		assertEquals(1, control(controls(page(acme)), DetailEmbeddedList.class).getChildCount());

		// a sponsor, and a row of a generic list
		DataDetailActivity initech = openDetail(DataDetailActivity.class, tapRow(currentTab(openList(tap(main, "Sponsors"))), 0));
		control(controls(page(initech)), DetailImageView.class);
		DataDetailActivity hotel = openDetail(DataDetailActivity.class, tapRow(currentTab(openList(tap(main, "Hotels"))), 0));
		assertEquals("Grand Hotel", page(hotel).getDetailObject().name);
	}

	@Test
	public void aSessionOpenedByItsLegacyDetailTypeFindsItsTime() throws Exception {
		MainActivity main = startAtMainHall();
		startedActivities();
		// launchClass is called directly with 127 and 2, then the activity it starts is opened;
		// the page it shows must be Mobile Workshop's.
		ClassUtils.launchClass(main, SeedPreferences.getSettings(main), main.getSupportFragmentManager(), 127, 2, "Session", null);
		DataDetailActivity detail = openDetail(DataDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Mobile Workshop", page(detail).getDetailObject().name);
	}

	@Test
	public void ratingOnTheDetailPageSavesTheRating() throws Exception {
		DataDetailActivity detail = openKeynote();
		// setRating writes through to the UserData row at once; the SQL casts Rating to an integer
		// so the check holds however the value is stored, e.g. 4 or 4.0.
		control(controls(page(detail)), DetailRatingControlView.class).setRating(4);
		assertEquals(4, Integer.parseInt(one("SELECT CAST(Rating AS INTEGER) FROM UserData WHERE ParentID = 1 AND ParentType = 2")));
	}

	@Test
	public void favouritingOnTheDetailPageOffersTheCalendarEntryWhenRemindersAreOff() throws Exception {
		DataDetailActivity detail = openKeynote();
		// With alerts_reminders false, favouriting offers a calendar entry
		// (ScheduleCalendarDialogFragment), where the list test, with reminders left on, gets the
		// reminder dialog.
		SeedPreferences.getSettings(detail).edit().putBoolean("alerts_reminders", false).commit();
		tapAction(detail, FAVOURITE);
		// The favourite is saved as 1 in UserData before any dialog is answered.
		assertEquals("1", one("SELECT Favorite FROM UserData WHERE ParentID = 1 AND ParentType = 2"));

		// The dialog fragment is found under the tag "dialog", the same tag the reminder dialog
		// uses in the list test.
		ScheduleCalendarDialogFragment calendar = (ScheduleCalendarDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) calendar.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's action is posted, so the looper is idled before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent entry = lastStarted();
		// The entry is an insert into the calendar's events, with the session name as its title.
		assertEquals(Intent.ACTION_INSERT, entry.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, entry.getData());
		assertEquals("Opening Keynote", entry.getStringExtra(CalendarContract.Events.TITLE));
	}
}
