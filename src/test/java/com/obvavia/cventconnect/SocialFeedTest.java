/*
 * Drives the feed screens under Robolectric by opening each menu item's intent in a built activity
 * and waiting on the main looper until the feed fragment's adapter holds an expected number of
 * rows with an expected first title. Rows are clicked through the list, and the intent each click
 * starts is read back to check what that kind of story opens. The feed filter is changed by
 * editing the activity's filter settings object directly and then dismissing the options panel.
 * The story page and slideshow are built from intents the feed produced or the main menu gives.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.FeedinatorActivity;
import com.obvavia.cventconnect.activities.FeedinatorSlideShowActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.StoryDetailActivity;
import com.obvavia.cventconnect.adapters.FeedinatorJsonAdapter;
import com.obvavia.cventconnect.fragments.FeedinatorFragment;
import com.obvavia.cventconnect.fragments.dialogs.ImageViewDialogFragment;
import com.obvavia.cventconnect.models.FilterObject;
import com.obvavia.cventconnect.models.FilterSettingsObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.DetailImageView;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The social feeds (Feedinator) from the main menu: a feed group's stories, the feed filter, pull to refresh, the
 * list of feeds, what each kind of story opens, the story page and the photo slideshow
 */
public class SocialFeedTest extends AppTestCase {

	/**
	 * Makes the instance with this id the current one before any feed is opened, so the feed
	 * screens read that instance's settings; the cursor is moved to its first row, read and
	 * closed, and a missing id would leave no first row to read.
	 */
	private static MainActivity startWithInstance(long id) throws Exception {
		MainActivity main = startApp();
		Cursor c = Instance.getInstanceCursor(main, id);
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(main));
		c.close();
		return main;
	}

	/** Waits until the feed list shows that many rows of the feed whose first row has that title */
	private static ListView rowsOf(final FeedinatorFragment feed, final int rows, final String firstTitle) throws Exception {
		// The title check matters as much as the count: after a filter change or a switch between
		// the feed list and a feed's stories, the old rows can have the same count, so only the
		// first title tells the new list has loaded.
		idleUntil("the feed's rows", new Callable<Boolean>() {
			public Boolean call() {
				return feed.getListAdapter() != null && feed.getListAdapter().getCount() == rows && firstTitle.equals(titleOf(feed, 0));
			}
		});
		return feed.getListView();
	}

	private static String titleOf(FeedinatorFragment feed, int row) {
		JsonNode node = ((FeedinatorJsonAdapter) feed.getListAdapter()).getNode(row);
		// An adapter without a node at that row gives null, which firstTitle.equals rejects, so
		// rowsOf keeps waiting rather than failing.
		return node == null ? null : node.get("Title").getValueAsText();
	}

	private static Intent clickRow(ListView list, int row) {
		startedActivities();
		// The click passes no view and uses the row as both position and id, which is all the
		// list's item listener is given here.
		list.performItemClick(null, row, row);
		// Work the click posts to the main looper runs first, so the activity it starts is queued
		// before the next started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theNewsGroupShowsItsStoriesFiltersByFeedAndEachStoryOpensWhatItHolds() throws Exception {
		MainActivity main = startWithInstance(1);
		FeedinatorActivity news = Robolectric.buildActivity(FeedinatorActivity.class, tap(main, "News")).setup().get();
		FeedinatorFragment feed = (FeedinatorFragment) news.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The News group's first feed shows three stories: row 0 is a plain story, row 1 a video
		// and row 2 a link.
		ListView list = rowsOf(feed, 3, "Keynote announced");

		// Row 1 opens a viewer for its video, row 2 the page its link names, and row 0 the app's
		// own story page.
		Intent video = clickRow(list, 1);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		Intent link = clickRow(list, 2);
		assertEquals("http://127.0.0.1:8765/Html/about.html", link.getDataString());
		Intent story = clickRow(list, 0);
		assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());

		// the options panel's choice of one feed
		FilterSettingsObject filter = news.getCurrentFilterSettingObject();
		// Feed id 1002 is chosen alone: it is added to the selected feeds and selectAllFeeds is
		// cleared, and isDirty marks the settings as changed before the panel's dismissal, after
		// which the list must hold only that feed's one story.
		FilterObject speakers = new FilterObject();
		speakers._id = 1002;
		speakers.name = "Speaker posts";
		filter.selectedFeeds.add(speakers);
		filter.selectAllFeeds = false;
		filter.isDirty = true;
		news.optionsPanelDismissed();
		list = rowsOf(feed, 1, "Speaker blog");
		assertEquals(feed.getCurrentFeedSelected(), 1002);

		// pull the list down past the refresh mark and let go
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		final TextView refresh = (TextView) news.findViewById(R.id.refresh_text_view);
		// Right after the release the header reads "Refreshing..."; the wait that follows ends
		// when the reload finishes and the header returns to "Pull To Refresh...".
		assertEquals("Refreshing...", refresh.getText().toString());
		idleUntil("the refreshed feed", new Callable<Boolean>() {
			public Boolean call() {
				return refresh.getText().toString().equals("Pull To Refresh...");
			}
		});
	}

	@Test
	public void aStoryPageShowsTheStoryInEasyReaderModeAndOpensItsWebsite() throws Exception {
		// The story page needs no current instance, so only the app is started.
		MainActivity main = startApp();
		Intent intent = tap(main, "Story");
		StoryDetailActivity story = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
		ViewGroup page = (ViewGroup) story.findViewById(R.id.detail_layout);
		// title, image, publisher and date, text
		assertEquals(4, page.getChildCount());

		// clickMenuItem returns true only when the menu item was found and handled.
		assertTrue(shadowOf(story).clickMenuItem(R.id.story_easy_reader_action_item));
		assertTrue(story.isEasyReaderModeOn());
		// Clears the started intents so the next one read is the website's.
		startedActivities();
		assertTrue(shadowOf(story).clickMenuItem(R.id.story_website_action_item));
		assertEquals("http://127.0.0.1:8765/Html/about.html", shadowOf(story).getNextStartedActivity().getDataString());
	}

	/** The system recreates the story page while its enlarged image shows, as on a rotation: the image shows again */
	@Test
	public void theStoryPageIsRecreatedWhileItsImageIsEnlarged() throws Exception {
		MainActivity main = startApp();
		ActivityController<StoryDetailActivity> story = Robolectric.buildActivity(StoryDetailActivity.class, tap(main, "Story")).setup();
		// Clicks the first ImageView inside the page's first DetailImageView, which shows the
		// enlarged image as a dialog fragment.
		views(views(story.get().findViewById(R.id.detail_layout), DetailImageView.class).get(0), ImageView.class).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		story.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the fragment manager, not the old activity, must still hold the dialog
		// under the tag "tag".
		assertTrue(story.get().getSupportFragmentManager().findFragmentByTag("tag") instanceof ImageViewDialogFragment);
	}

	@Test
	public void theSocialGroupListsItsFeedsAndAPhotoFeedOpensTheSlideshow() throws Exception {
		MainActivity main = startWithInstance(1);
		FeedinatorActivity social = Robolectric.buildActivity(FeedinatorActivity.class, tap(main, "Social")).setup().get();
		FeedinatorFragment feed = (FeedinatorFragment) social.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The Social group lists its feeds rather than stories: two rows, the photo feed first.
		ListView feeds = rowsOf(feed, 2, "Event photos");

		// a feed of stories: its stories, and one opens its page
		clickRow(feeds, 1);
		ListView stories = rowsOf(feed, 1, "Welcome");
		Intent story = clickRow(stories, 0);
		// The story page gets its story as a JSON string extra, parsed here to read its Title.
		assertEquals("Welcome", new org.json.JSONObject(story.getStringExtra("com.seedlabs.json_object")).getString("Title"));

		// Back returns the fragment from the feed's stories to the list of feeds, which must load
		// again before row 0 is clicked.
		social.onBackPressed();
		feeds = rowsOf(feed, 2, "Event photos");
		Intent slideshow = clickRow(feeds, 0);
		assertEquals(FeedinatorSlideShowActivity.class.getName(), slideshow.getComponent().getClassName());

		FeedinatorSlideShowActivity photos = Robolectric.buildActivity(FeedinatorSlideShowActivity.class, slideshow).setup().get();
		// The slideshow's WebView is the first child of its browser container.
		final WebView web = (WebView) ((ViewGroup) photos.findViewById(R.id.slideshow_browser)).getChildAt(0);
		// The page is built once the photo data arrives, so the wait ends at the first
		// loadDataWithBaseURL call.
		idleUntil("the slideshow", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("photos = [{ url: \"http://127.0.0.1:8765/Images/Large/feature1.png\", caption: \"Opening night\" },"));
		// a photo posted without a caption
		assertTrue(page.contains("{ url: \"http://127.0.0.1:8765/Images/Large/feature3.png\", caption: \"\" }];"));
		assertTrue(page.contains("function show(index)"));
	}
}
