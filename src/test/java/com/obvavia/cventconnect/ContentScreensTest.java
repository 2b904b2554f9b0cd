/*
 * Each test starts the app through startApp, which waits out the skin download and the restart,
 * then taps a main menu item by name to get the intent it starts, and builds that screen with
 * Robolectric from the intent. Screens that fill in the background are awaited by polling a
 * condition with idleUntil, as groupsOf and childrenOf do for expandable lists. startWithInstance
 * also makes an instance current in the event's settings, and values written to those settings,
 * such as GeneralFlags, shape the screens built after the write. MediaStoreProvider answers the
 * media queries that the photo sharing screen makes.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.CardSliderActivity;
import com.obvavia.cventconnect.activities.CollageActivity;
import com.obvavia.cventconnect.activities.DataDetailActivity;
import com.obvavia.cventconnect.activities.EventInfoActivity;
import com.obvavia.cventconnect.activities.FeaturedContentActivity;
import com.obvavia.cventconnect.activities.HTMLViewerActivity;
import com.obvavia.cventconnect.activities.ImageViewerActivity;
import com.obvavia.cventconnect.activities.InstanceSelectorActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.PhotoShareActivity;
import com.obvavia.cventconnect.activities.SettingsActivity;
import com.obvavia.cventconnect.activities.TimelineActivity;
import com.obvavia.cventconnect.adapters.CollageCursorAdapter;
import com.obvavia.cventconnect.adapters.FeatureStatePagerCursorAdapter;
import com.obvavia.cventconnect.controllers.WeatherDialogControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.fragments.FeatureFragment;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The content screens from the main menu: featured content, collage, event info, timeline, the cached page, the
 * image viewer, photo sharing and the weather
 */
public class ContentScreensTest extends AppTestCase {

	/**
	 * The instance becomes current after the main menu is already built, so it is the screens
	 * opened by later taps that are built with it
	 */
	private static MainActivity startWithInstance(long id) throws Exception {
		MainActivity main = startApp();
		Cursor c = Instance.getInstanceCursor(main, id);
		// The result of moveToFirst is not checked, so the id must name an existing instance row
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(main));
		c.close();
		return main;
	}

	/**
	 * Polls until the list has an adapter with exactly that many groups, then returns the adapter;
	 * more groups than expected never match, so the wait runs to idleUntil's 20 second limit and
	 * fails
	 */
	private static ExpandableListAdapter groupsOf(final ExpandableListView list, final int groups) throws Exception {
		idleUntil("the list's groups", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == groups;
			}
		});
		return list.getExpandableListAdapter();
	}

	/**
	 * Children can load after their group is expanded, so the count is polled; as with groupsOf,
	 * only an exact count ends the wait
	 */
	private static void childrenOf(final ExpandableListAdapter adapter, final int group, final int children) throws Exception {
		idleUntil("the group's children", new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getChildrenCount(group) == children;
			}
		});
	}

	@Test
	public void featuredItemsAreListedAndATapOpensTheirScreen() throws Exception {
		MainActivity main = startApp();
		// tap returns the intent the Featured item started; building the activity from it gives
		// that screen the same extras the menu set
		FeaturedContentActivity featured = Robolectric.buildActivity(FeaturedContentActivity.class, tap(main, "Featured")).setup().get();
		ExpandableListView list = (ExpandableListView) featured.findViewById(R.id.featured_content_expandable_list);
		ExpandableListAdapter adapter = groupsOf(list, 3);

		// The group view is built straight from the adapter with no view to reuse, so it is not
		// the one the list shows, but its click listener is the one the list would use
		View schedule = adapter.getGroupView(0, false, null, list);
		assertEquals("Schedule", ((TextView) schedule.findViewById(R.id.featured_content_list_item_title)).getText().toString());
		// Drains the intents started so far, so the assertion below sees only the one the click
		// starts
		startedActivities();
		schedule.findViewById(R.id.featured_content_list_item_cell_background).performClick();
		assertEquals("[com.obvavia.cventconnect.activities.DataListActivity]", startedActivities().toString());
	}

	@Test
	public void theCollageShowsTheItemsAsTilesAndATileOpensItsDetailPage() throws Exception {
		MainActivity main = startWithInstance(1);
		CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, tap(main, "Collage")).setup().get();
		final View tiles = collage.findViewById(R.id.collage_fragment_container);
		// The tiles' list is filled in the background, so the test waits until its adapter is set
		idleUntil("the tiles", new Callable<Boolean>() {
			public Boolean call() {
				return findList(tiles).getAdapter() != null;
			}
		});
		CTContainerList list = findList(tiles);
		// under the dashboard header, rows of tiles with the items of instance 1
		assertTrue(((CollageCursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDataCount() > 0);
		// Position 0 holds the header, so position 1 is taken as the first row of tiles, and its
		// first child as the first tile
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		startedActivities();
		row.getChildAt(0).performClick();
		assertEquals("[" + DataDetailActivity.class.getName() + "]", startedActivities().toString());

		// with its dashboard (SettingsEnabled, ShowInstanceSelector): the instance and settings buttons
		SeedPreferences.getSettings(main).edit().putInt("GeneralFlags", 1 | 131072).commit();
		// The flags take effect only on a screen built after the write, so the collage is opened
		// once more, now with the show_dashboard extra
		Intent withDashboard = tap(main, "Collage").putExtra("com.seedlabs.show_dashboard", 1);
		collage = Robolectric.buildActivity(CollageActivity.class, withDashboard).setup().get();
		// iconsOf keeps only visible icons that have click listeners, so the two found are the
		// dashboard's active buttons, in layout order
		List<CTComponentIcon> buttons = iconsOf(collage.findViewById(R.id.collage_fragment_container));
		assertEquals(2, buttons.size());
		// The buttons are clicked in layout order, so the assertion below also fixes their order:
		// the instance selector first, then the settings
		buttons.get(0).performClick();
		buttons.get(1).performClick();
		assertEquals("[" + InstanceSelectorActivity.class.getName() + ", " + SettingsActivity.class.getName() + "]",
				startedActivities().toString());
	}

	/**
	 * Collects clickable, visible CTComponentIcon views depth-first; a matching icon's children
	 * are not searched, and visibility is checked on the view alone, so an icon under a hidden
	 * parent still counts
	 */
	private static List<CTComponentIcon> iconsOf(View view) {
		List<CTComponentIcon> icons = new ArrayList<CTComponentIcon>();
		if (view instanceof CTComponentIcon && view.getVisibility() == View.VISIBLE && view.hasOnClickListeners()) {
			icons.add((CTComponentIcon) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				icons.addAll(iconsOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return icons;
	}

	/**
	 * Depth-first search that returns the first CTContainerList in child order, or null when the
	 * tree has none
	 */
	private static CTContainerList findList(View view) {
		if (view instanceof CTContainerList) {
			return (CTContainerList) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CTContainerList list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	@Test
	public void eventInfoListsThePagesAndAnIdShowsOnePageOpen() throws Exception {
		MainActivity main = startApp();
		EventInfoActivity info = Robolectric.buildActivity(EventInfoActivity.class, tap(main, "Event info")).setup().get();
		ExpandableListView list = (ExpandableListView) info.findViewById(R.id.event_info_expandable_list_sticky);
		ExpandableListAdapter pages = groupsOf(list, 3);
		// The group is expanded by the test before its children are counted
		list.expandGroup(1);
		// Getting there: its text and its sub-page Parking
		childrenOf(pages, 1, 2);

		// The About item's intent makes the screen show a single page, open from the start
		info = Robolectric.buildActivity(EventInfoActivity.class, tap(main, "About")).setup().get();
		list = (ExpandableListView) info.findViewById(R.id.event_info_expandable_list_sticky);
		pages = groupsOf(list, 1);
		assertEquals("About the event", pages.getGroupView(0, true, null, list).<TextView> findViewById(R.id.event_info_list_item_title).getText().toString());
		childrenOf(pages, 0, 1);
		// The group was expanded by the activity itself, as the test never expands it in this
		// second screen
		assertTrue(list.isGroupExpanded(0));
	}

	@Test
	public void theTimelineShowsTheServersEntriesRefreshesAndShowsAPushMessage() throws Exception {
		MainActivity main = startWithInstance(1);
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, tap(main, "Timeline")).setup().get();
		ExpandableListView list = (ExpandableListView) timeline.findViewById(R.id.timeline_expandable_list);
		// Doors open, the announcement, and lunch with coffee under it
		ExpandableListAdapter entries = groupsOf(list, 3);
		assertEquals(1, entries.getChildrenCount(2));

		// Clicking the announcement's row shows its push message; idling runs the fragment
		// transaction, so the dialog can then be found by its tag
		entries.getGroupView(1, true, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MessageDialogFragment push = (MessageDialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("TimelinePushNotificationDialogFragment");
		assertEquals("The keynote starts in 10 minutes.", push.getArguments().getString("message"));

		// pull the list down past the refresh mark and let go
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		final TextView refresh = (TextView) timeline.findViewById(R.id.refresh_text_view);
		// The label switches to Refreshing... as soon as the finger is released; it returns to
		// Pull To Refresh... only when the refresh ends, which is awaited below
		assertEquals("Refreshing...", refresh.getText().toString());
		idleUntil("the refreshed timeline", new Callable<Boolean>() {
			public Boolean call() {
				return refresh.getText().toString().equals("Pull To Refresh...");
			}
		});
	}

	@Test
	public void theCachedPageIsDownloadedAndShownFromTheCache() throws Exception {
		MainActivity main = startApp();
		final HTMLViewerActivity viewer = Robolectric.buildActivity(HTMLViewerActivity.class, tap(main, "Event guide")).setup().get();
		// The screen puts its WebView in the container as the first child
		final WebView web = (WebView) ((ViewGroup) viewer.findViewById(R.id.html_viewer_browser)).getChildAt(0);
		// The page is downloaded in the background before it is loaded, so the test waits for the
		// first loaded url
		idleUntil("the page", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		File cached = new File(shadowOf(web).getLastLoadedUrl().substring("file://".length()));
		assertEquals("about.html", cached.getName());
		// Leading and trailing whitespace is ignored on both sides; the rest must match the
		// server's copy of the page
		assertEquals(new String(Files.readAllBytes(new File("stubs/contentserver/files/Html/about.html").toPath()), "UTF-8").trim(),
				new String(Files.readAllBytes(cached.toPath()), "UTF-8").trim());
	}

	@Test
	public void aFeaturedGalleryOpensTheImageViewerOverTheShippedImages() throws Exception {
		MainActivity main = startWithInstance(2);
		// MenuFeatureEnabled
		SeedPreferences.getSettings(main).edit().putInt("GeneralFlags", 256).commit();
		// The flag is read when the main menu is built, so a new MainActivity is started to show
		// the features pager
		main = startMainActivity(new Intent(main, MainActivity.class));
		final ViewPager features = (ViewPager) main.findViewById(R.id.main_features);
		final FeatureStatePagerCursorAdapter adapter = (FeatureStatePagerCursorAdapter) features.getAdapter();
		// Once the adapter has four pages the pager is moved to the fourth, since a ViewPager only
		// creates pages near its current one; the wait ends when that page's fragment has a root
		// view carrying a tag
		idleUntil("the featured gallery", new Callable<Boolean>() {
			public Boolean call() {
				if (adapter.getCount() == 4 && features.getCurrentItem() != 3) {
					features.setCurrentItem(3);
				}
				FeatureFragment gallery = adapter.getCount() == 4 ? (FeatureFragment) adapter.getItem(3) : null;
				return gallery != null && gallery.getRootView() != null && gallery.getRootView().getTag() != null;
			}
		});
		// Drains the earlier intents, so the next started activity read below is the one from the
		// gallery's click
		startedActivities();
		((FeatureFragment) adapter.getItem(3)).getRootView().performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());

		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// The viewer pages over three images and opens on the first; the right action moves it
		// from page 0 to page 1
		assertEquals(3, pager.getAdapter().getCount());
		shadowOf(viewer).clickMenuItem(R.id.page_right_action_item);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theGalleryOpensTheCardSliderOverTheSkinsImages() throws Exception {
		MainActivity main = startApp();
		Intent intent = tap(main, "Gallery");
		assertEquals(CardSliderActivity.class.getName(), intent.getComponent().getClassName());

		CardSliderActivity slider = Robolectric.buildActivity(CardSliderActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) slider.findViewById(R.id.pager);
		// Three cards; the idle lets the first card load its page into its WebView
		assertEquals(3, pager.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		WebView card = (WebView) ((ViewGroup) slider.findViewById(R.id.image_fragment_web_container)).getChildAt(0);
		String page = shadowOf(card).getLastLoadDataWithBaseURL().data;
		String image = page.substring(page.indexOf("src=\"file://") + 12, page.indexOf("card1.png") + 9);
		assertTrue("the card is the skin's image", new File(image).isFile());
	}

	/** The device's media store, as far as sharing a photo uses it: the picked picture's file, and a shared file's scan */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The content uri that the picked picture comes back as, and that call hands out as the
		 * shared stream
		 */
		static final Uri PICTURE = Uri.parse("content://media/external/images/media/1");
		/**
		 * The temporary file the picture stands for; the test sets it before the screen queries,
		 * since query reads its path
		 */
		static File sPicture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { sPicture.getPath() });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, PICTURE);
			return result;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPickedPictureIsSharedWithTheCaption() throws Exception {
		// Registered under the media store's authority before the app starts, so the app's media
		// uris resolve to this provider
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		MediaStoreProvider.sPicture = File.createTempFile("picture", ".jpg");
		MainActivity main = startApp();
		PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class, tap(main, "Share a photo")).setup().get();
		// Pick From Gallery
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// Picking from the gallery starts an activity for a result; the test answers it with the
		// picture's content uri
		Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.PICTURE));

		// The started intent wraps the send intent in EXTRA_INTENT
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("At the CventConnect Sample Event", send.getStringExtra(Intent.EXTRA_TEXT));
		// The stream shared is a file uri of the path from the provider's query, not the content
		// uri that was picked
		assertEquals(Uri.fromFile(MediaStoreProvider.sPicture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.isFinishing());
	}

	/** Started with a photo resource, the screen shows that drawable */
	@Test
	public void aPhotoResourceIsShown() throws Exception {
		MainActivity main = startApp();
		// The extra names a drawable resource by name
		PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class,
				new Intent(main, PhotoShareActivity.class).putExtra("com.seedlabs.photo_resource", "default_no_image")).setup().get();
		assertNotNull(((ImageView) share.findViewById(R.id.photos_image)).getDrawable());
	}

	/** The system recreates the main menu while the weather shows, as on a rotation: the weather closes */
	@Test
	public void theMainMenuIsRecreatedWhileTheWeatherShows() throws Exception {
		MainActivity main = startWithInstance(1);
		// A second MainActivity is built through its controller, which the test needs to recreate
		// it
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		tap(shown.get(), "Weather");
		assertTrue(shown.get().getSupportFragmentManager().findFragmentByTag("weather_fragment") instanceof WeatherDialogControl);
		// Recreating it as on a rotation; after the idle no weather fragment is found under its
		// tag
		shown.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown.get().getSupportFragmentManager().findFragmentByTag("weather_fragment"));
	}

	@Test
	public void theWeatherItemShowsTheDaysOfTheSelectedInstance() throws Exception {
		MainActivity main = startWithInstance(1);
		tap(main, "Weather");
		final WeatherDialogControl weather = (WeatherDialogControl) main.getSupportFragmentManager().findFragmentByTag("weather_fragment");
		// The weather is filled into the dialog in the background; the wait ends when its
		// container holds at least three children
		idleUntil("the weather rows", new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup rows = (ViewGroup) weather.getDialog().findViewById(R.id.weather_popup_container);
				return rows != null && rows.getChildCount() >= 3;
			}
		});
		// today above, the next days in the rows
		ViewGroup rows = (ViewGroup) weather.getDialog().findViewById(R.id.weather_popup_container);
		// The city label is looked up anywhere under the container, while each summary is taken
		// from the row at that child index
		assertEquals("Springfield", ((TextView) rows.findViewById(R.id.weather_popup_city_label)).getText().toString());
		assertEquals("Cloudy", ((TextView) rows.getChildAt(1).findViewById(R.id.weather_popup_row_summary_label)).getText().toString());
		assertEquals("Rain", ((TextView) rows.getChildAt(2).findViewById(R.id.weather_popup_row_summary_label)).getText().toString());
	}
}
