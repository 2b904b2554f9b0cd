/*
 * Shows a CollageFragment inside a skinned screen, with a custom action bar title, an optional
 * sliding menu, an optional news ticker and ads for list pages. onCreate builds the layout and
 * reads the selected instance and cloud directory from settings. It then sets up the menu and,
 * when the dashboard flag is set, the ticker, and finally adds the fragment. Each onResume starts
 * an ads download and a ticker feed download, and requests an ad whose type depends on the banner
 * and interstitial flags. onAdLoaded receives that ad later and shows it as a dialog or a bottom
 * banner. The ticker reads its stories from a content provider, both at setup and after each feed
 * update finishes.
 */
package com.obvavia.cventconnect.activities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.advertisements.AdHandler;
import com.obvavia.cventconnect.advertisements.AdType;
import com.obvavia.cventconnect.advertisements.Advertisement;
import com.obvavia.cventconnect.advertisements.InterstitialAd;
import com.obvavia.cventconnect.asynctasks.UpdateAdsAsyncTask;
import com.obvavia.cventconnect.asynctasks.UpdateFeedAsyncTask;
import com.obvavia.cventconnect.enums.AdDisplayFlags;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.CollageFragment;
import com.obvavia.cventconnect.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.cventconnect.models.Feed;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.models.Story;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.util.Ticker;
import com.obvavia.memory.MemoryManager;

import java.util.Vector;

public class CollageActivity extends BaseFragmentActivity implements AdHandler.AdLoadListener {
	public static final String LOG_TAG = CollageActivity.class.getSimpleName();
	public final static String INTENT_EXTRA_LAYOUT_TYPE = "com.obvavia.collage.layout_type";
	public final static String INTENT_EXTRA_DATA_TYPE = "com.obvavia.collage.data_type";
	public static final String INTENT_EXTRA_PAGE_TITLE = "com.obvavia.pagetitle";
	public final static String INTENT_EXTRA_DATA_TYPE_INDEX = "com.obvavia.collage.data_type_index";
	public final static String INTENT_EXTRA_SORT = "com.obvavia.collage.sort";
	public final static String INTENT_EXTRA_ACTION_BUTTON_SOURCE = "com.obvavia.collage.action_button_source";
	public final static String INTENT_EXTRA_CURRENT_MENU_ID = "com.obvavia.current_menu_id";
	public final static String INTENT_EXTRA_IS_CHILD_APP = "com.obvavia.is_child_app";
	/**
	 * Set from the "com.seedlabs.show_dashboard" extra; the ticker is set up only when this is
	 * true.
	 */
	private boolean mShowDashboard = false;
	protected String mCloudDirectory;
	protected CollageFragment mFragment;
	protected long mInstanceID;
	/**
	 * mIsReturning stays false from onCreate until the end of the first onResume, which limits
	 * interstitials to the first time this activity is shown.
	 */
	protected boolean mIsTest, mIsReturning;
	protected UpdateAdsAsyncTask mUpdateAdsTask;

	// Start Ticker Vars
	protected Ticker mTicker;
	/**
	 * Stays null unless setupTicker inflates the ticker stub.
	 */
	protected View mTickerView;
	protected UpdateTickerTask mUpdateTickerTask; // Feed
	// End Ticker Vars

	private Advertisement mAdvertisement;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MemoryManager.activityCreate(this);

		setContentView(R.layout.collage_activity);
		View v = findViewById(R.id.layout_root);
		setRootView(v);
		// setBackground exists only from Jelly Bean on, so older devices use the deprecated
		// setBackgroundDrawable, which is why the method suppresses deprecation warnings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(FileUtils.getDrawable(this,
					"back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png"));
		else
			v.setBackgroundDrawable(FileUtils.getDrawable(this,
					"back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png"));

		setAnalyticString(LOG_TAG);

		setupActionBar();

		// Any positive value turns the dashboard on; a missing extra defaults to 0, which turns it
		// off.
		setShowDashBoardParam(getIntent().getExtras().getInt("com.seedlabs.show_dashboard", 0));
		setIsChildApp(getIntent().getExtras().getBoolean(INTENT_EXTRA_IS_CHILD_APP, false));
		mInstanceID = Instance.getSelectedInstanceId(getSettings());
		mCloudDirectory = getSettings().getString("CloudDirectory", "");

		setupSlidingMenu();

		// Runs after mInstanceID is read, because setupTicker only fills the ticker when an
		// instance is selected.
		if (mShowDashboard)
			setupTicker();

		// create fragment
		mIsReturning = false;
		setFragment();
	}

	private void setupActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);

		// Set Actionbar Image
		mActionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), ("back_title_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png"))));

		// Show Back button on Action Bar
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// When titles are hidden, no custom view is set and the default title is turned off as
		// well.
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			mActionBar.setCustomView(R.layout.temp_custom_actionbar);

			final TextView text_title = ((TextView) findViewById(R.id.invisible_action_bar_title));
			text_title.setText(getIntent().getExtras().getString(INTENT_EXTRA_PAGE_TITLE));
			text_title
					.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "#FF40FF00")));
			text_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			text_title.setVisibility(View.VISIBLE);
			// Check to see if the item takes up more then one line, if so then
			// lower the font size
			ViewTreeObserver vto = text_title.getViewTreeObserver();
			// Runs once layout is done, when the title's line count and on-screen positions are
			// known.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so that it runs only once; the setTextSize calls below cause
					// another layout that would otherwise call this listener again.
					text_title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					Display mInstanceDisplay = getWindowManager().getDefaultDisplay();
					Point mInstanceDisplayPoint = new Point();
					mInstanceDisplay.getSize(mInstanceDisplayPoint);
					int usableScreenWidth = mInstanceDisplayPoint.x;
					int usableScreenHeight = mInstanceDisplayPoint.y;
					ActionBar mActionBar = getSupportActionBar();
					final TextView TVinvisible_action_bar_title = (TextView) mActionBar.getCustomView().findViewById(
							R.id.invisible_action_bar_title);
					final LinearLayout TVactionbar_holder = (LinearLayout) mActionBar.getCustomView().findViewById(
							R.id.actionbar_holder);
					int[] coords = new int[2];
					TVactionbar_holder.getLocationOnScreen(coords);
					int[] TVcoords = new int[2];
					TVinvisible_action_bar_title.getLocationOnScreen(TVcoords);

					final int containerAbsoluteLeft = coords[0];
					final int containerAbsoluteRight = coords[0] + TVactionbar_holder.getWidth();
					final int tvAbsoluteLeft = TVcoords[0];
					final int tvAbsoluteRight = TVcoords[0] + TVinvisible_action_bar_title.getWidth();

					final int rightGap = usableScreenWidth - containerAbsoluteRight;
					// The container's left edge on screen is taken as the width of the home/up
					// area to its left.
					final int homeButtonWidth = containerAbsoluteLeft;

					if (TVinvisible_action_bar_title.getLineCount() > 1) {
						TVinvisible_action_bar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						// A title that wraps to several lines drops to 14dip, and the holder gets
						// right padding equal to the home area's width.
						TVactionbar_holder.setPadding(0, 0, homeButtonWidth, 0);
					} else {
						TVinvisible_action_bar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

						TVactionbar_holder.setPadding(0, 0, homeButtonWidth, 0);
						// Still shrinks a one-line title that comes within 10px of the mirrored
						// home area. For example, with a 720px screen, a 96px home area and a
						// title ending at 630: 640 > 624, so the size becomes 14dip.
						if ((tvAbsoluteRight + 10) > (usableScreenWidth - homeButtonWidth))
							TVinvisible_action_bar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}
				}
			});
		} else {
			mActionBar.setDisplayShowTitleEnabled(false);
		}
	}

	private void setupSlidingMenu() {
		// MenuType defaults to 1, and only types 0 and 2 get a sliding menu. onBackPressed uses
		// the same test.
		int menutype = getSettings().getInt("MenuType", 1);

		if (menutype == 0 || menutype == 2) {
			// The current menu id and page title come from the intent extras.
			setupSlidingMenu(menutype,
					getIntent().getExtras().getInt(CollageActivity.INTENT_EXTRA_CURRENT_MENU_ID),
					true, true, 0, getIntent().getExtras().getString(CollageActivity.INTENT_EXTRA_PAGE_TITLE));
		}
	}

	private void setupTicker() {
		// The ticker needs both the flag and a non-empty TickerUrl; onResume repeats this check
		// before it downloads the feed.
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled)
				&& !StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", ""))) {
			// Inflate Ticker View
			mTickerView = ((ViewStub) findViewById(R.id.ticker_container)).inflate();
			mTickerView.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),
					("back_ticker.png"))));
			// Setup Ticker
			mTicker = new Ticker(this, mTickerView,
					ColorUtils.parseColorSetting(getSettings().getString("TickerTextColor", "FF40FF00")));
			// Adjust Collage and Ad containers
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.collage_fragment_container)
					.getLayoutParams();
			// Both the collage container and the banner container are placed above the ticker, so
			// the ticker does not cover them.
			lp.addRule(RelativeLayout.ABOVE, R.id.ticker);
			lp.bottomMargin = mTickerView.getHeight();
			findViewById(R.id.collage_fragment_container).setLayoutParams(lp);
			lp = (RelativeLayout.LayoutParams) findViewById(R.id.banner_ad_container).getLayoutParams();
			lp.addRule(RelativeLayout.ABOVE, R.id.ticker);
			findViewById(R.id.banner_ad_container).setLayoutParams(lp);

			// -1 means no instance is selected, so no stories are loaded yet.
			if (mInstanceID != -1) {
				refreshTicker();
			}
		}
	}

	private void setFragment() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		mFragment = new CollageFragment();
		fragmentTransaction.add(R.id.collage_fragment_container, mFragment);
		fragmentTransaction.commit();
	}

	public void onResume() {
		MemoryManager.activityResume(this);

		mIsTest = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"test_mode", false);

		Boolean bannersEnabledForLists = SeedPreferences.hasFlagWithKey("AdsEnabledFor",
				AdDisplayFlags.ListPages);
		Boolean interstitialsEnabledForLists = SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor",
				AdDisplayFlags.ListPages);

		if (bannersEnabledForLists || interstitialsEnabledForLists) {
			StringBuilder updateAdsUri = new StringBuilder();
			updateAdsUri.append(mCloudDirectory);
			// The "%2$s" placeholder is left unformatted here and sent with the skin name in
			// params; in test mode the path ends in "ads-%2$s-test.xml".
			updateAdsUri.append("Ads/ads-%2$s");
			if (mIsTest) {
				updateAdsUri.append("-test");
			}
			updateAdsUri.append(".xml");
			String[] params = { getSkin(), updateAdsUri.toString() };
			mUpdateAdsTask = new UpdateAdsAsyncTask();
			mUpdateAdsTask.execute(params);
		}

		if (bannersEnabledForLists || interstitialsEnabledForLists) {
			// Interstitials are requested only before the first resume completes, while banners
			// are requested on every resume.
			boolean showInterstitials = interstitialsEnabledForLists && !mIsReturning;
			boolean showBanners = bannersEnabledForLists;

			// When both kinds are enabled, a single ANY request is made instead of two separate
			// ones.
			if (showBanners && showInterstitials) {
				AdHandler.requestAd(this, getSettings(), this, AdType.ANY);
			} else if (showBanners) {
				AdHandler.requestAd(this, getSettings(), this, AdType.BANNER_BOTTOM);
			} else if (showInterstitials) {
				AdHandler.requestAd(this, getSettings(), this, AdType.INTERSTITIAL);
			}
		}
		// Set after the request, so later resumes of this instance skip interstitials.
		mIsReturning = true;

		// Start Ticker Code
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled)
				&& !StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", ""))) {
			// A new task is created on each resume because an AsyncTask can be executed only once.
			mUpdateTickerTask = new UpdateTickerTask();
			mUpdateTickerTask.execute(getTickerFeed());
		}
		// end ticker code
		super.onResume();
	}

	// Start Ticker Code
	protected void refreshTicker() {
		Vector<Story> stories = new Vector<Story>();
		Resources res = getResources();
		// The ticker_uri resource is a format pattern that takes the package name and the instance
		// id.
		String uriStr = String.format(res.getString(R.string.ticker_uri), getPackageName(), mInstanceID);
		Uri uri = Uri.parse(uriStr);
		Cursor c = getContentResolver().query(uri, res.getStringArray(R.array.ticker_projection), null, null, null);
		// An empty cursor gives an empty story list, and that list is still handed to the ticker.
		if (c.moveToFirst()) {
			do {
				Story story = new Story();
				story.setTitle(c.getString(c.getColumnIndex("Title")));
				story.setLink(c.getString(c.getColumnIndex("Link")));
				stories.add(story);
			} while (c.moveToNext());
		}
		c.close();

		// Needs mTicker to be non-null. Both callers guarantee this: setupTicker creates it first,
		// and UpdateTickerTask checks for null.
		if (!mTicker.isStarted()) {
			mTicker.startTicking(stories);
		} else {// refresh data, in case of update
			mTicker.resetData(stories);
		}
	}

	protected Feed[] getTickerFeed() {
		String TickerName = "Ticker Feed";
		String TickerUrl = getSettings().getString("TickerUrl", "");
		if (mIsTest) {
			// In test mode, "feed.xml" becomes "feed-test.xml"; every ".xml" in the URL is
			// replaced.
			TickerUrl = TickerUrl.replace(".xml", "-test.xml");
		}
		// The ticker download always uses a single feed built from the TickerUrl setting.
		Feed[] tickerFeed = new Feed[] { new Feed(25261, TickerName, TickerUrl, 2001, false, "") };
		return tickerFeed;
	}

	// End Ticker Code

	public void onPause() {
		super.onPause();
		// Re-read on pause so that a feed update finishing later refreshes the ticker for the
		// instance currently selected.
		mInstanceID = Instance.getSelectedInstanceId(getSettings());

		MemoryManager.activityPause(this);
	}

	public void onAdLoaded(Context context, Advertisement ad) {
		// make sure we're still on screen
		if (ad == null || !isLiving())
			return;

		mAdvertisement = ad;
		switch (ad.getAdType()) {
			case INTERSTITIAL:
				// The interstitial is shown only if it can build a view, and its dialog is closed
				// on a schedule taken from the settings.
				if (ad.getView(context) != null) {
					// Show interstitial
					InterstitialDialogFragment dialog = InterstitialDialogFragment
							.newInstance((InterstitialAd) mAdvertisement);
					dialog.show(getSupportFragmentManager(), "interstitial");
					AdHandler.scheduleAdDialogClose(ad, dialog, getSettings());
				}
				break;
			case BANNER_BOTTOM:
				ViewGroup adContainer = (ViewGroup) findViewById(R.id.banner_ad_container);
				if (adContainer != null) {
					// Add banner to view and schedule close
					Animation.AnimationListener adShownListener = new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						// The close timer starts only after the banner's show animation ends;
						// `this` here is the listener itself.
						public void onAnimationEnd(Animation animation) {
							AdHandler.scheduleAdClose(ad, getSettings(), this);
						}
					};
					ad.addToLayout(context, adContainer, true, adShownListener);
				}
				break;
		}
	}

	protected class UpdateTickerTask extends UpdateFeedAsyncTask {
		@Override
		protected void onPostExecute(Boolean isNewerVersion) {
			// Runs on the UI thread after the feed download and reloads the stories only when a
			// ticker exists and an instance is selected.
			if (mInstanceID != -1 && mTicker != null)
				refreshTicker();
		}
	}

	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			// The home button toggles the sliding menu when there is one, and otherwise closes the
			// screen.
			case android.R.id.home:
				if (mSlidingMenu != null) {
					mSlidingMenu.toggle(true);
				} else {
					finish();
				}
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	public void onBackPressed() {
		// Show the menu when the user clicks the back button, if setting
		// is toggled
		int menutype = getSettings().getInt("MenuType", 1);

		// With a menu type of 0 or 2 and a menu present, the back key can open the menu instead of
		// leaving.
		if ((menutype == 2 || menutype == 0) && (mSlidingMenu != null)) {
			// Change Back button behavior
			if (isChildApp()) {
				// In a child app, back opens a hidden menu and does nothing while the menu is
				// already showing.
				if (!mSlidingMenu.isMenuShowing())
					mSlidingMenu.showMenu(true);
			} else {
				// At the root of the task, back opens the hidden menu first; a second press, or
				// any press on a screen deeper in the task, falls through to the default back
				// handling.
				if (isTaskRoot() && !mSlidingMenu.isMenuShowing())
					mSlidingMenu.showMenu(true);
				else
					super.onBackPressed();
			}
		} else
			super.onBackPressed();
	}

	public void setShowDashBoardParam(int showDashboard) {
		// Zero or negative values leave the dashboard off.
		if (showDashboard > 0)
			mShowDashboard = true;
		else
			mShowDashboard = false;
	}

	public boolean getShowDashboard() {
		return mShowDashboard;
	}
}
