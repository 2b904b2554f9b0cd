/*
 * Shows the records of one data type, configured entirely by intent extras, as a tabbed pager of
 * lists, as a block schedule, or as a map. onCreate reads the extras, works out orientation and
 * grid mode, and builds the search control and title bar. It then installs either a
 * ScheduleFragment or a CTContainerTabs, and for tabs starts the loader chain: for Events the
 * time-interval query becomes one tab per interval, each with its own where clause and a per-tab
 * loader that colours the tab. Search and filter state lives in mFilterSettings, and
 * loadFilterSettings pushes it to the current page and its neighbours or to the schedule. A map
 * toggle swaps a CTMapsFragment into the root, using a map model loaded in the background.
 */
package com.obvavia.cventconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IDataListCallbacks;
import com.obvavia.cventconnect.activities.interfaces.IListQueryParams;
import com.obvavia.cventconnect.adapters.DataListPagerCursorAdapter;
import com.obvavia.cventconnect.advertisements.AdHandler;
import com.obvavia.cventconnect.advertisements.AdType;
import com.obvavia.cventconnect.advertisements.Advertisement;
import com.obvavia.cventconnect.advertisements.InterstitialAd;
import com.obvavia.cventconnect.asynctasks.UpdateUserDataTotalsAsyncTask;
import com.obvavia.cventconnect.controllers.OptionsPanel;
import com.obvavia.cventconnect.controllers.ScheduleHintDialogControl;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentSearch;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerTabs;
import com.obvavia.cventconnect.enums.AdDisplayFlags;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.MapActionSource;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.enums.UserDataTotalsType;
import com.obvavia.cventconnect.fragments.DataListFragment;
import com.obvavia.cventconnect.fragments.ScheduleFragment;
import com.obvavia.cventconnect.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.cventconnect.maps.CTMapsFragment;
import com.obvavia.cventconnect.maps.model.CTMapModel;
import com.obvavia.cventconnect.models.FilterSettingsObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.FeaturedContentView;
import com.obvavia.cventconnect.views.HintView;
import com.obvavia.memory.MemoryManager;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Date;

/**
 * Class DataListActivity shows the list of data of one data type, either as
 * tabbed lists, as a block schedule or on a map.
 * 
 */
public class DataListActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdHandler.AdLoadListener, IDataListCallbacks, IListQueryParams,
		OptionsPanel.OnOptionsPanelListener
{
	// Loaders
	public static final int LIST_MAIN_CURSOR_LOADER = 0;
	/**
	 * Loads the time intervals the first time Event tabs are built; when it finishes, the pager
	 * opens the saved interval's tab.
	 */
	public static final int LIST_SLIDER_BAR_FILTER_CURSOR_LOADER = 1;
	public static final int FEATURED_CONTENT_CURSOR_LOADER = 2;
	/**
	 * Runs the same interval query as the slider loader, but is restarted by clearSearch; when it
	 * finishes, the pager returns to mPagerItemIndex instead of the saved interval.
	 */
	public static final int TAB_COLOR_CURSOR_LOADER = 3;
	/**
	 * Shares the value 3 with TAB_COLOR_CURSOR_LOADER, so a loader started with this id goes
	 * through exactly the same branches in onCreateLoader and onLoadFinished.
	 */
	public static final int LIST_SLIDER_BAR_TAB__CURSOR_LOADER = 3;

	/**
	 * Per-tab count loaders use ids from this base upward, and the id minus the base is both the
	 * index into mTabWhereClauses and the adapter position, e.g. tab 3 uses loader 1003.
	 */
	public static final int LIST_TAB_QUERY_LOADER_BASE = 1000;
	public static final int SCHED_DATA_ROW_CURSOR_LOADER_BASE = 100;
	public static final int SCHED_TIMEINTERVAL_CURSOR_LOADER = 10;
	public static final int SCHED_LOCATION_CURSOR_LOADER = 11;
	public static final int SCHED_TIMESPAN_CURSOR_LOADER = 12;

	// Global variables
	public static final String PREF_KEY_TIME_INTERVAL_ID = "com.obvavia.cventconnect.activities.DataListActivity.PrefTimeIntervalId";
	/**
	 * Set to -1 or 1 on the first visit to an event and reloaded from PREF_KEY_TIME_INTERVAL_ID in
	 * every onResume; onPause writes back the interval of the visible Event tab.
	 */
	protected int mTimeIntervalId;

	// Instance and data information
	private long mInstanceID;
	private DataType mDataType;
	private int mDataTypeIndex;
	private DataType mParentDataType;
	private long mParentId;
	/**
	 * Kept so toggleDatalistFragmentON can rebuild the list fragment from the same extras after
	 * the map was shown.
	 */
	private Bundle mExtras;

	// Data for various views and components
	private boolean mSearching;
	/**
	 * Fixed once in onCreate from the current orientation; it chooses ScheduleFragment over tabs,
	 * turns off ads, search, the options menu and the sliding menu.
	 */
	private boolean mIsBlockSchedule;
	private boolean mShowingMySchedule;
	private HintView mHint;
	private PopupWindow mPopup;
	/**
	 * Persisted in onPause under the settings prefix plus "isInMapToggleMode"; setFragment reads
	 * it to decide whether the map fragment must be removed, and addTitleAndCenter to pick the map
	 * icon state.
	 */
	private Boolean isShowingMap = false;
	private Fragment mFragment;
	private int mCurrentMenuID;
	/**
	 * Created in onCreate only when the extras carry a custom filter, otherwise lazily by
	 * loadFilterSettings; setSearching, reloadAdjecentTabs, optionsPanelDismissed and
	 * onCreateLoader dereference it directly, so they rely on one of those paths having run.
	 */
	private FilterSettingsObject mFilterSettings;
	private OptionsPanel mPanel;
	/**
	 * True when the filter came from the extras; it hides the filter button, keeps filterReset
	 * from resetting the settings object, and is passed on to ScheduleFragment.
	 */
	private boolean mIsCustomFiltered = false;
	/**
	 * Replaced twice per tab setup: first by the one-row placeholder in startTabLoader, then by
	 * the real adapter built in onLoadFinished.
	 */
	private DataListPagerCursorAdapter mAdapter;
	private LoadMapModelTask mMapLoaderTask;
	private CTComponentSearch mSearchComponent;
	/**
	 * Handed in from outside through setDataCursor and passed to the map model when the map is
	 * shown over a non-empty list.
	 */
	private Cursor mCursor;
	private Advertisement mAdvertisement;
	private CTComponentActionBarButton mSearchButton;
	private CTComponentIcon mOptionsIcon;
	CTComponentActionBarButton mFilterButton;
	private CTComponentActionBarButton mMapViewIcon;
	private CTContainerClear mSearchAnimationContainer;
	/**
	 * Stays null until LoadMapModelTask finishes; toggleCTMapsFragmentON and onResume only hand it
	 * to the map fragment when it is set.
	 */
	private CTMapModel mMapModel;
	CTMapsFragment mMapFragment;

	// Containers and layouts
	private FrameLayout mFilterContainer;
	private CTContainerTabs mTabContainer;
	protected ViewPager mPager;
	private FeaturedContentView mFeaturedContent;

	private String mSort;
	private boolean mShowBlockScheduleLandscape;
	private boolean mShowBlockSchedulePortrait;
	private String mSettingsPrefix;
	private String mHintSetting;
	private String mHintShownKey;
	private boolean mIsLandscape;
	/**
	 * Cleared at the end of onCreate and set again at the end of onResume, so interstitial ads are
	 * requested only on the first resume after creation, not when the user comes back.
	 */
	private boolean mIsReturning = true;
	private String[] mProjection;
	private ProgressDialog mDialog;
	/**
	 * Seconds before now for the "Coming Up" window; it is subtracted from the current time in
	 * seconds, and a value of 0 also keeps the "Coming Up" tab from being added.
	 */
	private int mComingUpPreDuration;
	private int mComingUpPostDuration;
	/**
	 * One SQL date clause per tab, built in onLoadFinished from the interval cursor; the "All" tab
	 * gets an empty string, and the array stays null until the first interval load.
	 */
	private String[] mTabWhereClauses;
	/**
	 * Pager position saved by clearSearch and restored when the TAB_COLOR loader rebuilds the
	 * tabs.
	 */
	private int mPagerItemIndex;
	private String mOptionsImageName = "button_title_options_off.png";

	/**
	 * Vertical scroll offset of the search container: after the first layout it is half the search
	 * control's height, and onSearchRequested flips it between 0 and the full height;
	 * mapToggleButtonClicked calls onSearchRequested only while it is 0.
	 */
	private int scrollPos = 0;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Each lifecycle method reports to MemoryManager, here before super and in onPause, onStop
		// and onDestroy after or around the super call.
		MemoryManager.activityCreate(this);

		super.onCreate(savedInstanceState);
		// Pan the window when the keyboard is shown
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Grab the bundle!
		mExtras = getIntent().getExtras();

		// Get data information
		setDataType(DataType.fromInt(mExtras.getInt("com.seedlabs.list_type")));
		setDataTypeIndex(mExtras.getInt("com.seedlabs.generic_list_number", 0));
		setParentDataType(DataType.fromInt(mExtras.getInt("com.seedlabs.parentDataType")));
		setParentId(mExtras.getLong("com.seedlabs.parentId", 0));
		setIsChildApp(mExtras.getBoolean("com.seedlabs.is_child_app", false));
		// An absent extra gives -1, which setInstanceID replaces with the selected instance from
		// settings.
		setInstanceID(mExtras.getLong("com.seedlabs.instance_id", -1));
		// All flag checks and per-type setting keys below (hints, map id, map toggle mode) are
		// built from this prefix.
		mSettingsPrefix = DataType.getSettingsPrefix(this.getDataType(), this.getDataTypeIndex());

		mShowingMySchedule = mExtras.getBoolean("com.seedlabs.show_myschedule", false);

		// Landscape grid requires the grid flag, not showing My Schedule, and either
		// single-instance schedules or instance 1; e.g. with MultipleInstanceSchedules set and
		// instance 2 it is false and the activity is locked to portrait.
		mShowBlockScheduleLandscape = SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.ShowGridHorizontal) && !mShowingMySchedule
				&& (!SeedPreferences.hasFlag(GeneralSettingsFlags.MultipleInstanceSchedules) || getInstanceID() == 1);

		// Portrait grid depends only on its flag, so My Schedule can still open as a portrait
		// grid.
		mShowBlockSchedulePortrait = SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.ShowGridVertical);

		// Get the current menu_id/screenID
		mCurrentMenuID = mExtras.getInt("com.seedlabs.current_menu_id");

		// Set requested orientation
		if (mShowBlockScheduleLandscape)
		{
			// Allow Rotate
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else
		{
			// No Rotate
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Set content view
		setContentView(mExtras.getInt("com.seedlabs.activity_layout"));

		Resources rs = getResources();

		// Set main layout
		View root = findViewById(R.id.layout_root);
		setRootView(root);
		((RelativeLayout) mRoot).requestTransparentRegion(mRoot);

		// Check orientation
		mIsLandscape = rs.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Example: landscape with only ShowGridVertical set gives false and shows tabs; portrait
		// with ShowGridVertical gives true.
		mIsBlockSchedule = (mIsLandscape && mShowBlockScheduleLandscape) || (!mIsLandscape && mShowBlockSchedulePortrait);

		// Set the main background of the activity
		if (mIsLandscape)
		{
			// Landscape uses one shared background image, while portrait picks a background image
			// per selected instance id.
			root.setBackgroundDrawable(new BitmapDrawable(rs, String.format(getSkinPath(), "back_horizontal.png")));
		}
		else
		{
			root.setBackgroundDrawable(new BitmapDrawable(rs, String.format(getSkinPath(),
					"back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		}

		// Must run before the options menu is built, because onCreateOptionsMenu attaches
		// mSearchButton, which is created here.
		setupSearchControl();

		// Set the activity action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new BitmapDrawable(rs, String.format(getSkinPath(),
				"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Show a temporary title view that is measured once it has been laid out
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles))
		{
			// This temporary bar holds an invisible copy of the title that is measured after
			// layout; addTitleAndCenter later replaces it with the real centred bar.
			actionBar.setCustomView(R.layout.temp_custom_actionbar);
			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText(mExtras.getString("com.seedlabs.pagetitle"));
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
			text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					// Removed first so the measurement runs only for the first layout pass.
					text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int screenWidth = size.x;
					int screenHeight = size.y;

					ActionBar actionBar = getSupportActionBar();
					TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
					LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);

					// The "Event" prefix never gets the map toggle; the same condition is repeated
					// in onCreate, onPause and addTitleAndCenter.
					if (!mSettingsPrefix.equals("Event") && SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.MapListToggleEnabled))
					{
						mMapViewIcon = (CTComponentActionBarButton) actionBar.getCustomView().findViewById(R.id.map_toggle_icon);
						mMapViewIcon.getComponentIcon().setImageName("button_title_map_off.png");
						mMapViewIcon.getComponentIcon().setIconType(CTComponentIcon.IconSelectType.Toggle, "button_title_map_on.png");
						mMapViewIcon.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								mapToggleButtonClicked();
							}
						});
						// Icon and title stay invisible until onCreateOptionsMenu either reveals
						// them (no menu items) or addTitleAndCenter replaces the whole custom
						// view.
						mMapViewIcon.setVisibility(View.INVISIBLE);
						text.setVisibility(View.INVISIBLE);
					}

					int[] coords = new int[2];
					ll.getLocationOnScreen(coords);
					int[] tvCoords = new int[2];
					tv.getLocationOnScreen(tvCoords);
					int containerAbsoluteLeft = coords[0];
					int containerAbsoluteRight = coords[0] + ll.getWidth();
					int tvAbsoluteLeft = tvCoords[0];
					int tvAbsoluteRight = tvCoords[0] + tv.getWidth();
					int menuItemsWidth = screenWidth - containerAbsoluteRight;
					int homeButtonWidth = containerAbsoluteLeft;

					// A wrapped title drops to 14dip; a single line stays 18dip unless its right
					// edge plus 10 px passes the screen width minus the home button width, e.g.
					// screen 720, home 96, title right 620: 630 > 624, so 14dip.
					if (tv.getLineCount() > 1)
					{
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
						// Right padding equal to the home button's width offsets the holder's left
						// inset so the title sits centred on the screen.
						ll.setPadding(0, 0, homeButtonWidth, 0);
					}
					else
					{
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
						ll.setPadding(0, 0, homeButtonWidth, 0);
						if ((tvAbsoluteRight + 10) > screenWidth - homeButtonWidth)
						{
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
						}
					}
				}
			});
		}
		else
		{
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// Cleared here so the first onResume counts as a fresh entry for interstitial ads.
		mIsReturning = false;

		// Set para ver si hay sliding menu o no.
		int menutype = getSettings().getInt("MenuType", 1);
		// MenuType defaults to 1, which means no sliding menu; only types 0 and 2 get one, and
		// never in block schedule mode.
		if ((menutype == 0 || menutype == 2) && !mIsBlockSchedule)
		{
			setupSlidingMenu(menutype, mCurrentMenuID, true, true, 0, getIntent().getExtras().getString("com.seedlabs.pagetitle"));
		}

		// Arrays for custom filter
		int[] tags = mExtras.getIntArray("com.seedlabs.filter.tags");
		boolean favoritesOnly = mExtras.getBoolean("com.seedlabs.filter.favoritesonly");
		int[] locations = mExtras.getIntArray("com.seedlabs.filter.locations");
		int sortType = mExtras.getInt("com.seedlabs.filter.sorttype");

		// Load settings and filter if needed
		if (tags != null || locations != null || favoritesOnly || sortType != UserDataTotalsType.NONE.toInt())
		{
			// Any one of tags, locations, favorites-only or a sort type other than NONE turns this
			// into a custom-filtered list; favorites-only also replaces the My Schedule flag read
			// earlier.
			mFilterSettings = new FilterSettingsObject(getSettings(), getDataType(), getSettingPrefix(), true);
			mIsCustomFiltered = true;
			mShowingMySchedule = favoritesOnly;

			if (tags != null)
			{
				mFilterSettings.setTagsByIntegerArray(tags);
				// A given tag list switches off "show all tags" so only those tags match;
				// locations below work the same way.
				mFilterSettings.setShowAllTags(false);
			}
			if (locations != null)
			{
				mFilterSettings.setLocationsByIntegerArray(locations);
				mFilterSettings.setShowAllLocations(false);
			}
			if (sortType != UserDataTotalsType.NONE.toInt())
			{
				mFilterSettings.setSortTypeByInt(sortType);
			}
		}

		// For future views that may need the info
		mComingUpPreDuration = getSettings().getInt("EventComingPreDuration", 0);
		// Both durations are in seconds, read with 0 as default, and are handed to the adapter and
		// used in the "Coming Up" where clause.
		mComingUpPostDuration = getSettings().getInt("EventComingPostDuration", 0);

		// Get sort value and projection for this data
		mSort = SeedUtils.getListSortForDataType(getSettings(), mDataType, mDataTypeIndex);
		// Sort and projection are worked out once per data type and index and returned through
		// getSort and getProjection.
		mProjection = SeedUtils.getListProjectionForDataType(rs, getSettings(), mDataType, mDataTypeIndex);

		// Load user data totals if needed
		checkForUserDataUpdates(mSettingsPrefix);

		// Present schedule hint
		if (getSettings().getBoolean("isFirstTimeInEvent", true))
		{
			// First visit to an event: start on the "All" interval (-1) unless "All" is hidden,
			// then interval 1; onResume afterwards overwrites this from PREF_KEY_TIME_INTERVAL_ID.
			if (!SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.HideShowAll))
			{
				setTimeIntervalId(-1);
			}
			else
			{
				setTimeIntervalId(1); // Set time interval to the first 
			}
			
			if (mShowBlockScheduleLandscape)
			{
				ScheduleHintDialogControl hint = new ScheduleHintDialogControl(this, getDataType(), getSettings(), getSkin());
				hint.show(getSupportFragmentManager(), "Grid Hint");
			}
			// Cleared at once so the grid hint and this time interval reset happen only on the
			// first visit.
			getSettings().edit().putBoolean("isFirstTimeInEvent", false).commit();
		}

		// Present data type hint
		mHintSetting = String.format("Hint%1$s", mSettingsPrefix) + "s";
		// With the prefix "Event" the keys are "HintEvents" for the hint text and "shownEventHint"
		// for the shown marker.
		mHintShownKey = String.format("shown%1$sHint", mSettingsPrefix);

		if (!mSettingsPrefix.equals("Event") && SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.MapListToggleEnabled))
		{
			String mapIDSetting = String.format("%1$sMapId", mSettingsPrefix);
			int mapID = getSettings().getInt(mapIDSetting, -1);
			// The map model is built on the thread-pool executor and stored in mMapModel; with no
			// map id setting the id is -1.
			mMapLoaderTask = new LoadMapModelTask(this, mapID);
			mMapLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}

		// Posted to the root view so it runs after onCreate returns and the root is attached,
		// which the popup in showHint needs; the shown marker is saved even when the hint text is
		// empty.
		if (getSettings().getInt(mHintShownKey, 0) == 0)
		{
			findViewById(R.id.layout_root).post(new Runnable()
			{
				public void run()
				{
					String hintVal = getSettings().getString(mHintSetting, "");
					if (!StringUtils.isNullOrEmpty(hintVal))
					{
						showHint();
					}

					SeedPreferences.Editor editor = getSettings().edit();
					editor.putInt(mHintShownKey, 1);
					editor.commit();
				}
			});
		}

		// Featured content is skipped in landscape grid mode; setupSearchControl's layout listener
		// subtracts its height from the list height when it exists.
		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FeatureContentEnabled)
				&& !(mIsLandscape && mShowBlockScheduleLandscape))
		{
			// Display featured content at the top of the screen, if enabled
			mFeaturedContent = new FeaturedContentView(this);
			mFeaturedContent.initialize(getSettings(), DataType.getSettingsPrefix(getDataType(), getDataTypeIndex()), getSkin(),
					getSupportFragmentManager(), getSupportLoaderManager(), FEATURED_CONTENT_CURSOR_LOADER);

			LinearLayout featuredContentContainer = (LinearLayout) findViewById(R.id.featured_content_container);
			featuredContentContainer.addView(mFeaturedContent);
		}

		// Setup the view according to the datatype
		setFragment(mExtras);

		// Only the tabbed container needs startTabLoader to attach its adapter and pager and start
		// the interval loader.
		if (getFragment() instanceof CTContainerTabs)
		{
			startTabLoader();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onResume()
	{
		MemoryManager.activityResume(this);
		super.onResume();

		if (mMapFragment != null && mMapModel != null)
		{
			// Gives the map fragment the model again after the activity comes back to the
			// foreground.
			mMapFragment.setMapModel(mMapModel);
		}
		// -1 is read when no interval has been saved.
		mTimeIntervalId = getSettings().getInt(PREF_KEY_TIME_INTERVAL_ID, -1);

		if (!mIsBlockSchedule)
		{
			// Both kinds enabled asks for ANY, one kind asks for that kind, none skips the
			// request; the block schedule never requests ads.
			boolean showInterstitialAds = !mIsReturning
					&& SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor", AdDisplayFlags.ListPages);
			boolean showBannerAds = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.ListPages);
			AdType adType = null;
			if (showInterstitialAds && showBannerAds)
			{
				adType = AdType.ANY;
			}
			else if (showInterstitialAds)
			{
				adType = AdType.INTERSTITIAL;
			}
			else if (showBannerAds)
			{
				adType = AdType.BANNER_BOTTOM;
			}

			if (adType != null)
			{
				AdHandler.requestAd(this, getSettings(), this, adType);
			}
		}

		// Apply last filtered settings
		loadFilterSettings();

		// Set up the advanced filter panel, if needed (do this last for
		// onReturn)
		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterEnabled))
		{
			// A new panel is built on each resume around the current filter object; filterOpen
			// does nothing while this is null.
			mPanel = new OptionsPanel(this, getDataType(), getDataTypeIndex(), getSettings(), getInstanceID(), mFilterSettings);
		}

		// Marks later resumes as returns so interstitials are not requested again.
		mIsReturning = true;
	}

	/** {@inheritDoc} */
	@Override
	public void onPause()
	{
		// Only the Event tab list stores its visible interval; the current page is cast to
		// DataListFragment.
		if (getFragment() instanceof CTContainerTabs && getDataType() == DataType.Event)
		{
			if (mAdapter != null)
			{
				// Save the last viewed time interval
				int id = ((DataListFragment) mAdapter.getCurrentItem()).getTimeIntervalID();
				getSettings().edit().putInt(PREF_KEY_TIME_INTERVAL_ID, id).commit();
			}
		}
		if (!mSettingsPrefix.equals("Event") && SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.MapListToggleEnabled))
		{
			// Stores the map/list toggle state per data type under prefix plus
			// "isInMapToggleMode".
			getSettings().edit().putBoolean(mSettingsPrefix + "isInMapToggleMode", isShowingMap).commit();
		}

		// Remove ad, if there is one
		if (mAdvertisement != null)
		{
			// The ad is removed and dropped, and onResume requests a new one.
			mAdvertisement.removeFromLayout(false);
			mAdvertisement = null;
		}

		super.onPause();
		MemoryManager.activityPause(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// No state is saved and super is not called
	}

	/** {@inheritDoc} */
	@Override
	public void onStop()
	{
		super.onStop();
		MemoryManager.activityStop(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy()
	{
		// Release any unreleased resources
		mMapFragment = null;
		// Drawables are unbound from the root view and the root reference is cleared before
		// super.onDestroy runs.
		System.gc();
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);

		super.onDestroy();

		// Clear the app database's cached memory
		SQLiteDatabase.releaseMemory();

		MemoryManager.activityDestroy(this);
	}

	/** {@inheritDoc} */
	@Override
	protected boolean containsActionBar()
	{
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean showMySchedButtonInActionBar()
	{
		// The My Schedule button is hidden while this list already shows My Schedule.
		return !mShowingMySchedule;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Search and filter buttons are added only for tab lists outside My Schedule while the
		// sliding menu is closed; otherwise the menu stays as it is and true is still returned.
		if (!mIsBlockSchedule && !mShowingMySchedule && (mSlidingMenu == null || !mSlidingMenu.isMenuShowing()))
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchTitle)
					|| SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchDescription))
			{
				// The search button opens or closes the search control through onSearchRequested
				// rather than a system search dialog.
				mSearchButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						onSearchRequested();
					}
				});

				menu.add(0, R.id.search_action_item, 0, "Search").setActionView(mSearchButton)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// Add the filter option
			if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterEnabled) && !mIsCustomFiltered)
			{
				// The filter icon shows its "on" image while the current filter is active, and the
				// chosen name is remembered in mOptionsImageName.
				if (getCurrentFilterSettingObject() != null && getCurrentFilterSettingObject().isFiltering())
				{
					mOptionsImageName = "button_title_options_on.png";
				}
				else
				{
					mOptionsImageName = "button_title_options_off.png";
				}
				// A new button is built each time the menu is created, and mOptionsIcon is
				// refreshed so optionsPanelDismissed updates the icon actually shown.
				mFilterButton = new CTComponentActionBarButton(DataListActivity.this, mOptionsImageName);
				mOptionsIcon = mFilterButton.getComponentIcon();

				mFilterButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						filterOpen();
					}
				});

				menu.add(0, R.id.filter_action_item, 1, "Filter").setActionView(mFilterButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// The base class may add its own items, such as the My Schedule button, after the ones
			// above.
			super.onCreateOptionsMenu(menu);

			// Once the first action view has been laid out, addTitleAndCenter can measure where
			// the menu items begin and centre the title between them and the home button.
			if (menu.size() > 0)
			{
				final View itemView = menu.getItem(0).getActionView();
				ViewTreeObserver vto = itemView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					public void onGlobalLayout()
					{
						itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						addTitleAndCenter();
					}
				});
			}
			else if (getSupportActionBar().getCustomView() != null)
			{
				// With no menu items, no re-centring is needed, so the invisible temporary title
				// and map icon are simply revealed.
				TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.invisible_action_bar_title);
				CTComponentActionBarButton icon = (CTComponentActionBarButton) getSupportActionBar().getCustomView()
						.findViewById(R.id.map_toggle_icon);
				tv.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Home toggles the sliding menu when there is one; otherwise it closes this screen.
			case android.R.id.home:
				if (mSlidingMenu != null)
				{
					mSlidingMenu.toggle(true);
				}
				else
				{
					finish();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed()
	{
		// Back first opens the sliding menu where required, then clears an active search, and only
		// then leaves the screen.
		int menutype = getSettings().getInt("MenuType", 1);

		if (menutype == 2 || menutype == 0)
		{
			if (mSlidingMenu != null)
			{
				// If in child app
				if (isChildApp())
				{
					// In a child app, back does not leave while a sliding menu exists: it opens
					// the menu, or does nothing if it is already open.
					if (mSlidingMenu.isMenuShowing())
					{
						return;
					}
					else
					{
						mSlidingMenu.showMenu(true);
						return;
					}
				}
				else
				{
					// If is the last level
					if (this.isTaskRoot())
					{
						// When this is the last activity in the task, the first back opens the
						// menu and a back press with the menu open falls through.
						if (!mSlidingMenu.isMenuShowing())
						{
							mSlidingMenu.showMenu(true);
							return;
						}
					}
				}

				// Return to home if things don't kick back
				if (!(mSearching && !mIsBlockSchedule))
				{
					// Leaves the screen unless a search is active in list mode, in which case the
					// code below clears the search instead.
					super.onBackPressed();
					return;
				}
			}
		}

		if (mSearching && !mIsBlockSchedule)
		{
			// Clearing the search consumes this back press; neighbouring tabs are reloaded with
			// the emptied search string.
			clearSearch();
			reloadAdjecentTabs();
		}
		else
		{
			// Sliding menu is closed and there is no searching finish activity
			super.onBackPressed();
		}
	}

	public void reloadAdjecentTabs()
	{
		// Needs mAdapter to be set; it pushes the search string to the adapter and reloads only
		// the pages either side of the current one, not the current page.
		if (mAdapter.getCurrentItem() != null)
		{
			if (mFragment instanceof CTContainerTabs)
			{

				mAdapter.setSearchString(mFilterSettings.getSearchString());
				// Neighbours are addressed by pager position, and each one is touched only when
				// the adapter returns an item for that position.
				int prevPosition = mPager.getCurrentItem() - 1;
				int nextPosition = mPager.getCurrentItem() + 1;

				if ((mAdapter.getCurrentPos() != 0) && mAdapter.getItemAtPosition(prevPosition) != null)
				{
					((DataListFragment) mAdapter.getItemAtPosition(prevPosition)).setSearchString(mFilterSettings.getSearchString());
					((DataListFragment) mAdapter.getItemAtPosition(prevPosition)).reloadList();
				}

				if ((mAdapter.getCurrentPos() != mAdapter.getCount()) && mAdapter.getItemAtPosition(nextPosition) != null)
				{
					((DataListFragment) mAdapter.getItemAtPosition(nextPosition)).setSearchString(mFilterSettings.getSearchString());
					((DataListFragment) mAdapter.getItemAtPosition(nextPosition)).reloadList();
				}
			}
		}
	}

	/**
	 * Returns the settings prefix of the current data type
	 * 
	 * @return prefix
	 */
	protected String getSettingPrefix()
	{
		return mSettingsPrefix;
	}

	/**
	 * Returns whether or not the activity is currently searching
	 * 
	 * @return <code>true</code> if activity is searching, otherwise
	 *         <code>false</code>
	 */
	protected boolean getSearching()
	{
		return mSearching;
	}

	/**
	 * Sets whether or not the activity is currently searching and updates the
	 * search button
	 * 
	 * @param value
	 *            <code>true</code> if activity is searching, otherwise
	 *            <code>false</code>
	 */
	protected void setSearching(boolean value)
	{
		mSearching = value;
		// Turning searching on also copies the stored search string into the search field and
		// restarts every per-tab loader, so the tab colours show which tabs have matches.
		if (value)
		{
			mSearchButton.getComponentIcon().setImageName("button_title_search_on.png");
			mSearchComponent.setSearchString(mFilterSettings.getSearchString());
			reloadTabColors();
		}
		else
		{
			mSearchButton.getComponentIcon().setImageName("button_title_search_off.png");
		}
	}

	/**
	 * Gets a value indicating whether the list data types are shown as a
	 * block schedule
	 * 
	 * @return <code>true</code> if the block schedule is shown for the
	 *         current orientation, otherwise <code>false</code>
	 */
	protected boolean getIsBlockSchedule()
	{
		return mIsBlockSchedule;
	}

	/**
	 * Uses the Bundle extras passed to the DataListActivity in order to
	 * determine the ListScreen Fragment to display
	 * 
	 * @param extras
	 *            The extras of the activity
	 */
	@SuppressWarnings("unchecked")
	protected void setFragment(Bundle extras)
	{
		// Load the list fragment
		if (mIsBlockSchedule)
		{
			// The value passed on is true when the filter came from the extras or when the filter
			// flag is off.
			boolean filterEnabled = mIsCustomFiltered || !SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterEnabled);

			ScheduleFragment fragment = new ScheduleFragment(mDataTypeIndex, filterEnabled);
			// The grid takes its projection straight from the extras, not from mProjection.
			fragment.setDataProjection(extras.getStringArray("com.seedlabs.projection"));
			setFragment(fragment);
		}
		else
		{
			CTContainerTabs fragment = new CTContainerTabs(this);
			setFragment(fragment);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// The map fragment was placed in R.id.layout_root by toggleCTMapsFragmentON, so it is
		// removed in the same transaction that restores the list.
		if (isShowingMap)
		{
			transaction.remove(mMapFragment);
		}
		transaction.replace(R.id.list_fragment_container, getFragment());
		transaction.commit();
	}

	protected void setFragment(Fragment fragment)
	{
		mFragment = fragment;
	}

	protected Fragment getFragment()
	{
		return mFragment;
	}

	/** {@inheritDoc} */
	@Override
	public void onAdLoaded(final Context context, final Advertisement ad)
	{
		// Ads arriving after isLiving() reports false are ignored and not stored.
		if (ad != null && this.isLiving())
		{
			mAdvertisement = ad;

			switch (ad.getAdType())
			{
				case INTERSTITIAL:
					// Display interstitial ad
					if (ad.getView(context) != null)
					{
						// An interstitial is shown as a dialog fragment, and AdHandler is asked to
						// close it later.
						InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd) mAdvertisement);
						dialog.show(getSupportFragmentManager(), "interstitial");
						AdHandler.scheduleAdDialogClose(ad, dialog, getSettings());
					}
					break;
				case BANNER_BOTTOM:
					// Display banner
					ViewGroup adContainer = (ViewGroup) findViewById(R.id.list_banner_ad_container);
					// A banner is added only if the layout has a banner container, and its close
					// is scheduled once the show animation ends.
					if (adContainer != null)
					{
						final Animation.AnimationListener adShownListener = new Animation.AnimationListener()
						{
							public void onAnimationStart(Animation animation)
							{
							}

							public void onAnimationRepeat(Animation animation)
							{
							}

							public void onAnimationEnd(Animation animation)
							{
								AdHandler.scheduleAdClose(ad, getSettings());
							}
						};

						ad.addToLayout(context, adContainer, true, adShownListener);
					}
					break;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onSearchRequested()
	{
		// Return false if block schedule is showing
		if ((getIsBlockSchedule() == true))
			return false;

		// Return false to not show search option
		if (!SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchTitle)
				&& !SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.SearchDescription))
		{
			return false;
		}

		// Each call flips the container between scroll offset 0 and the search control's height;
		// the field is cleared of focus only in the branch that scrolls back.
		if (scrollPos == 0)
		{
			mSearchAnimationContainer.smoothVerticalScrollTo(mSearchComponent.getHeight());
			scrollPos = mSearchComponent.getHeight();
		}
		else
		{
			mSearchAnimationContainer.smoothVerticalScrollTo(-mSearchComponent.getHeight());
			scrollPos = 0;
			mSearchComponent.getTextInput().getInput().clearFocus();
		}

		// Show the cursor so that the text input field seems less like a button
		// than it would otherwise.
		mSearchComponent.getTextInput().getInput().setCursorVisible(true);
		// Keep the keyboard hidden
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden in both directions, so the user has to tap the field to type.
		inputManager.hideSoftInputFromWindow(mSearchComponent.getTextInput().getInput().getWindowToken(), 0);

		return true;

	}

	protected SlidingMenu getSlidingMenu()
	{
		return mSlidingMenu;
	}

	/**
	 * Checks to see if user data updates are needed
	 * 
	 * @param settingsPrefix
	 *            The data type prefix for the list data
	 */
	protected void checkForUserDataUpdates(String settingsPrefix)
	{
		if (SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.FavoritesEnabled)
				|| SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.RatingsEnabled)
				|| SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.VotesEnabled))
		{
			// Totals are refreshed only when favorites, ratings or votes are enabled for this
			// type; the task is throttled and receives the cloud directory setting, or "" when
			// none is set.
			UpdateUserDataTotalsAsyncTask uudat = new UpdateUserDataTotalsAsyncTask(this);
			uudat.enableThrottling();
			uudat.execute(getSettings().getString("CloudDirectory", ""));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void optionsPanelDismissed()
	{
		// The panel marks the filter dirty when the user changes it; only then is it re-applied,
		// and the flag is cleared first.
		if (mFilterSettings.isDirty)
		{

			mFilterSettings.isDirty = false;
			loadFilterSettings();
		}

		// Only the tab list shows the options icon, so the icon image is updated only there;
		// mOptionsImageName is kept even when the icon does not exist yet.
		if (getFragment() instanceof CTContainerTabs)
		{
			if (getCurrentFilterSettingObject() != null && getCurrentFilterSettingObject().isFiltering())
			{
				if (mOptionsIcon != null)
				{
					mOptionsIcon.setImageName("button_title_options_on.png");
				}
				mOptionsImageName = "button_title_options_on.png";
			}
			else
			{
				if (mOptionsIcon != null)
				{
					mOptionsIcon.setImageName("button_title_options_off.png");
				}
				mOptionsImageName = "button_title_options_off.png";
			}
		}

		// Ends by reloading the neighbouring tabs, which needs mAdapter to be set.
		reloadAdjecentTabs();
	}

	/**
	 * Optionally set search criteria for the filter
	 * 
	 * @param searchString
	 *            The string to search data for
	 */
	public void setFilterObjectSearchString(String searchString)
	{
		// An empty string clears the search, because loadFilterSettings then passes false to
		// setSearching.
		mFilterSettings.setSearchString(searchString);
		loadFilterSettings();
	}

	/**
	 * Sets the current FilterSettingObject for the app and applies it to the
	 * shown lists
	 * 
	 */
	private void loadFilterSettings()
	{

		// Set filter settings
		if (mFilterSettings == null)
		{
			// Built from the settings prefix and instance when onCreate did not create a custom
			// filter.
			mFilterSettings = new FilterSettingsObject(getSettings(), mSettingsPrefix, getInstanceID());
		}
		// Copied on every call so the My Schedule state, including a favorites-only custom filter,
		// is always part of the query.
		mFilterSettings.setIsShowingMySchedule(mShowingMySchedule);

		// The adapter receives the search and favourites values first; the current page and its
		// two neighbours are then updated and reloaded, and other pages are not touched here.
		if ((getFragment() instanceof CTContainerTabs) && mAdapter != null)
		{
			// Set the current tab query
			mAdapter.setSearchString(mFilterSettings.getSearchString());
			mAdapter.setShowingFavorites(mFilterSettings.isShowingFavorites());

			if (mAdapter.getCurrentItem() != null)
			{
				((DataListFragment) mAdapter.getCurrentItem()).setSearchString(mFilterSettings.getSearchString());
				((DataListFragment) mAdapter.getCurrentItem()).setShowingFavorites(mFilterSettings.isShowingFavorites());
				((DataListFragment) mAdapter.getCurrentItem()).reloadList();
			}

			// Refresh only the tabs next to the current one
			int prevPosition = mPager.getCurrentItem() - 1;
			// Bounds are checked against the adapter count; e.g. on page 0 the previous position
			// is -1 and is skipped.
			int nextPosition = mPager.getCurrentItem() + 1;

			// Refresh the prev tab, if there is one
			if (prevPosition >= 0 && (mAdapter.getItemAtPosition(prevPosition)) != null)
			{
				((DataListFragment) mAdapter.getItemAtPosition(prevPosition)).setSearchString(mFilterSettings.getSearchString());
				((DataListFragment) mAdapter.getItemAtPosition(prevPosition)).setShowingFavorites(mFilterSettings.isShowingFavorites());
				((DataListFragment) mAdapter.getItemAtPosition(prevPosition)).reloadList();
			}

			// Refresh the next tab, if there is one
			if (nextPosition < mAdapter.getCount() && (mAdapter.getItemAtPosition(nextPosition)) != null)
			{
				((DataListFragment) mAdapter.getItemAtPosition(nextPosition)).setSearchString(mFilterSettings.getSearchString());
				((DataListFragment) mAdapter.getItemAtPosition(nextPosition)).setShowingFavorites(mFilterSettings.isShowingFavorites());
				((DataListFragment) mAdapter.getItemAtPosition(nextPosition)).reloadList();
			}
		}

		if (getFragment() instanceof ScheduleFragment)
		{
			ScheduleFragment fragment = (ScheduleFragment) getFragment();
			// The grid receives the whole filter object and applies it itself.
			fragment.handleFilterSettings(mFilterSettings);
		}

		// Searching follows the stored search string: non-empty turns it on, which also restarts
		// the tab colour loaders.
		setSearching(!StringUtils.isNullOrEmpty(mFilterSettings.getSearchString()));
	}

	/** {@inheritDoc} */
	@Override
	public void filterReset()
	{
		if (!mIsCustomFiltered)
		{

			// A filter handed in through the extras survives a reset, but the search is cleared in
			// both cases.
			mFilterSettings.resetSettingObject();
		}

		// Clear Search
		clearSearch();
	}

	/** {@inheritDoc} */
	@Override
	public void filterOpen()
	{
		// The panel toggles only when filtering is enabled, the panel exists and it is not already
		// added.
		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterEnabled) && mPanel != null && !mPanel.isAdded())
		{
			mPanel.togglePanel();
		}
	}

	/** {@inheritDoc} */
	@Override
	public FilterSettingsObject getCurrentFilterSettingObject()
	{
		return mFilterSettings;
	}

	/** {@inheritDoc} */
	@Override
	public void setTimeIntervalId(int id)
	{
		this.mTimeIntervalId = id;
	}

	/** {@inheritDoc} */
	@Override
	public int getTimeIntervalId()
	{
		return this.mTimeIntervalId;
	}
	
	/**
	 * Stored for the map: toggleCTMapsFragmentON passes it to the map model when the current list
	 * has rows.
	 */
	@Override
	public void setDataCursor(Cursor cursor){
		mCursor = cursor;
	}

	/** {@inheritDoc} */
	@Override
	public DataType getDataType()
	{
		return this.mDataType;
	}

	/**
	 * Sets the DataType to mDataType
	 * 
	 * @param dataType
	 */
	protected void setDataType(DataType dataType)
	{
		mDataType = dataType;
	}

	/** {@inheritDoc} */
	@Override
	public int getDataTypeIndex()
	{
		return this.mDataTypeIndex;
	}

	/** {@inheritDoc} */
	@Override
	public String getSort()
	{
		return this.mSort;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getProjection()
	{
		return mProjection;
	}

	/**
	 * Sets the DataTypeIndex to mDataTypeIndex
	 * 
	 * @param dataTypeIndex
	 */
	protected void setDataTypeIndex(int dataTypeIndex)
	{
		mDataTypeIndex = dataTypeIndex;
	}

	/**
	 * Set the Instance ID to mInstanceID
	 * 
	 * @param id
	 */
	private void setInstanceID(long id)
	{
		// -1 is the "not given" value; e.g. when the extra is missing, the selected instance from
		// settings is used.
		if (id != -1)
		{
			mInstanceID = id;
		}
		else
		{
			mInstanceID = Instance.getSelectedInstanceId(getSettings());
		}
	}

	/** {@inheritDoc} */
	@Override
	public long getInstanceID()
	{

		return mInstanceID;
	}

	/**
	 * Sets the Parent DataType to mParentDataType
	 * 
	 * @param dataType
	 */
	private void setParentDataType(DataType dataType)
	{
		mParentDataType = dataType;
	}

	/**
	 * Sets the ParentId to mParentId
	 * 
	 * @param id
	 */
	private void setParentId(long id)
	{
		mParentId = id;
	}

	/** {@inheritDoc} */
	@Override
	public DataType getParentDataType()
	{
		return this.mParentDataType;
	}

	/** {@inheritDoc} */
	@Override
	public long getParentId()
	{
		return this.mParentId;
	}

	/**
	 * Shows the data type hint from the settings in a popup
	 */
	public void showHint()
	{
		// Build the PopupWindow
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.hint_popup, (ViewGroup) getRootView(), false);

		// Update size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup is 10 px narrower than the screen and as tall as its content.
		int screenWidth = dm.widthPixels - 10;

		// Construct the view
		mHint = (HintView) layout.findViewById(R.id.hint_view);
		mHint.setContent(getSettings().getString(mHintSetting, ""));
		mHint.setListener(mPopupCloseClickedHandler);

		mPopup = new PopupWindow(layout, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A PopupWindow needs a background drawable so that outside touches and back can dismiss
		// this focusable popup.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Close button for the hint display
	 * 
	 */
	View.OnClickListener mPopupCloseClickedHandler = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// mPopup is assigned in showHint before this listener can be clicked.
			mPopup.dismiss();
		}
	};

	/** {@inheritDoc} */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
	{
		CursorLoader loader = null;

		// Both the slider and tab colour ids run the same interval query, and only for Events; the
		// instance id is appended to the SQL as a number.
		if ((id == LIST_SLIDER_BAR_FILTER_CURSOR_LOADER || id == TAB_COLOR_CURSOR_LOADER) && mDataType == DataType.Event)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT TI._id AS _id, TI.Name AS Name, TI.StartDate AS StartDate, TI.EndDate AS EndDate, TI.StartDate AS SortID, TI.ShortName AS ShortName ");
			sb.append("FROM TimeIntervals TI ");
			sb.append("WHERE TI.InstanceID = ");
			sb.append(mInstanceID);

			// With HidePastEvents set to 1, only intervals ending after now minus the interval
			// (default 86400 s) are listed; e.g. now 1,000,000 s gives EndDate >= 913600.
			if (getSettings().getInt("HidePastEvents", -1) == 1)
			{
				Date now = new Date();
				sb.append(" AND TI.EndDate >= ");
				sb.append(Integer.toString((int) (now.getTime() / 1000 - getSettings().getInt("HidePastEventsInterval", 86400))));
			}

			sb.append(" ORDER BY SortID");

			// Setup content provider information
			Resources res = getResources();
			// The raw SQL is sent as the selection to the sql_uri content provider, with a null
			// projection.
			String uri = res.getString(R.string.sql_uri);

			loader = new CursorLoader(this, Uri.parse(String.format(uri, getPackageName())), null, sb.toString(), null, null);
		}
		else if (id >= LIST_TAB_QUERY_LOADER_BASE)
		{
			// Per-tab loader: the list URI includes the parent only when a parent type other than
			// None and a positive parent id were given.
			String mDataURI = "";
			// Is there a valid parent?
			if (getParentDataType() == DataType.None || getParentId() <= 0)
			{
				// No
				mDataURI = String
						.format(getResources().getString(R.string.data_type_list_uri), getPackageName(), mInstanceID, getDataType(), getDataTypeIndex());
			}
			else
			{
				// Yes
				mDataURI = String.format(getResources().getString(R.string.data_type_list_for_parent_uri), getPackageName(), mInstanceID,
						getDataType(), getDataTypeIndex(), getParentDataType(), getParentId());
			}

			// The where clause is the tab's date clause plus the current search and filter; e.g.
			// loader 1003 starts from mTabWhereClauses[3].
			StringBuilder whereBuilder = new StringBuilder(mTabWhereClauses[id - LIST_TAB_QUERY_LOADER_BASE]);

			mFilterSettings.appendSearchQuery(whereBuilder, getDataType(), getDataTypeIndex());

			loader = new CursorLoader(this, Uri.parse(mDataURI), mProjection, whereBuilder.toString(), null, null);
		}

		// Any other id, including the interval ids for non-Event types, returns null.
		return loader;
	}

	/** {@inheritDoc} */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Get the slider bar names or the schedule day names

		if ((loader.getId() == LIST_SLIDER_BAR_FILTER_CURSOR_LOADER || loader.getId() == TAB_COLOR_CURSOR_LOADER) && mDataType == DataType.Event)
		{
			// Get matrix cursor
			MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "Name", "StartDate", "EndDate", "SortID", "ShortName" });

			// Add in 'Coming Up' category if a pre duration is set
			if (mComingUpPreDuration > 0
					&& !SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.HideComingUp)
					&& SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.DateSliderEnabled))
			{
				// The synthetic "Coming Up" row has id -2 and is added only with a positive pre
				// duration, "Coming Up" not hidden, and the date slider enabled.
				matrixCursor.addRow(new Object[] { -2, "Coming Up", -2, 0, -2, "" });
			}

			// The default first tab is the row after "Coming Up": position 1 when it exists,
			// otherwise 0.
			int firstTabToShow = matrixCursor.getCount();

			// Add in 'All' category
			if (!SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.HideShowAll))
			{
				// The synthetic "All" row has id -1 and gets an empty date clause below.
				matrixCursor.addRow(new Object[] { -1, "All", -1, 0, -1, "" });
			}

			Cursor c;
			// merge them in the right order
			if (data.getCount() < 1 || !SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.DateSliderEnabled))
			{
				// Real intervals are appended only when there are some and the date slider is on;
				// e.g. no intervals with both synthetic rows gives two tabs.
				c = matrixCursor;
			}
			else
			{
				// The synthetic rows come first, then the intervals in StartDate order, so tab
				// positions match row positions.
				c = new MergeCursor(new Cursor[] { matrixCursor, data });
			}

			// Set the tab titles
			String[] tabTitles = new String[c.getCount()];
			mTabWhereClauses = new String[c.getCount()];

			int count = 0;

			if (c.moveToFirst())
			{
				do
				{
					// Tab titles pack name and short name as "Name|ShortName", e.g. "All|" for the
					// "All" tab.
					tabTitles[count] = c.getString(c.getColumnIndex("Name")) + "|" + c.getString(c.getColumnIndex("ShortName"));

					int id = 0;
					long startDate = 0, endDate = 0;

					// Build the where clause
					StringBuilder sb = new StringBuilder();

					if (c.getColumnIndex("_id") != -1 && c.getColumnIndex("StartDate") != -1 && c.getColumnIndex("EndDate") != -1)
					{
						id = c.getInt(c.getColumnIndex("_id"));
						startDate = c.getLong(c.getColumnIndex("StartDate"));
						endDate = c.getLong(c.getColumnIndex("EndDate"));
					}

					// add the date range to the query
					if (id == -2)
					{
						// Query for the events today and in the near future
						Date now = new Date();
						// "Coming Up" covers start times from now minus the pre duration to now
						// plus the post duration; e.g. now 1,000,000, pre 3600, post 7200 gives
						// 996400 to 1007200.
						sb.append("Times.StartDate >= ");
						sb.append((now.getTime() / 1000) - mComingUpPreDuration);
						sb.append(" AND Times.StartDate <= ");
						sb.append((now.getTime() / 1000) + mComingUpPostDuration);
					}
					else if (id != -1)
					{
						// A real interval is half-open, start included and end excluded, so an
						// event starting exactly at EndDate falls in the next interval.
						sb = new StringBuilder();
						sb.append("Times.StartDate >= ");
						sb.append(startDate);
						sb.append(" AND Times.StartDate < ");
						sb.append(endDate);
					}

					// Preload the view with saved time interval
					int savedTimeInterval = getSettings().getInt(PREF_KEY_TIME_INTERVAL_ID, -1);
					if (savedTimeInterval == id)
					{
						firstTabToShow = c.getPosition();
					}

					// The per-tab loader id uses count before it is incremented, so ids run 1000,
					// 1001, ... in row order.
					mTabWhereClauses[count] = sb.toString();

					// Load each tab's query to determine the color of the tab
					getSupportLoaderManager().restartLoader(LIST_TAB_QUERY_LOADER_BASE + count++, null, this);

				} while (c.moveToNext());
			}
			// Rewound before the cursor is handed to the adapter, because the loop left it past
			// the last row.
			c.moveToFirst();

			// This adapter replaces the placeholder from startTabLoader; tab titles are given to
			// both the adapter and the tab container.
			mAdapter = new DataListPagerCursorAdapter(getSupportFragmentManager(), c, this);
			mAdapter.setComingUpPreDuration(mComingUpPreDuration);
			mAdapter.setComingUpPostDuration(mComingUpPostDuration);

			mPager = mTabContainer.getViewPager();
			mTabContainer.setAdapter(mAdapter);
			mAdapter.setTabTitles(tabTitles);
			mTabContainer.setTabTitles(tabTitles);
			mAdapter.notifyDataSetChanged();

			// The first interval load opens the saved tab; a reload after clearSearch returns to
			// the page the user was on.
			if (loader.getId() == LIST_SLIDER_BAR_FILTER_CURSOR_LOADER)
			{
				// Show the saved tab on first view
				mPager.setCurrentItem(firstTabToShow);
			}
			else
			{
				mPager.setCurrentItem(mPagerItemIndex);
			}

			mTabContainer.setTabCount(c.getCount());

			// With the date slider off, Event tabs are still built but their strip is hidden.
			if (!SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.DateSliderEnabled) && this.getDataType() == DataType.Event)
				mTabContainer.setTabsVisibility(View.GONE);

		}
		else if ((loader.getId() >= LIST_TAB_QUERY_LOADER_BASE))
		{
			// A tab is marked as having content only while searching and only if its query
			// returned rows, so without a search every tab is marked empty.
			int position = loader.getId() - LIST_TAB_QUERY_LOADER_BASE;

			if (data.getCount() > 0 && mSearching)
			{
				mAdapter.setTabHasContent(position, true);
			}
			else
			{
				mAdapter.setTabHasContent(position, false);
			}

			// Tab colours are refreshed when the loader for the last position finishes, whatever
			// order the other tab loaders finish in.
			if (position == mTabWhereClauses.length - 1)
			{
				mTabContainer.refreshTabColors();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader)
	{
		// Resetting the loader swaps a null cursor into the adapter.
		mAdapter.swapCursor(null, 0);
	}

	protected void startTabLoader()
	{
		// A one-row placeholder cursor gives the pager a page before the intervals load; only
		// Events restart the interval loader, so other types keep the placeholder here.
		mTabContainer = (CTContainerTabs) getFragment();
		// Create an empty adapter we will use to display the loaded data.
		MatrixCursor c = new MatrixCursor(new String[] { "_id" });
		c.addRow(new Object[] { -1 });
		// Init adapter
		mAdapter = new DataListPagerCursorAdapter(getSupportFragmentManager(), c, this);

		mPager = mTabContainer.getViewPager();
		mTabContainer.setAdapter(mAdapter);

		// watch slider tabs for events
		if (mDataType == DataType.Event)
			getSupportLoaderManager().restartLoader(LIST_SLIDER_BAR_FILTER_CURSOR_LOADER, null, this);
	}

	/**
	 * Setup the search control above the list, which is scrolled in and out
	 * of view, and its listeners.
	 */
	public void setupSearchControl()
	{

		mSearchAnimationContainer = (CTContainerClear) getRootView().findViewById(R.id.search_animation_container);

		// Slide in
		CTAnimation slideInAnimation = new CTAnimation(this, CTAnimation.AnimationProperty.Position, -1, 0);

		// Slide out
		CTAnimation slideOutAnimation = new CTAnimation(this, CTAnimation.AnimationProperty.Position, 0, -1);

		// Add search control
		mSearchComponent = new CTComponentSearch(this, mSearchAnimationContainer);
		// Added at index 0 so the search control sits above the list inside the scrolling
		// container.
		mSearchAnimationContainer.addView(mSearchComponent, 0);

		// Once laid out, size the list and scroll the search control
		mSearchComponent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			public void onGlobalLayout()
			{
				// On the first layout the container is scrolled by half the search control's
				// height, and the list is sized to the container height minus the featured
				// content, if any.
				scrollPos = mSearchComponent.getHeight() / 2;

				// Set data list height
				RelativeLayout listFragment = (RelativeLayout) findViewById(R.id.list_fragment_container);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listFragment.getLayoutParams();

				if (mFeaturedContent != null)
				{
					lp.height = mSearchAnimationContainer.getHeight() - mFeaturedContent.getHeight();
				}
				else
				{
					lp.height = mSearchAnimationContainer.getHeight();
				}
				listFragment.setLayoutParams(lp);

				@SuppressWarnings("unused")
				int px;
				px = mSearchAnimationContainer.getTop();

				// Removed so the sizing and scroll run only once.
				mSearchComponent.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				mSearchAnimationContainer.scrollTo(mSearchAnimationContainer.getScrollX(), scrollPos);

			}
		});

		// Created here so onCreateOptionsMenu can attach it; its image tracks the search state.
		mSearchButton = new CTComponentActionBarButton(DataListActivity.this, "button_title_search_off.png");

		// Set the listener for when the search button is clicked in the search
		// control
		mSearchComponent.setSubmitButtonListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Clear/hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchComponent.getTextInput().getInput().getWindowToken(), 0);
				// Empty input is ignored and does not clear the search; otherwise the text is
				// trimmed, saved as a recent suggestion, stripped of "#" and applied as the filter
				// search.
				String search = mSearchComponent.getSearchString();

				if (!TextUtils.isEmpty(search))
				{
					search = search.trim();

					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(DataListActivity.this,
							"com.obvavia.cventconnect.providers.seedsuggestionprovider", 1);
					suggestions.saveRecentQuery(search, null);

					search = search.replace("#", "");
					setFilterObjectSearchString(search);
					mSearchButton.getComponentIcon().setImageName("button_title_search_on.png");
				}
			}
		});

		// Set the listener for when the ime submit button is pressed
		mSearchComponent.getTextInput().getInput().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The keyboard's search action runs the same steps as the submit button and
				// returns true to consume it; any other action returns false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{

					// Clear/hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchComponent.getTextInput().getInput().getWindowToken(), 0);
					String search = mSearchComponent.getSearchString();

					if (!TextUtils.isEmpty(search))
					{
						search = search.trim();

						SearchRecentSuggestions suggestions = new SearchRecentSuggestions(DataListActivity.this,
								"com.obvavia.cventconnect.providers.seedsuggestionprovider", 1);
						suggestions.saveRecentQuery(search, null);

						search = search.replace("#", "");
						setFilterObjectSearchString(search);
						mSearchButton.getComponentIcon().setImageName("button_title_search_on.png");
					}

					return true;
				}
				return false;
			}
		});

		// Set the listener for when the clear search button is clicked
		mSearchComponent.setClearButtonListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The clear button runs the same clearSearch as the back key.
				clearSearch();
			}
		});

	}

	private void clearSearch()
	{
		// setFilterObjectSearchString("") re-applies the filter and calls setSearching(false); the
		// current page is saved so the rebuilt tabs return to it.
		mSearching = false;
		mSearchComponent.getTextInput().clearInput();

		setFilterObjectSearchString("");
		mSearchButton.getComponentIcon().setImageName("button_title_search_off.png");

		if (mPager != null)
		{
			mPagerItemIndex = mPager.getCurrentItem();
		}

		// Reload the tabs
		if (mAdapter.getCount() > 1)
		{
			// Rebuilding the tabs is skipped when there is only one tab, e.g. the placeholder or a
			// lone "All" tab.
			getSupportLoaderManager().restartLoader(TAB_COLOR_CURSOR_LOADER, null, this);
		}
	}

	public void reloadTabColors()
	{
		// Nothing happens before the first interval load, while mTabWhereClauses is still null.
		if (mTabWhereClauses != null)
		{
			for (int i = 0; i < mTabWhereClauses.length; i++)
			{
				getSupportLoaderManager().restartLoader(LIST_TAB_QUERY_LOADER_BASE + i, null, this);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void addTitleAndCenter()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh title bar is inflated; the invisible title from the temporary bar only serves to
		// measure the space that is available.
		RelativeLayout parentRL = (RelativeLayout) inflater.inflate(R.layout.custom_actionbar, null);
		RelativeLayout relativeActionBar = (RelativeLayout) parentRL.findViewById(R.id.title_text_rl);
		TextView newTextView = (TextView) relativeActionBar.findViewById(R.id.action_bar_title);

		newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);

		if (!mSettingsPrefix.equals("Event") && SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.MapListToggleEnabled))
		{
			mMapViewIcon = (CTComponentActionBarButton) parentRL.findViewById(R.id.custom_icon);
			mMapViewIcon.setVisibility(View.VISIBLE);
			// The map icon and the dimmed search and filter buttons are restored from
			// isShowingMap, since the menu may be rebuilt while the map is shown.
			if (isShowingMap)
			{
				if (mSearchButton != null)
				{
					mSearchButton.getComponentIcon().setClickable(false);
					mSearchButton.setAlpha((float) 0.5);
				}
				if (mFilterButton != null)
				{
					mFilterButton.getComponentIcon().setClickable(false);
					mFilterButton.setAlpha((float) 0.5);
				}
				mMapViewIcon.getComponentIcon().setImageName("button_title_map_on.png");
				mMapViewIcon.getComponentIcon().setIconType(CTComponentIcon.IconSelectType.Toggle, "button_title_map_off.png");
			}
			else
			{
				mMapViewIcon.getComponentIcon().setImageName("button_title_map_off.png");
				mMapViewIcon.getComponentIcon().setIconType(CTComponentIcon.IconSelectType.Toggle, "button_title_map_on.png");
			}
			mMapViewIcon.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mapToggleButtonClicked();
				}
			});

		}
		// Acquire screen size
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;

		ActionBar actionBar = getSupportActionBar();
		// Without a custom view, as when titles are hidden, nothing is measured or replaced.
		if (actionBar.getCustomView() == null)
		{
			return;
		}
		// The invisible title is used to measure the available space
		TextView invis = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
		LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);

		int[] coords = new int[2];
		ll.getLocationOnScreen(coords);
		int containerAbsoluteLeft = coords[0];
		int containerAbsoluteRight = coords[0] + ll.getWidth();

		int menuItemsWidth = screenWidth - containerAbsoluteRight;
		int homeButtonWidth = containerAbsoluteLeft;
		int[] tvcoords = new int[2];
		invis.getLocationOnScreen(tvcoords);
		int invisAbsoluteLeft = tvcoords[0];
		int invisAbsoluteRight = tvcoords[0] + invis.getWidth();

		// Center the title between the home button and the menu items
		if (invis.getLineCount() > 1 || invis.getTextSize() != newTextView.getTextSize())
		{
			newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

			if (menuItemsWidth > homeButtonWidth)
			{
				relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);
			}
			else if (homeButtonWidth > menuItemsWidth)
			{
				relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);
			}
		}
		else
		{
			// When the holder reaches the screen edge there are no menu items, so only the home
			// button width is balanced with right padding.
			if (screenWidth == containerAbsoluteRight)
			{

				relativeActionBar.setPadding(0, 0, homeButtonWidth, 0);
				newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
			}
			else if (menuItemsWidth > homeButtonWidth)
			{

				relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);

				// The title shrinks to 14dip when the invisible title's right edge plus 10 px
				// passes the start of the menu items.
				if ((invisAbsoluteRight + 10) > screenWidth - menuItemsWidth)
				{
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				}
				else
				{
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
				}
			}
			else if (homeButtonWidth > menuItemsWidth)
			{

				relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);

				if ((invisAbsoluteRight + 10) > screenWidth - homeButtonWidth)
				{
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				}
				else
				{
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
				}
			}
			else
			{
				// Equal widths on both sides need no padding, and the text size is left as set.
				relativeActionBar.setPadding(0, 0, 0, 0);
			}
		}

		// Title text color
		newTextView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		// The title text comes from the same extra as the temporary title.
		String titleName = getIntent().getExtras().getString("com.seedlabs.pagetitle");
		newTextView.setText(titleName);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles))
		{
			actionBar.setCustomView(parentRL);
		}
		else
		{
			actionBar.setDisplayShowTitleEnabled(false);
		}

	}

	public void mapToggleButtonClicked()
	{
		// Turning the map on first calls onSearchRequested while scrollPos is 0, which flips the
		// search control's scroll before the map replaces the content.
		if (isShowingMap)
		{
			toggleDatalistFragmentON();

		}
		else
		{
			// Toggle the search control before showing the map
			if (scrollPos == 0)
			{
				onSearchRequested();
			}
			toggleCTMapsFragmentON();
		}
	}

	@SuppressWarnings("unchecked")
	public void toggleCTMapsFragmentON()
	{
		// Created on first use and kept until onDestroy, so later toggles reuse the same fragment.
		if (mMapFragment == null)
		{
			mMapFragment = new CTMapsFragment();
		}
		// The map replaces everything in R.id.layout_root, not just the list container.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.replace(R.id.layout_root, mMapFragment).commit();
		if (mMapModel != null)
		{
			
			// The map model gets mCursor only when the current list page has rows, and null when
			// it is empty; with no current page or list adapter it is not updated.
			DataListFragment currentFragment = (DataListFragment) mAdapter.getCurrentItem();
			if(currentFragment != null && currentFragment.getListAdapter() != null){
				if(currentFragment.getListAdapter().getCount() > 0){
					mMapModel.toggleDataListVisibility(mCursor);	
				}else{
					mMapModel.toggleDataListVisibility(null);	
				}
			}
			
			// Search is turned off on the map model before the model is given to the fragment.
			mMapModel.searchEnabled = false;
			mMapFragment.setMapModel(mMapModel);

		}
		// Search and filter buttons are dimmed to half opacity and made unclickable while the map
		// shows.
		if (mSearchButton != null)
		{
			mSearchButton.getComponentIcon().setClickable(false);
			mSearchButton.setAlpha((float) 0.5);
		}

		if (mFilterButton != null)
		{
			mFilterButton.getComponentIcon().setClickable(false);
			mFilterButton.setAlpha((float) 0.5);
		}

		isShowingMap = true;
	}

	public void toggleDatalistFragmentON()
	{
		// Called while isShowingMap is still true so setFragment removes the map in the same
		// transaction; the flag is cleared only at the end.
		setFragment(mExtras);

		if (getFragment() instanceof CTContainerTabs)
		{
			startTabLoader();
		}

		if (mSearchButton != null)
		{
			mSearchButton.getComponentIcon().setClickable(true);
			mSearchButton.setAlpha((float) 1.0);
		}

		if (mFilterButton != null)
		{
			mFilterButton.getComponentIcon().setClickable(true);
			mFilterButton.setAlpha((float) 1.0);

		}
		isShowingMap = false;

	}

	/**
	 * Builds the map model off the main thread; onPostExecute runs on the main thread and stores
	 * the model.
	 */
	private class LoadMapModelTask extends AsyncTask<Void, Void, CTMapModel>
	{
		int mMapId = -1;
		Activity mActivity;

		public LoadMapModelTask(Activity activity, int mapid)
		{

			mActivity = activity;
			mMapId = mapid;
		}

		@Override
		protected CTMapModel doInBackground(Void... params)
		{

			// Uses the selected instance from settings, cast to int, rather than mInstanceID.
			CTMapModel map = CTMapModel.generateMapModel(mActivity, mMapId, MapActionSource.ListAction, null, getDataType(), getDataTypeIndex(),
					(int) Instance.getSelectedInstanceId(SeedPreferences.getSettings(mActivity)));
			map.setIsFromDataType(true);
			return map;
		}

		@Override
		protected void onPostExecute(CTMapModel ctMapModel)
		{
			super.onPostExecute(ctMapModel);

			mMapModel = ctMapModel;
			// If the map is already showing, it receives the model as soon as it is ready;
			// otherwise toggleCTMapsFragmentON or onResume hands it over later.
			if (mMapFragment != null)
			{
				mMapFragment.setMapModel(ctMapModel);
			}

		}
	}
}
