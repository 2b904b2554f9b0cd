/*
 * Main menu screen of the app. onCreate lays out the skinned background, the logo, a countdown
 * bar, the settings icon, a weather overlay, a feature pager and an optional scrolling ticker,
 * each according to settings flags. It then either builds a menu control in place or, for menu
 * types 0 and 2, launches the first menu item and finishes. onResume requests ads, checks for app
 * and data updates, and starts the ticker and weather downloads and the feature loader; their
 * results come back through the loader callbacks into refreshWeather and the pager adapter. A
 * Handler moves the pager every five seconds through mSlideFeatureTask, sharing mFeatureCount and
 * mFeatureLength with onLoadFinished, which resets both whenever a new feature cursor arrives.
 */
package com.obvavia.cventconnect.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnItemSelectedListener;
import com.obvavia.cventconnect.adapters.FeatureStatePagerCursorAdapter;
import com.obvavia.cventconnect.advertisements.AdHandler;
import com.obvavia.cventconnect.advertisements.AdType;
import com.obvavia.cventconnect.advertisements.Advertisement;
import com.obvavia.cventconnect.advertisements.InterstitialAd;
import com.obvavia.cventconnect.asynctasks.DownloadSkinAsyncTask;
import com.obvavia.cventconnect.asynctasks.UpdateAppAsyncTask;
import com.obvavia.cventconnect.asynctasks.UpdateFeedAsyncTask;
import com.obvavia.cventconnect.asynctasks.UpdateWeatherAsyncTask;
import com.obvavia.cventconnect.controllers.CTMenuControl;
import com.obvavia.cventconnect.controllers.WeatherDialogControl;
import com.obvavia.cventconnect.data.UpdateHelper;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.enums.AdDisplayFlags;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.dialogs.AppUpdateDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.NoSkinDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.ProgressDialogFragment;
import com.obvavia.cventconnect.holders.FeatureHolder;
import com.obvavia.cventconnect.models.Feed;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.models.Story;
import com.obvavia.cventconnect.models.VersionDataset;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.util.Ticker;
import com.obvavia.cventconnect.util.UrbanAirshipUtils;
import com.obvavia.cventconnect.views.CountdownView;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.xml.VersionXMLHandler;
import com.obvavia.cventconnect.xml.WeatherXMLHandler;
import com.obvavia.memory.MemoryManager;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.SeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Serves as its own callback for two cursor loaders (features and weather), as the listener for
 * loaded ads and as the listener for menu item taps, so all of those results are handled on this
 * activity.
 */
public class MainActivity extends BaseFragmentActivity implements OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>, AdHandler.AdLoadListener {

    /** String used to access the shared preferences UA tag array */
    public static String PREF_UA_TAG_ARRAY = "com.obvavia.cventconnect.UrbanAirshipUtils.TagArray";
    /** Indicates the default submenu divider height in dp */
    public static final int SUBMENU_DIVIDER_HEIGHT = 2;
    /** Name of the menu Instance image */
    public static final String SKIN_BUTTON_MENU_INSTANCE = "button_switch_instance.png";
    /** String used to store the existence of a downloaded skin to preferences */
    private static final String PREF_KEY_SKIN_DOWNLOADED = "DOWNLOADED_SKIN_TO_SUBFOLDER_";

    /**
     * Points at the most recently created MainActivity; assigned in onCreate.
     */
    public static Activity activity;
    /** Default (transparent) background color of a menu item */
    public static final String DEFAULT_MENU_ITEM_BG = "00000000";

    /**  Dialog used to display the progress of the task when downloading a child app skin */
    protected ProgressDialogFragment mChildAppLoadingDialog;
    /** Imageview to house the weather image for a Main menu */
    protected ImageView mWeatherImage;
    /** Textview to house the weather city for a Main menu */
    protected TextView mWeatherCity;
    /** Textview to house the weather temperature for a Main menu */
    protected TextView mWeatherTemp;
    /** General menu mHandler */
    protected Handler mHandler;
    /** Holds the main pager view */
    protected ViewPager mPager;
    /** Cursor adapter to feed the main pager */
    protected FeatureStatePagerCursorAdapter mAdapter;
    /** Holds the current menu */
    protected CTMenuControl mMenucontrol;
    /** Defines the cursor loader id for the features */
    private static final int FEATURE_CURSOR_LOADER = 0;
    /** Defines the cursor loader id for the weather */
    private static final int WEATHER_CURSOR_LOADER = 1;
    /** Defines the duration of time between transitioning features on a sliding menu */
    private static final int FEATURE_INTERVAL = 5000;

    /**
     * Inflated from the ticker ViewStub only when the TickerEnabled flag is set and TickerUrl is
     * not empty; otherwise it stays null.
     */
    protected View mTickerView;
    /**
     * Created under the same condition that starts UpdateTickerTask, which is what lets
     * refreshTicker use it without a null check.
     */
    protected Ticker mTicker;

    /**
     * When non-null, the first Back press clears it and is consumed instead of leaving the screen;
     * see onKeyDown.
     */
    protected Long mID;
    /** The selected instance id at the time of the last pause. */
    protected long mInstanceID;

    /**
     * CloudDirectory setting read in onCreate; refreshActivity appends "Feeds/weather.xml"
     * directly with no separator added, so the setting has to supply its own trailing slash.
     */
    protected String mBaseURL;
    protected boolean mIsChildApp;
    /**
     * Read and written only through isTopLevelActivity and setIsTopLevelActivity.
     */
    protected boolean mIsTopLevelActivity;
    /**
     * Refreshed on every onResume from the default shared preference test_mode; when true,
     * getTickerFeed swaps the feed URL for its -test.xml variant.
     */
    protected boolean mIsTest;
    /**
     * False only between onCreate and the end of the first onResume, so an interstitial is
     * requested just once per creation of this activity.
     */
    protected boolean mIsReturning;

    /**
     * Ad currently on screen, set by onAdLoaded; onPause removes it from the layout and clears it,
     * so every resume starts with no ad and requests a new one.
     */
    protected Advertisement mAdvertisement;

    /**
     * Holds the CountdownView when CountDownEnabled is set; otherwise it is hidden with GONE so it
     * takes no space in the layout.
     */
    protected FrameLayout mCountdownLayout;

    /**
     * CountDownEnabled flag as read once in onCreate.
     */
    protected boolean mShowCountdown;

    /**
     * Looked up and shown only when WeatherEnabled is set, so it stays null otherwise; tapping it
     * opens the weather dialog.
     */
    protected RelativeLayout mWeatherLayout;

    /**
     * Popup closed by mMenuPopupCloseClickedHandler; it has to be assigned before that listener
     * fires.
     */
    protected PopupWindow mPopup;

    /**
     * Rows of the last weather cursor in cursor order; index 0 drives the summary overlay.
     * UpdateWeatherTask clears it when a new download starts.
     */
    protected Vector<WeatherXMLHandler.WeatherDataItem> mWeatherItems;

    /** The ticker update task. */
    protected UpdateTickerTask mUpdateTickerTask;
    /** The weather update task. */
    protected UpdateWeatherTask mUpdateWeatherTask;
    /** The skin download task. */
    protected DownloadSkinTask mDownloadSkinTask;

    /**
     * Index of the next feature page to show; it wraps back to 0 once it reaches mFeatureLength.
     */
    protected int mFeatureCount;
    /**
     * Row count of the last feature cursor; zero makes the slide task stop without reposting.
     */
    protected int mFeatureLength;

    /** Close a pop up dialog handler. */
    protected View.OnClickListener mMenuPopupCloseClickedHandler = new View.OnClickListener() {
        public void onClick(View v) {
            mPopup.dismiss();
        }
    };

    /** Task used to slide the feature view */
    private Runnable mSlideFeatureTask = new Runnable() {
        // Each run shows page mFeatureCount modulo the length, advances the count and reposts
        // itself. With 3 features the pages shown are 0, 1, 2; after page 2 the count reaches 3,
        // is reset to 0, and the cycle repeats.
        public void run() {
            // Removes any pending copy first. If refreshActivity and onLoadFinished have both
            // posted this task, the first run cancels the other, so only one chain keeps going.
            mHandler.removeCallbacks(mSlideFeatureTask);
            // No features: stop without reposting. The cycle stays stopped until the next feature
            // cursor or refreshActivity posts the task again.
            if (mFeatureLength == 0) {
                return;
            }
            // The modulo keeps the page index inside the current length.
            mPager.setCurrentItem((mFeatureCount++) % mFeatureLength, true);
            if (mFeatureCount == mFeatureLength){
                mFeatureCount = 0;
            }
            mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	// Registers this activity with the memory manager and turns management on; the matching
    	// activityResume, activityPause, activityStop and activityDestroy calls are in the later
    	// lifecycle methods.
    	MemoryManager.context = this;
    	MemoryManager.allowMemoryManage = true;
    	MemoryManager.activityCreate(this);
    	
        // Installs the process-wide crash handler before any layout work, so errors in the rest of
        // onCreate also pass through it.
        setMemoryHandler();
    	activity = this;
        // Screen label handed to the base activity before super.onCreate runs.
        setAnalyticString("Menu");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Register UA Tags
        try{
        	// Registers the ClientEventID setting (0 when unset) for push tagging. Any exception
        	// is only printed, so a failed registration never stops the menu from building.
        	UrbanAirshipUtils.registerClientId(getSettings(),getSettings().getInt("ClientEventID", 0));
        }
        catch(Exception e){
        	e.printStackTrace();
        }

        // Empty in this class; subclasses can prepare their instance here before the menu is
        // built.
        setupInstance();

        // For menu types 0 and 2 this launches the first menu item and calls finish, but finish
        // does not return, so onCreate still runs the rest of the setup afterwards.
        refreshFragment();

        // Kept so that onResume can tell whether the selected instance changed while the screen
        // was away.
        mInstanceID = Instance.getSelectedInstanceId(getSettings());
        mBaseURL = getSettings().getString("CloudDirectory", "");

        final Resources res = getResources();
        View sc = findViewById(R.id.main_root_layout);
        // Background is the skin file back_menu_<instanceId>.png, with that name put into the skin
        // path format; instance 12, for example, uses back_menu_12.png.
        Drawable d = new BitmapDrawable(res, String.format(getSkinPath(), (new StringBuilder("back_menu_")).append(Instance.getSelectedInstanceId(getSettings())).append(".png").toString()));
        sc.setBackgroundDrawable(d);
        // Kept so that onDestroy and goToParentApp can unbind its drawables.
        setRootView(sc);

        Drawable drawable;
        LogoImageView iv = null;
        String ln, logoName;

        iv = (LogoImageView) findViewById(R.id.main_logo);
        // The logo follows the same per-instance pattern, for example menu_logo_12.png.
        ln = (new StringBuilder("menu_logo_")).append(Instance.getSelectedInstanceId(getSettings())).append(".png").toString();
        logoName = String.format(getSkinPath(), ln);

        try{
	        // Use the factory to open the file
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
	        // allocated, so the image height can size the view before the real drawable is loaded.
	        options.inJustDecodeBounds = true;
	        // A missing logo file throws FileNotFoundException, and the catch hides the logo with
	        // INVISIBLE, so its space in the layout is kept.
	        FileInputStream pngStream = new FileInputStream(logoName);
	        BitmapFactory.decodeStream(pngStream, null, options);
	        // Set the logo dimensions and layout
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SeedUtils.getScaledSkinDimension(options.outHeight, this));
	        // Full width, with the image height scaled to this screen by SeedUtils.
	        iv.setLayoutParams(layoutParams);

            drawable = new BitmapDrawable(getResources(), logoName);
            iv.setImageDrawable(drawable);

            iv.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException e) {
            // could not set logo, leave blank
            iv.setVisibility(View.INVISIBLE);
        }

        mShowCountdown = (SeedPreferences.hasFlag(GeneralSettingsFlags.CountDownEnabled));

        mCountdownLayout = (FrameLayout) findViewById(R.id.main_countdown_timer_layout);
        // The countdown bar is inflated every time, but it is initialized and attached only when
        // the flag is on.
        CountdownView cdv = (CountdownView) View.inflate(this, R.layout.countdown_bar, null);
        if (mShowCountdown) {
            cdv.initialize(getSettings(), getSkin());
            mCountdownLayout.addView(cdv);
            mCountdownLayout.setVisibility(View.VISIBLE);
            mCountdownLayout.invalidate();
        } else {
            mCountdownLayout.setVisibility(View.GONE);
        }

        /*********************************************************
         * Launch Settings Menu Set-up
         *********************************************************/

        if (SeedPreferences.hasFlag(GeneralSettingsFlags.SettingsEnabled)) {
            // The settings icon is made visible only when SettingsEnabled is set.
            CTComponentIcon settingsIcon = (CTComponentIcon) findViewById(R.id.main_settings);
            settingsIcon.setImageName("icon_settings.png");
            settingsIcon.setVisibility(View.VISIBLE);
        }

        if (SeedPreferences.hasFlag(GeneralSettingsFlags.WeatherEnabled)) {
            mWeatherLayout = (RelativeLayout) findViewById(R.id.weather_overlay_layout);
            mWeatherLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showWeather(v);
                }
            });
            mWeatherLayout.setVisibility(View.VISIBLE);
        }

        if (SeedPreferences.hasFlag(GeneralSettingsFlags.MenuFeatureEnabled)){
            String featureFrameName = String.format(getSkinPath(), "featured_frame.png");
            // The adapter starts with no cursor. onLoadFinished swaps in the feature rows once the
            // loader started by refreshActivity delivers them.
            mAdapter = new FeatureStatePagerCursorAdapter(getSupportFragmentManager(), null);
            mPager = (ViewPager)findViewById(R.id.main_features);
            mPager.setAdapter(mAdapter);
            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.main_features_indicator);
            // The indicator dots follow the pager's pages.
            indicator.setViewPager(mPager);

            try{
                // Use the factory to open the file
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The frame image sets the pager size: both dimensions come from the PNG bounds,
                // scaled for the screen, and the pager is centred below the countdown bar. If the
                // frame file is missing, the pager keeps its layout size and background.
                options.inJustDecodeBounds = true;
                FileInputStream pngStream = new FileInputStream(featureFrameName);
                BitmapFactory.decodeStream(pngStream, null, options);
                // Set the frame dimensions and layout
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(SeedUtils.getScaledSkinDimension(options.outWidth, this), SeedUtils.getScaledSkinDimension(options.outHeight, this));
                lp.addRule(RelativeLayout.BELOW, R.id.main_countdown_timer_layout);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mPager.setLayoutParams(lp);

                drawable = new BitmapDrawable(getResources(), featureFrameName);
                mPager.setBackgroundDrawable(drawable);
            } catch (FileNotFoundException e) {
                // could not set frame, leave default
                e.printStackTrace();
            }

            // The pager and indicator are shown whether or not the frame image loaded.
            mPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        }

        /*********************************************************
         * Ticker Set-up
         *********************************************************/
        if(SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled) && !StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", ""))){
            // The stub is inflated only on this branch. The text colour falls back to FF40FF00
            // when TickerTextColor is unset.
            mTickerView = ((ViewStub) findViewById(R.id.main_ticker)).inflate();
            mTickerView.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_ticker.png")));
            mTicker = new Ticker(this, mTickerView, ColorUtils.parseColorSetting(getSettings().getString("TickerTextColor", "FF40FF00")));

            // The fragment container and the banner ad container are both laid out above the
            // ticker so that it does not cover them.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.main_fragment_container).getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, R.id.ticker);
            lp.bottomMargin = mTickerView.getHeight();
            findViewById(R.id.main_fragment_container).setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams)findViewById(R.id.main_banner_ad_container).getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, R.id.ticker);
            findViewById(R.id.main_banner_ad_container).setLayoutParams(lp);

            // When an instance is selected (-1 means none), the stored ticker rows are shown right
            // away, before the feed download started in onResume finishes.
            if (getInstanceID() != -1L) {
                refreshTicker();
            }
        }
        else{
            // With no ticker, the banner container is pinned to the bottom of the root layout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.main_banner_ad_container).getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findViewById(R.id.main_banner_ad_container).setLayoutParams(lp);
        }

        /*********************************************************
         * Raw Media Player Used to play the movie using raw assets
         *********************************************************/

        if (res.getIdentifier("intro", "raw", getPackageName()) != 0) {
            // The intro video plays only when a raw resource named intro is packaged, and only
            // once: the showIntro flag is set false before the player starts and is committed, so
            // later creations skip it.
            SeedPreferences.Editor preferencesEditor = getSettings().edit();
            if (getSettings().getBoolean("com.seedlabs.showIntro", true)) {
                preferencesEditor.putBoolean("com.seedlabs.showIntro", false);
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), String.format(getClassName(), "RawMediaPlayerActivity"));
                startActivity(intent);
            }
            preferencesEditor.commit();
        }

        /*********************************************************
         * Check to see if a skin exists
         *********************************************************/

        if (!FileUtils.checkSkin(this) && savedInstanceState == null) {
            // The no-skin dialog appears only on a fresh creation with no saved state, so
            // recreating the activity, for example on rotation, does not add a second copy.
            NoSkinDialogFragment skinDialog = NoSkinDialogFragment.newInstance();
            skinDialog.show(getSupportFragmentManager(), "dialog");
        }

        // Reset so that the next onResume counts as the first display and may request an
        // interstitial.
        mIsReturning = false;

        // The weather views are looked up whatever the WeatherEnabled flag says, because
        // refreshWeather writes to them whenever an instance is selected.
        mWeatherImage = (ImageView) findViewById(R.id.weather_image);

        mWeatherCity = (TextView) findViewById(R.id.weather_city_label);

        mWeatherTemp = (TextView) findViewById(R.id.weather_temperature_label);

        /*********************************************************
         * Launch Instance Dialog Set-up
         *********************************************************/

        if (SeedPreferences.hasFlag(GeneralSettingsFlags.ShowInstanceSelector) && Instance.getInstancecount(this) > 1) {
            // The instance picker appears only when its flag is set and more than one instance
            // exists. Its button image sets the picker size, and the fragment container is moved
            // below the picker layout. If the image file is missing, the picker is set to GONE
            // after the instance name text has already been filled in.
            String instanceImageFile = String.format(getSkinPath(), SKIN_BUTTON_MENU_INSTANCE);
            CTComponentIcon picker = (CTComponentIcon) findViewById(R.id.main_instance_picker);
            try {
                TextView instanceText = (TextView) findViewById(R.id.main_instance_text);
                instanceText.setText(Instance.getSelectedInstanceName(getSettings()));
                // Use the factory to open the file
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                FileInputStream pngStream = new FileInputStream(instanceImageFile);
                BitmapFactory.decodeStream(pngStream, null, options);
                // Set the picker button dimensions and layout
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        SeedUtils.getScaledSkinDimension(options.outWidth, this), SeedUtils.getScaledSkinDimension(options.outHeight, this));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Anchored below the logo view by its id.
                lp.addRule(RelativeLayout.BELOW, iv.getId());

                RelativeLayout.LayoutParams fragmentLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.main_fragment_container).getLayoutParams();
                fragmentLayoutParams.addRule(RelativeLayout.BELOW, R.id.main_instance_picker_layout);
                findViewById(R.id.main_fragment_container).setLayoutParams(fragmentLayoutParams);

                int topPadding = getDP(8);

                picker.setLayoutParams(lp);
                picker.setImageName(SKIN_BUTTON_MENU_INSTANCE);
                picker.setVisibility(View.VISIBLE);
            } catch (FileNotFoundException e) {
                picker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the previous default uncaught-exception handler. Errors whose message contains
     * "exceeds VM budget" set a one-shot alarm to reopen MainActivity. Every other error is passed
     * to the previous handler. Both paths end in System.exit(0).
     */
    public void setMemoryHandler(){
        final Thread.UncaughtExceptionHandler androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        final MainActivity mainActivity = this;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                Class<?> activity = null;
                try {
                    activity = Class.forName( "com.obvavia.cventconnect.activities.MainActivity" );
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Log.i("New Exception", "Caught " + ex);
                ex.printStackTrace();
                System.gc();
                PendingIntent myActivity = PendingIntent.getActivity(mainActivity, 192837, new Intent(mainActivity, activity), PendingIntent.FLAG_ONE_SHOT);
                String message = ex.getMessage();
                Log.e("Caught error", String.valueOf(message));
                if(message != null && message.contains("exceeds VM budget")){

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The trigger time of 10 ms on the ELAPSED_REALTIME clock (time since boot) is
                    // already past, so the alarm fires as soon as it is set and the relaunch
                    // starts right away.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, 10, myActivity);
                }
                else{
                    androidDefaultUEH.uncaughtException(thread, ex);
                }
                // Reached after either branch, so the process ends even when the previous handler
                // returns.
                System.exit(0);
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();

        // Urban Airship - add analytics for push notifications
        if (getSettings().getInt("MenuType", 0) != 0 && getSettings().getInt("MenuType", 0) != 2){
            UrbanAirshipUtils.checkUrbanAirship(getSettings(), isChildApp(), getSkin(),this);
        }
    }


    /**
     * Runs on every return to the screen. It reloads the test flag, rebuilds the menu if the
     * instance changed, requests ads, checks for updates, restarts the ticker and weather
     * downloads, and redraws the background and logo for the selected instance.
     */
    public void onResume(){
    	MemoryManager.activityResume(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mIsTest = prefs.getBoolean("test_mode", false);
        // mInstanceID was saved in onPause; a different value means another screen, for example
        // the selector opened by openInstancePicker, switched the instance.
        if (mInstanceID != Instance.getSelectedInstanceId(getSettings())) {
            refreshFragment();
        }

        /*******************************************************
         * Check for Advertisements if this is the Parent and
         * an ad should exist
         *******************************************************/

        Boolean bannersEnabledForMain = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.Main);
        Boolean interstitialsEnabledForMain = SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor", AdDisplayFlags.Main);

        // Sends one request: ANY when both a banner and an interstitial are wanted, otherwise the
        // single wanted type. On the first resume with both flags set, ANY is requested; on later
        // resumes mIsReturning removes the interstitial, so only BANNER_BOTTOM is requested.
        if (bannersEnabledForMain || interstitialsEnabledForMain) {

            boolean showInter = false;
            if (interstitialsEnabledForMain && !mIsReturning) {
                showInter = true;
            }

            boolean showBanners = bannersEnabledForMain;

            if (showBanners && showInter) {
                AdHandler.requestAd(this, getSettings(), this, AdType.ANY);
            } else if (showBanners) {
                AdHandler.requestAd(this, getSettings(), this, AdType.BANNER_BOTTOM);
            } else if (showInter) {
                AdHandler.requestAd(this, getSettings(), this, AdType.INTERSTITIAL);
            }
        }

        // Set after the ad decision, so the interstitial branch applies only to the first resume
        // after onCreate.
        mIsReturning = true;
        // The app-version check and the data update check both start in the background on every
        // resume.
        checkForAppUpdate();
        new UpdateHelper(this).checkForUpdates(this);

        if(SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled) && !StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", ""))){
            // Uses the same rule as onCreate, so mTicker exists whenever this task starts.
            mUpdateTickerTask = (UpdateTickerTask) new UpdateTickerTask().execute(getTickerFeed());
        }

        TextView instanceText = (TextView) findViewById(R.id.main_instance_text);
        // The label is updated whatever the picker flag says, so the layout has to contain
        // main_instance_text even when the picker is hidden.
        instanceText.setText(Instance.getSelectedInstanceName(getSettings()));

        // The background and logo are reloaded because the selected instance may have changed
        // since onCreate.
        final Resources res = getResources();
        View sc = findViewById(R.id.main_root_layout);
        Drawable d = new BitmapDrawable(res, String.format(getSkinPath(), (new StringBuilder("back_menu_")).append(Instance.getSelectedInstanceId(getSettings())).append(".png").toString()));
        sc.setBackgroundDrawable(d);
        LogoImageView iv = (LogoImageView) findViewById(R.id.main_logo);
        String ln = (new StringBuilder("menu_logo_")).append(Instance.getSelectedInstanceId(getSettings())).append(".png").toString();
        String logoName = String.format(getSkinPath(), ln);
        Drawable logoImage = new BitmapDrawable(res, logoName);
        iv.setImageDrawable(logoImage);

        // Starts the feature loader and the weather download, and resumes the feature slide if a
        // handler already exists.
        refreshActivity();

        super.onResume();
    }

    /**
     * Removes the current ad, stops the feature slide, closes any skin download dialog, and saves
     * the instance id that onResume compares against.
     */
    public void onPause(){

        if (mAdvertisement != null) {
            mAdvertisement.removeFromLayout(false);
            mAdvertisement = null;
        }

        super.onPause();

        // Cancel the scheduled auto-slide task
        if (mHandler != null) {
            mHandler.removeCallbacks(mSlideFeatureTask);
        }

        if (mChildAppLoadingDialog != null && mChildAppLoadingDialog.getDialog() != null) {
            // dismissAllowingStateLoss lets the dialog close even if the activity state has
            // already been saved.
            mChildAppLoadingDialog.dismissAllowingStateLoss();
        }

        mInstanceID = Instance.getSelectedInstanceId(getSettings());
        MemoryManager.activityPause(this);
    }

    public void onStop(){
    	super.onStop();
    	MemoryManager.activityStop(this);
    }

    /**
     * Stops the ticker and both download tasks and unbinds the drawables of the root view so their
     * bitmaps can be freed. SQLite memory is released after the base teardown.
     */
    @Override
    protected void onDestroy() {

        if (mTicker != null) {
            mTicker.halt();
        }
        if (mUpdateTickerTask != null) {
            mUpdateTickerTask.cancel(true);
        }
        if (mUpdateWeatherTask != null) {
            mUpdateWeatherTask.cancel(true);
        }

        if (getRootView() != null) {
            SeedUtils.unbindDrawables(getRootView());
        }
        setRootView(null);
        super.onDestroy();

        SQLiteDatabase.releaseMemory();
        MemoryManager.activityDestroy(this);
    }

    @Override
    protected boolean containsActionBar() {
        return false;
    }

    @Override
    protected boolean showMySchedButtonInActionBar() {
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && (mID != null)) {
            mID = null;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the progress dialog and cancels the download with cancel(false), which does not
     * interrupt its running thread, then drops the reference.
     */
    protected void cancelDownloadSkinTask() {
        if (mChildAppLoadingDialog != null && mChildAppLoadingDialog.getDialog() != null) {
            mChildAppLoadingDialog.dismissAllowingStateLoss();
        }

        if (mDownloadSkinTask != null) {
            mDownloadSkinTask.cancel(false);
        }
        mDownloadSkinTask = null;
    }

    /**
     * Starts the version download; the listener passes the raw response back to
     * onUpdateAppTaskComplete on this activity.
     */
    protected void checkForAppUpdate(){
    	UpdateAppAsyncTask task = new UpdateAppAsyncTask(this, getSettings());
    	task.setOnUpdateAppTaskListener(new UpdateAppAsyncTask.OnUpdateAppTaskListener() {
    		@Override
    		public void onUpdateAppTaskComplete(String response) {
    			MainActivity.this.onUpdateAppTaskComplete(response);
    		}
    	});
    	task.execute();
    }

	/**
	 * Parses the version XML and chooses which dialog, if any, to show. A null or empty response
	 * is ignored, and parser, SAX and I/O errors are only printed.
	 */
	protected void onUpdateAppTaskComplete(String response) {
		if (!StringUtils.isNullOrEmpty(response)) {
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    spf.setNamespaceAware(true);
		    try {
    		    SAXParser sp = spf.newSAXParser();
    		    // Get the XMLReader of the SAXParser we created
    		    XMLReader xr = sp.getXMLReader();
    		    // Do not resolve external entities
    		    try {
    		        // External general and parameter entities are turned off before the downloaded
    		        // XML is parsed. If the parser does not support these features, the error is
    		        // printed and parsing still goes ahead.
    		        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		    } catch (SAXException e) {
    		        e.printStackTrace();
    		    }
    		    // Create a new ContentHandler and apply it to the XML-Reader
    		    VersionXMLHandler versionHandler = new VersionXMLHandler();
    		    xr.setContentHandler(versionHandler);
    		    StringReader sr = new StringReader(response);
    		    InputSource is = new InputSource(sr);
    		    // Parse the response
    		    xr.parse(is);

    		    // Stays 1 if the package lookup fails, so any update version above 1 then counts
    		    // as newer.
    		    int version = 1;
    		    try{
    		    	version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    		    } catch (PackageManager.NameNotFoundException e){
    		    }

    		    VersionDataset v = versionHandler.getParsedData();
    		    // With a newer build, the update dialog shows only when the stored counter is 0.
    		    // Trace: 0 shows the dialog and becomes 1, and the step below makes it 2. Later
    		    // checks store 3, 4, 5, and then 0 after 5, so the dialog comes back on every
    		    // fifth check.
    		    if (version < v.getUpdateVersion()){
    		    	int checkAppUpdateCount = getSettings().getInt("CheckAppUpdateCount", 0);
    		    	SeedPreferences.Editor editor = getSettings().edit();

    		    	// Check to see if we need to display a mUpdate notification
    		    	if (checkAppUpdateCount == 0){
    		    		checkAppUpdateCount++;
    		    		AppUpdateDialogFragment appDialog = AppUpdateDialogFragment.newInstance(v.getUpdateUrl(), v.getUpdateMessageText());
    		    		appDialog.show(getSupportFragmentManager(), "dialog");
    		    	} else {
    		    		// Check to see if we need to display a message notification
    		    		int messageVersion = getSettings().getInt("AppMessageVersion", 0);
    		    		// The message dialog shows only when the server's message version is
    		    		// higher than the stored one. The new version is stored with it, so each
    		    		// message version is shown once; in this branch that happens only on
    		    		// checks that skip the update dialog.
    		    		if (messageVersion < v.getMessageVersion()){
    		    			// Store and display the message
    		    			editor.putInt("AppMessageVersion", v.getMessageVersion());

    		    			MessageDialogFragment messageDialog = MessageDialogFragment.newInstance(v.getMessageText(), "OK");
    		    			messageDialog.show(getSupportFragmentManager(), "dialog");
    		    		}
    		    	}

    		    	// Store preferences if there's an mUpdate
    		    	if (checkAppUpdateCount >= 5){
    		    		checkAppUpdateCount = 0;
    		    	} else {
    		    		checkAppUpdateCount++;
    		    	}

    		    	editor.putInt("CheckAppUpdateCount", checkAppUpdateCount);
    		    	editor.commit();
    		    } else {
    		    	// Check to see if we need to display a message notification
    		    	SeedPreferences.Editor editor = getSettings().edit();
    		    	int messageVersion = getSettings().getInt("AppMessageVersion", 0);
    		    	if (messageVersion < v.getMessageVersion()){
    		    		// Store and display the message
    		    		editor.putInt("AppMessageVersion", v.getMessageVersion());

    		    		MessageDialogFragment messageDialog = MessageDialogFragment.newInstance(v.getMessageText(), "OK");
    		    		messageDialog.show(getSupportFragmentManager(), "dialog");
    		    	}
    		    	// App is up to date - clear out the count of how many times
    		    	// we've opened the app since the last mUpdate
    		    	editor.putInt("CheckAppUpdateCount", 0);
    		    	editor.commit();
    		    }

		    }
		    catch (ParserConfigurationException e) {
			    e.printStackTrace();
		    } catch (SAXException e) {
			    e.printStackTrace();
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
		}
	}

    /**
     * Logs the tap to Flurry and Google Analytics; the label is the item name plus the instance
     * id, for example "Agenda 12". It then routes by name and custom URI.
     */
    @Override
    public void onItemSelected(int type, int position, long id, String name, String custom) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("item", name);
        FlurryAgent.logEvent("Menu Touch", params, false);

        Tracker tracker = SeedTracker.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Menu")
                .setAction("Touch")
                .setLabel(name + " " + Instance.getSelectedInstanceId(getSettings()))
                .build());

        URIRouter.launchClassByUri(this, getApplicationContext(), getSettings(), getSupportFragmentManager(), name, custom);
    }

    /**
     * Builds a single ticker Feed from TickerUrl. In test mode every ".xml" in the URL is
     * replaced, so feeds/ticker.xml becomes feeds/ticker-test.xml.
     */
    protected Feed[] getTickerFeed() {

    	final String msg = "Ticker Feed";
        String url = getSettings().getString("TickerUrl", "");
        if (mIsTest) {
            url = url.replace(".xml", "-test.xml");
        }
        Feed[] feeds = { new Feed(25261, msg, url, 2001, false, "") };
        return feeds;
    }

    /**
     * Reads Title and Link for the selected instance from the ticker content provider into Story
     * objects, then starts the ticker the first time or replaces its data after that. An empty
     * cursor gives an empty list.
     */
    protected void refreshTicker() {
    	Vector<Story> stories = new Vector<Story>();
        final Resources res = getResources();
        Cursor c = getContentResolver().query(Uri.parse(String.format(res.getString(R.string.ticker_uri), getPackageName(), getInstanceID())), res.getStringArray(R.array.ticker_projection), null,
                null, null);
        if (c.moveToFirst()) {
            do {
            	Story s = new Story();
            	s.setTitle(c.getString(c.getColumnIndex("Title")));
            	s.setLink(c.getString(c.getColumnIndex("Link")));
                stories.add(s);
            } while (c.moveToNext());
        }
        c.close();

        if (!mTicker.isStarted()) {
            mTicker.startTicking(stories);
        } else {
            mTicker.resetData(stories);
        }
    }

    /**
     * Builds mWeatherItems from every cursor row, but only the first row drives the overlay: its
     * cached icon, the high/low text and the location. Nothing happens without a selected
     * instance, and a null or empty cursor leaves the list empty and the views as they were.
     */
    protected void refreshWeather(Cursor c) {
        if (getInstanceID() != -1L) {

            // Get text color from preferences
            int weatherTextColor = ColorUtils.parseColorSetting(getSettings().getString("WeatherSummaryTextColor", "FFFFFFFF"));
            mWeatherCity.setTextColor(weatherTextColor);
            mWeatherTemp.setTextColor(weatherTextColor);

            mWeatherItems = new Vector<WeatherXMLHandler.WeatherDataItem>();

            if (c != null && c.moveToFirst()) {

                WeatherXMLHandler wHandler = new WeatherXMLHandler();

                // Cycle through the results and build the weather item vector
                do {
                    // Integer columns are turned into strings for the WeatherDataItem constructor.
                    // It is an inner class, so it is created through a handler instance.
                    WeatherXMLHandler.WeatherDataItem item = wHandler.new WeatherDataItem(
                            Integer.toString(c.getInt(c.getColumnIndex("ID"))),
                            Integer.toString(c.getInt(c.getColumnIndex("InstanceID"))),
                            Integer.toString(c.getInt(c.getColumnIndex("Day"))),
                            c.getString(c.getColumnIndex("Location")),
                            c.getString(c.getColumnIndex("ImageURL")),
                            c.getString(c.getColumnIndex("Icon")),
                            c.getString(c.getColumnIndex("SkyIcon")),
                            c.getString(c.getColumnIndex("TempHigh")),
                            c.getString(c.getColumnIndex("TempLow")),
                            c.getString(c.getColumnIndex("Precipitation")),
                            c.getString(c.getColumnIndex("HeatIndex")),
                            c.getString(c.getColumnIndex("WindChill")),
                            c.getString(c.getColumnIndex("Summary")),
                            c.getString(c.getColumnIndex("Detail")),
                            Integer.toString(c.getInt(c.getColumnIndex("Active")))
                        );

                    mWeatherItems.addElement(item);
                } while (c.moveToNext());

                WeatherXMLHandler.WeatherDataItem item = mWeatherItems.get(0);

                // The icon path is <cache>/weather/<icon>_icon.png; an icon value of "sunny", for
                // example, gives .../weather/sunny_icon.png.
                String weatherpath = String.format("%1$s/weather/%2$s_icon.png", FileUtils.getCacheDirectory(this, true).getPath(), item.getIcon());

                // Set to use what is on our device for the icon
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                BitmapDrawable weatherDrawable = new BitmapDrawable(getResources(), weatherpath);

                // Set the target density manually
                weatherDrawable.setTargetDensity(metrics);
                mWeatherImage.setBackgroundDrawable(weatherDrawable);

                StringBuilder sb = new StringBuilder();
                // Only the high value has " F" removed, so a high of "75 F" and a low of "60 F"
                // give "75/60 F".
                sb.append(item.getTempHigh().replace(" F", ""));
                sb.append("/");
                sb.append(item.getTempLow());
                mWeatherTemp.setText(sb.toString());

                mWeatherCity.setText(item.getLocation());
            }
        }
    }

    /**
     * restartLoader, not initLoader, forces a new query, so rows written by the weather download
     * are read.
     */
    protected void loadWeatherCursor() {
        getSupportLoaderManager().restartLoader(WEATHER_CURSOR_LOADER, null, this);
    }

    /**
     * Splits a number of seconds into a day label and an hh:mm:ss string. 90061.4 rounds to 90061,
     * which is 1 day, 1 hour, 1 minute and 1 second, giving {"1 day ", "01:01:01"}. Under one day,
     * the first element is empty.
     */
    public String[] timeCalculate(double ttime) {
        long days = Math.round(ttime) / (24 * 60 * 60);
        long rhour = Math.round(ttime) / (60 * 60) - (24 * days);
        long rmin = Math.round(ttime) / 60 - (24 * 60 * days) - (60 * rhour);
        long rsec = Math.round(ttime) % 60;
        String ddays = "";
        if (days == 1) {
            ddays = String.format("%d day ", days);
        }
        if (days > 1) {
            ddays = String.format("%d days ", days);
        }
        String rrhour = String.format("%02d:%02d:%02d", rhour, rmin, rsec);
        return new String[]{ddays, rrhour};
    }

    /**
     * Ignores null ads and ads that arrive once the activity is no longer living. A banner goes
     * into the bottom container with an animation, and the animation's end schedules the ad to
     * close. An interstitial opens in a dialog, with its close scheduled at once, but only if the
     * ad produced a view.
     */
    @Override
    public void onAdLoaded(Context context, final Advertisement ad) {

        if (ad == null || !isLiving()) {
            return;
        }

        mAdvertisement = ad;

        switch (ad.getAdType()) {
            case BANNER_BOTTOM: {
                final ViewGroup adContainer = (ViewGroup) findViewById(R.id.main_banner_ad_container);

                if (adContainer != null) {
                    final Animation.AnimationListener adShownListener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AdHandler.scheduleAdClose(ad, getSettings());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    };

                    ad.addToLayout(context, adContainer, true, adShownListener);
                }

                break;
            }
            case INTERSTITIAL: {
                if (ad.getView(context) != null) {
                    // The stored field holds the same ad that was just passed in.
                    final InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd) mAdvertisement);
                    dialog.show(getSupportFragmentManager(), "interstitial");
                    AdHandler.scheduleAdDialogClose(ad, dialog, getSettings());
                }
                break;
            }
        }
    }

    /**
     * Click handler: opens SettingsActivity, with the class name built from the getClassName
     * format, a Settings title and an empty skin extra.
     */
    public void openSettings(View view) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(getClassName(), "SettingsActivity"));
        intent.putExtra("com.seedlabs.pagetitle", "Settings");
        intent.putExtra("com.obvavia.cventconnect.skin", "");
        startActivity(intent);
    }

    // Show the weather dialog.
    public void showWeather(View v) {
        // The dialog gets the instance time zone from settings, or the device's zone id when that
        // setting is missing.
        FragmentManager fm = getSupportFragmentManager();
        (new WeatherDialogControl(getBaseContext(), getInstanceID(), getSettings(), getSkin(), getSettings().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()))).show(fm, "weather_fragment");
    }

    /**
     * Stops the slide once a feature is tapped, then routes using the custom URI from the
     * FeatureHolder tag, so the tapped view has to carry that tag. The slide is reposted by
     * refreshActivity on the next onResume.
     */
    public void featureSelected(View v){


        if (mHandler != null) {
            mHandler.removeCallbacks(mSlideFeatureTask);
        }

        final FeatureHolder holder = (FeatureHolder)v.getTag();
        URIRouter.launchClassByUri(this, getApplicationContext(), getSettings(), getSupportFragmentManager(), null, holder.custom);
    }

    /**
     * Switches to a child skin. It cancels both downloads, stores the subfolder as Selected_Skin
     * in the global settings and loads that skin's settings before SubMainActivity starts. This
     * activity then finishes.
     */
    protected void showChild(String subFolder) {
        if (mUpdateTickerTask != null) {
            mUpdateTickerTask.cancel(true);
        }
        if (mUpdateWeatherTask != null) {
            mUpdateWeatherTask.cancel(true);
        }

        SeedPreferences.Editor editor = getGlobalSettings().edit();
        editor.putString("Selected_Skin", subFolder);
        editor.commit();

        setSettings(SeedPreferences.loadSettings(this, subFolder));

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(getClassName(), "SubMainActivity"));
        startActivity(intent);
        finish();
    }

    /**
     * Both loaders query the content provider with the package name and the current instance id
     * put into the URI format. Any other loader id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Loader<Cursor> loader = null;
        final Resources res = getResources();

        switch (loaderId) {
            case FEATURE_CURSOR_LOADER: {
                loader = new CursorLoader(this, Uri.parse(String.format(res.getString(R.string.featured_uri), getPackageName(), getInstanceID())), res.getStringArray(R.array.featured_projection), null, null, res.getString(R.string.featured_sort));
                break;
            }
            case WEATHER_CURSOR_LOADER: {
                loader = new CursorLoader(this, Uri.parse(String.format(res.getString(R.string.weather_uri), getPackageName(), getInstanceID())), res.getStringArray(R.array.weather_projection), null, null, res.getString(R.string.weather_sort));
                break;
            }
        }

        return loader;
    }

    /**
     * For feature rows, the count and length are reset to the new cursor, the pager moves to page
     * 0, and the slide is scheduled FEATURE_INTERVAL later on a new Handler. Weather rows go to
     * refreshWeather.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {

            case FEATURE_CURSOR_LOADER: {

                if (mAdapter != null && data != null){

                    mFeatureLength = data.getCount();
                    mFeatureCount = 0;

                    mAdapter.swapCursor(data, mFeatureCount);
                    mAdapter.notifyDataSetChanged();

                    mPager.setCurrentItem(mFeatureCount);

                    mHandler = new Handler();
                    mHandler.removeCallbacks(mSlideFeatureTask);
                    mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
                }

                break;
            }
            case WEATHER_CURSOR_LOADER: {

                refreshWeather(data);

                break;
            }
        }
    }

    /**
     * Removes the feature cursor from the adapter; the weather views keep their last values.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null){
            mAdapter.swapCursor(null, 0);
        }
    }

    /**
     * The click entry point and the interface entry point both open the instance selector screen.
     */
    public void openInstancePicker(View v) {
       openInstancePicker(false);
    }

    @Override
    public void openInstancePicker() {
        openInstancePicker(false);
    }

    public void openInstancePicker(boolean goHomeOnCancel) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(this.getClassName(), "InstanceSelectorActivity"));
        startActivity(intent);
    }

    /**
     * Menu types 0 and 2 hand off to another screen: the first sliding-menu item is launched and
     * this activity finishes. Items whose Custom contains "content:" go through URIRouter and have
     * their _id saved as FirstMenuItemID; other items go through ClassUtils by Type. Type 1, the
     * default when MenuType is unset, builds the menu control, leaving room for the banner height
     * when ads are on.
     */
    public void refreshFragment() {
        final int menuType = getSettings().getInt("MenuType", 1);

        if (menuType == 0 || menuType == 2) {
            final Resources res = getResources();
            Cursor c = getContentResolver().query(Uri.parse(String.format(res.getString(R.string.menuitems_sliding_uri), getPackageName(), getInstanceID())),
                    res.getStringArray(R.array.menuitems_projection), null, null, res.getString(R.string.menuitems_sliding_sort));
            if (c.moveToFirst()) {
                if (c.getColumnIndex("Type") != -1) {
                    // A first row of type ChangeInstance is skipped, so the row after it is
                    // launched.
                    if (c.getInt(c.getColumnIndex("Type")) == DispatchActions.ChangeInstance.toInt()) {
                        c.moveToNext();
                    }
                }

                if (c.getColumnIndex("Custom") != -1 && c.getString(c.getColumnIndex("Custom")).contains("content:")) {
                    SeedPreferences.Editor editor = getSettings().edit();
                    editor.putInt("FirstMenuItemID", c.getInt(c.getColumnIndex("_id")));
                    editor.commit();
                    URIRouter.launchClassByUri(this, this, getSettings(), getSupportFragmentManager(),
                            c.getString(c.getColumnIndex("Name")), c.getString(c.getColumnIndex("Custom")), isChildApp(), c.getInt(c.getColumnIndex("_id")));
                } else {
                    ClassUtils.launchClass(this, getSettings(), getSupportFragmentManager(), c.getInt(c.getColumnIndex("Type")),
                            c.getLong(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("Name")),
                            c.getString(c.getColumnIndex("Custom")));
                }
            }
            // finish runs even when the cursor had no rows.
            finish();
            c.close();

        } else if (menuType == 1) {
            boolean adsEnabled = (SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.Main));
            if((SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled) && !StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", "")))){
            }
            int advertisementHeight = 0;
            if (adsEnabled) {
                advertisementHeight = (int) getResources().getDimension(R.dimen.ads_bottom_banner_height);
            }


            if (mMenucontrol == null) {
                // Built once and then only rebuilt, so later calls reuse the same control.
                mMenucontrol = CTMenuControl.buildCTMenu(this, R.id.main_fragment_container, advertisementHeight);
            } else {
                mMenucontrol.rebuildCTMenu();
            }
        }
    }

    /**
     * Starts the feature loader, or reconnects to it, and starts the weather download. initLoader
     * keeps existing data, so on later resumes onLoadFinished may receive the previous cursor
     * again.
     */
    public void refreshActivity() {

        if (SeedPreferences.hasFlag(GeneralSettingsFlags.MenuFeatureEnabled)){
            getSupportLoaderManager().initLoader(FEATURE_CURSOR_LOADER, null, this);
        }

        String url = mBaseURL + "Feeds/weather.xml";
        mUpdateWeatherTask = (UpdateWeatherTask) new UpdateWeatherTask().execute(url);

        // mHandler exists only after a feature cursor has loaded, so the slide resumes only once
        // features have been seen.
        if (mHandler != null) {
            mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
        }
    }

    /**
     * Writes the name to settings only; the label views are not updated here.
     */
    protected void setInstanceText(String name) {
        getSettings().edit().putString("Selected_Instance_Name", name).commit();
    }

    /**
     * Read from settings on every call, unlike mInstanceID, which is the value saved at the last
     * pause.
     */
    protected long getInstanceID() {
        return Instance.getSelectedInstanceId(getSettings());
    }



    /**
     * Converts dp to pixels with rounding: 8 dp at density 1.5 gives 8 × 1.5 + 0.5 = 12.5, which
     * is cut to 12.
     */
    private int getDP(int desiredDP) {

        final float scale = this.getResources().getDisplayMetrics().density;
        int dpSize = (int) (desiredDP * scale + 0.5f);

        return dpSize;
    }

    /**
     * Returns to the parent app. It sends pending analytics, frees the root view drawables and
     * cancels both downloads. Selected_Skin is set back to the client event ID and its settings
     * reloaded; analytics restarts if that skin has a key, then MainActivity is relaunched and
     * this one finishes.
     */
    protected void goToParentApp() {
        SeedTracker.getInstance().dispatch();
        if (getRootView() != null) {
            SeedUtils.unbindDrawables(getRootView());
        }
        setRootView(null);

        if (mUpdateTickerTask != null) {
            mUpdateTickerTask.cancel(true);
        }
        if (mUpdateWeatherTask != null) {
            mUpdateWeatherTask.cancel(true);
        }

        SharedPreferences.Editor editor = getGlobalSettings().edit();
        editor.putString("Selected_Skin", EventApplication.getClientEventID());
        editor.commit();

        setSettings(SeedPreferences.loadSettings(this, EventApplication.getClientEventID()));
        String ic = getSettings().getString("GoogleAnalyticsAPIKey", null);

        if (!StringUtils.isNullOrEmpty(ic)) {

            SeedTracker.getInstance().activityStart(this, ic, Instance.getSelectedInstanceId(getSettings()));
        }

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(getClassName(), "MainActivity"));
        startActivity(intent);
        finish();
    }

    /**
     * Empty in this class; it runs in onCreate before refreshFragment.
     */
    protected void setupInstance() {

    }

    protected boolean isTopLevelActivity() {
        return mIsTopLevelActivity;
    }

    protected void setIsTopLevelActivity(boolean isTopLevelActivity) {
        mIsTopLevelActivity = isTopLevelActivity;
    }

    /**
     * Clears the old weather items before downloading. When it finishes, it restarts the weather
     * loader whatever the result, so the overlay shows whatever rows are stored.
     */
    protected class UpdateWeatherTask extends UpdateWeatherAsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWeatherItems != null) {
                mWeatherItems.clear();
            }
        }

        protected void onPostExecute(Boolean result) {
            loadWeatherCursor();
        }

    }

    /**
     * Whatever the download result, reads the ticker rows into the ticker again when an instance
     * is selected.
     */
    protected class UpdateTickerTask extends UpdateFeedAsyncTask {

        @Override
        protected void onPostExecute(Boolean result) {

            if (getInstanceID() != -1L) {
                refreshTicker();
            }

        }

    }

    /**
     * Downloads a child skin into the skins cache while a progress dialog is shown. On success it
     * stores the PREF_KEY_SKIN_DOWNLOADED + subfolder flag and opens the child app; on failure it
     * shows an error message.
     */
    protected class DownloadSkinTask extends DownloadSkinAsyncTask {

        /**
         * Name of the skin subfolder; it is also the suffix of the downloaded-flag key.
         */
        private String mSubFolder;
        private File mCacheDir;

        public DownloadSkinTask(String subFolder) {
            super();
            mSubFolder = subFolder;
            mCacheDir = FileUtils.getCacheDirectory(MainActivity.this, "skins", false, true);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progress dialog
            mChildAppLoadingDialog = ProgressDialogFragment.newInstance("Downloading...", false);
            // Stored in the activity field so that onPause and cancelDownloadSkinTask can close
            // it.
            mChildAppLoadingDialog.show(getSupportFragmentManager(), "dialog");
        }

        protected void onProgressUpdate(Integer... progress) {
            if (mChildAppLoadingDialog != null){
                ProgressDialog pd = (ProgressDialog)mChildAppLoadingDialog.getDialog();

                if (pd != null){
                    // A progress value of -1 switches the dialog to an indeterminate copying step;
                    // any other value is set as the progress position.
                    if (progress[0] == -1){
                        pd.setMessage("Copying files...");
                        pd.setIndeterminate(true);
                    } else {
                        pd.setProgress(progress[0]);
                    }
                }
            }
        }

        protected void onPostExecute(Boolean result) {
            if (!result) {
                // On failure, the skin folder under the skins cache is deleted only when the
                // activity no longer holds a task or that task was cancelled.
                if (mDownloadSkinTask == null || mDownloadSkinTask.isCancelled()) {
                    // Delete the skin folder
                    StringBuilder s = new StringBuilder(mCacheDir.getPath());
                    s.append(File.separator);
                    s.append(mSubFolder);
                    File f = new File(s.toString());
                    FileUtils.deleteFileOrDirectory(f);
                }
            }
            else
            {
            	//Set the flag in preferences
            	getSettings().edit().putBoolean(PREF_KEY_SKIN_DOWNLOADED + mSubFolder, true).commit();
            }

            // The child app opens, or the error shows, only while the dialog is still up; if
            // onPause already closed it, the result is dropped. Exceptions from handling the
            // dialog are printed.
            try {
                if (mChildAppLoadingDialog != null && mChildAppLoadingDialog.getDialog() != null) {

                    mChildAppLoadingDialog.dismiss();
                    if (result) {
                        showChild(mSubFolder);
                    } else {
                        // Display error message
                        MessageDialogFragment messageDialog = MessageDialogFragment.newInstance("An error occured while trying to download the app.  Please try again later.", "OK");
                        messageDialog.show(getSupportFragmentManager(), "dialog");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
