/*
 * Builds the app's dashboard header inside a supplied RelativeLayout. It adds a skin logo and,
 * when the matching settings flags allow, a settings icon, an instance switcher, a countdown bar
 * and a weather overlay. Weather data moves in a chain: setupWeather starts UpdateWeatherTask on
 * the cloud feed URL, its onPostExecute calls loadWeatherData, that method queries CTProvider
 * through a CursorLoader, and the load callback hands the rows to refreshWeather, which fills the
 * overlay views from the first row. The instance registers as an activity lifecycle callback so
 * that onDestroy can cancel a running weather task.
 */
package com.obvavia.cventconnect.controllers;

import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.asynctasks.UpdateWeatherAsyncTask;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.providers.CTProvider;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.CountdownView;
import com.obvavia.cventconnect.xml.WeatherXMLHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The Class CTDashboardControl.
 */
public class CTDashboardControl implements BaseFragmentActivity.BaseFragmentActivityCallbacks {

    /**
     * This fixed view id is assigned to the settings icon so that it has a known id inside the
     * root layout.
     */
    private static final int SETTINGS_ICON_ID = 1000005;

    protected RelativeLayout mDashboard;

    protected RelativeLayout mWeatherLayout;

    protected TextView mWeatherTemp, mWeatherCity;

    protected ImageView mWeatherImage;

    protected Vector<WeatherXMLHandler.WeatherDataItem> mWeatherItems;

    protected UpdateWeatherTask mUpdateWeatherTask;

    private SeedPreferences mSettings;

    private Resources mRes;

    private BaseFragmentActivity mActivity;

    /**
     * A value of -1 means no instance is selected, and refreshWeather skips all work in that case.
     */
    private long mInstanceID = -1;

    private CTComponentIcon mSettingsIconButton;

    /**
     * Holds a format template ending in %1$s; each skin file name is substituted into it with
     * String.format.
     */
    private String mSkinPath = "";

    private ViewGroup mRoot;

    private int mMenuId = -1;

    /**
     * Only the boolean constructor can set this flag. When it is false, handleDashboard adds
     * nothing but the weather overlay layout.
     */
    private boolean mShowDashboard = false;

    private CountdownView mCountdownView;

    private CTComponentIcon instancePickerButton;

    /**
     * Builds the menu dashboard.
     * 
     * @param activity
     *            the activity
     * @param root
     *            the root
     * @param menuId
     *            the menu id
     * @return the object
     */
    public static CTDashboardControl buildCTDashboard(
            BaseFragmentActivity activity, RelativeLayout root, int menuId) {
        // Used for menu screens; this constructor leaves mShowDashboard false.
        return new CTDashboardControl(activity, root, menuId);
    }

    /**
     * Builds the app dashboard.
     * 
     * @param activity
     *            the activity
     * @param root
     *            the root
     * @param showDashboard
     *            the show dashboard
     * @return the object
     */
    public static CTDashboardControl buildCTDashboard(
            BaseFragmentActivity activity, RelativeLayout root, boolean showDashboard) {
        return new CTDashboardControl(activity, root, showDashboard);
    }

    /**
     * Shorthand for creating a dashboard given a supplied menu item ID.
     * 
     * @param activity
     *            the activity
     * @param menuid
     *            the menuid
     * @return the view
     */
    public static View buildCTDashboard(BaseFragmentActivity activity, int menuid) {
        // A fresh RelativeLayout becomes the root, the dashboard is built into it, and only the
        // root view is returned to the caller.
        RelativeLayout root = new RelativeLayout(activity);
        CTDashboardControl controller = CTDashboardControl.buildCTDashboard(activity,
                root, menuid);
        return controller.getRoot();
    }

    /**
     * Shorthand for creating a dashboard given a supplied boolean that will flag dashboard to show or not.
     * 
     * @param activity
     *            the activity
     * @param showDashboard
     *            the show controller
     * @return the view
     */
    public static View buildCTDashboard(BaseFragmentActivity activity, boolean showDashboard) {
        RelativeLayout root = new RelativeLayout(activity);
        CTDashboardControl controller = CTDashboardControl.buildCTDashboard(activity,
                root, showDashboard);
        return controller.getRoot();
    }

    /**
     * Instantiates a new cT dashboard control.
     * 
     * @param activity
     *            the activity
     * @param root
     *            the root
     * @param menuid
     *            the menuid
     */
    public CTDashboardControl(BaseFragmentActivity activity, RelativeLayout root,
            int menuid) {
        // Because mShowDashboard keeps its false default here, the logo, icons, countdown and
        // weather task are all skipped.
        mMenuId = menuid;
        mRoot = root;
        mActivity = activity;
        mSettings = SeedPreferences.getSettings(mActivity);
        mInstanceID = Instance.getSelectedInstanceId(mSettings);

        mRes = mActivity.getResources();
        // Registration lets the activity forward lifecycle events, which onDestroy needs in order
        // to cancel the weather task.
        mActivity.addBaseFragmentActivityCallback(this);

        // setSkinPath needs mActivity to be set, and handleDashboard needs mSkinPath, mSettings
        // and mRes, so this order must be kept.
        setSkinPath();

        handleDashboard();
    }

    /**
     * Instantiates a new cT dashboard control.
     * 
     * @param activity
     *            the activity
     * @param root
     *            the root
     * @param showDashboard
     *            the show dashboard
     */
    public CTDashboardControl(BaseFragmentActivity activity, RelativeLayout root,
            boolean showDashboard) {
        // The menu id is set to 1 on this path; only the menu-id constructor stores a
        // caller-supplied value.
        mMenuId = 1;
        mShowDashboard = showDashboard;
        mRoot = root;
        mActivity = activity;
        mSettings = SeedPreferences.getSettings(mActivity);
        mInstanceID = Instance.getSelectedInstanceId(mSettings);

        mRes = mActivity.getResources();
        mActivity.addBaseFragmentActivityCallback(this);

        setSkinPath();

        handleDashboard();
    }

    /**
     * the root.
     * 
     * @return the root {@link View}
     */
    public View getRoot() {
        return mRoot;
    }

    private void setSkinPath() {
        // The result is <cache>/skins/<selected skin>/%1$s, a template that later String.format
        // calls fill with a skin file name.
        mSkinPath = FileUtils.getCacheDirectory(mActivity,
                "skins", false).getPath()
                + "/"
                + SeedPreferences.getSelectedSkin(mActivity) + "/%1$s";
    }

    /**
     * Handle dashboard
     */
    private void handleDashboard() {
        // Because a non-null root is passed, View.inflate attaches the overlay to mRoot and
        // returns mRoot itself. Later findViewById calls on mDashboard therefore search the whole
        // root.
        mDashboard = (RelativeLayout) View.inflate(mActivity,
                R.layout.weather_overlay, mRoot);

        LogoImageView logoView = new LogoImageView(mActivity);
        logoView.setId(R.id.gen_id_1);
        // The logo file name includes the selected instance id. For example, instance 42 gives
        // menu_logo_42.png inside the skin folder.
        String logoPath = String.format(mSkinPath, "menu_logo_"
                + Instance.getSelectedInstanceId(mSettings) + ".png");

        try {
            // Get the dimensions of the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the image size is read and no bitmap is allocated.
            // The height is then used to size the logo view.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(logoPath), null,
                    options);

            // The logo fills the parent's width, and its height is the image's pixel height scaled
            // by SeedUtils.getScaledSkinDimension.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, SeedUtils.getScaledSkinDimension(
                            options.outHeight, mActivity));
            logoView.setLayoutParams(lp);

            logoView.setImageDrawable(new BitmapDrawable(mRes, logoPath));
            logoView.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException ex) {
            // When the logo file is missing, the view is still added below in dashboard mode, but
            // it is hidden. It stays in place as the anchor for the BELOW rules used by the
            // instance picker and the countdown.
            logoView.setVisibility(View.INVISIBLE);
        }

        if (mShowDashboard) {

            mRoot.addView(logoView);

            // The settings icon is a 25dp square pinned to the top right, with 8dp of top and
            // right margin.
            if (SeedPreferences.hasFlag(GeneralSettingsFlags.SettingsEnabled)) {

                mSettingsIconButton = new CTComponentIcon(mActivity,
                        null, CTComponentIcon.IconSelectType.Tap);
                RelativeLayout.LayoutParams silp = new RelativeLayout.LayoutParams(
                        getDP(25), getDP(25));
                silp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                silp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mSettingsIconButton.setId(SETTINGS_ICON_ID);
                int marginsDP = getDP(8);
                silp.setMargins(0, marginsDP, marginsDP, 0);
                mSettingsIconButton.setLayoutParams(silp);
                mSettingsIconButton.setImageName("icon_settings.png");
                mSettingsIconButton.setVisibility(View.VISIBLE);

                mRoot.addView(mSettingsIconButton);

                mSettingsIconButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mActivity.openSettings();
                    }
                });
            }

            // The instance switcher appears only when its flag is set and more than one instance
            // exists.
            if (SeedPreferences.hasFlag(GeneralSettingsFlags.ShowInstanceSelector)
                    && Instance.getInstancecount(mActivity) > 1) {
                instancePickerButton = new CTComponentIcon(mActivity,
                        null, CTComponentIcon.IconSelectType.Tap);

                String instancePath = String.format(mSkinPath,
                        "button_switch_instance.png");

                try {
                    // Get the dimensions of the bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(instancePath),
                            null, options);

                    // The button's width and height come from the image's own pixel size, scaled
                    // for the skin in the same way as the logo.
                    RelativeLayout.LayoutParams iplp = new RelativeLayout.LayoutParams(
                            SeedUtils.getScaledSkinDimension(options.outWidth,
                                    mActivity), SeedUtils.getScaledSkinDimension(
                                    options.outHeight, mActivity));
                    // Anchoring to the logo's id places the button directly under the logo.
                    iplp.addRule(RelativeLayout.BELOW, logoView.getId());
                    int marginsDP = getDP(8);
                    iplp.setMargins(0, marginsDP, marginsDP, 0);
                    instancePickerButton.setLayoutParams(iplp);
                    instancePickerButton.setImageName("button_switch_instance.png");
                    instancePickerButton.setVisibility(View.VISIBLE);

                    mRoot.addView(instancePickerButton);

                    instancePickerButton
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mActivity.openInstancePicker();
                                }
                            });
                } catch (FileNotFoundException ex) {
                    // If the image file is missing, the exception skips addView and the click
                    // listener, so the button is never placed in the layout. getInstancePicker
                    // still returns this hidden, detached view.
                    instancePickerButton.setVisibility(View.INVISIBLE);
                }
            }

            // should the countdown view be shown?
            if (SeedPreferences.hasFlag(GeneralSettingsFlags.CountDownEnabled)) {
                // The bar is inflated without a parent, so it has no layout params until addView
                // assigns RelativeLayout defaults. That is why the cast to
                // RelativeLayout.LayoutParams below must come after addView.
                mCountdownView = (CountdownView) View.inflate(mActivity,
                        R.layout.countdown_bar, null);
                mCountdownView.initialize(mSettings,
                        SeedPreferences.getSelectedSkin(mActivity));
                mRoot.addView(mCountdownView);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCountdownView
                        .getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, logoView.getId());
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            // Weather setup runs only in dashboard mode, so mUpdateWeatherTask stays null on the
            // menu path.
            setupWeather();
        }
    }

    /**
     * Sets the up weather.
     */
    private void setupWeather() {

        // should the weather show?
        if (SeedPreferences.hasFlag(GeneralSettingsFlags.WeatherEnabled)) {
            // The flag controls only whether the overlay is visible and clickable. The lookups and
            // the weather task below run whether or not it is set.
            mWeatherLayout = (RelativeLayout) mDashboard
                    .findViewById(R.id.weather_overlay_layout);
            mWeatherLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fm = mActivity.getSupportFragmentManager();
                    // The weather dialog receives the instance id, the skin name and the instance
                    // time zone setting, which falls back to the device's default zone.
                    WeatherDialogControl weatherController = new WeatherDialogControl(
                            mActivity.getBaseContext(), mInstanceID, mSettings,
                            SeedPreferences.getSelectedSkin(mActivity),
                            mSettings
                                    .getString(
                                            "Selected_InstanceTimeZone",
                                            TimeZone.getDefault().getID()));
                    weatherController.show(fm, "weather_fragment");
                }
            });

            mWeatherLayout.setVisibility(View.VISIBLE);
        }

        mWeatherImage = (ImageView) mDashboard.findViewById(R.id.weather_image);
        mWeatherCity = (TextView) mDashboard
                .findViewById(R.id.weather_city_label);
        mWeatherTemp = (TextView) mDashboard
                .findViewById(R.id.weather_temperature_label);

        // The feed path is appended directly to the stored cloud directory, with no separator
        // added.
        String cloudDirectory = mSettings.getString(
                "CloudDirectory", "");
        String cloudUrl = cloudDirectory + "Feeds/weather.xml";
        // A new task is created on each setup, because an AsyncTask instance can be executed only
        // once.
        mUpdateWeatherTask = new UpdateWeatherTask();
        mUpdateWeatherTask.execute(cloudUrl);
    }

    /**
     * Load weather data.
     */
    protected void loadWeatherData() {

        // These column names are the exact keys that refreshWeather reads back from each
        // ContentValues row.
        String[] projection = { "ID", "InstanceID", "Day",
                "Location", "ImageURL", "Icon",
                "SkyIcon", "TempHigh", "TempLow",
                "Precipitation", "HeatIndex", "WindChill",
                "Summary", "Detail", "Active" };

        // The weather_uri resource is a format string that takes the package name and the instance
        // id.
        String uri = String.format(mRes.getString(R.string.weather_uri),
                mActivity.getPackageName(), mInstanceID);
        CursorLoader cursorLoader = new CursorLoader(mActivity, Uri.parse(uri),
                mRes.getStringArray(R.array.weather_projection), null, null,
                mRes.getString(R.string.weather_sort));

        CTProvider weatherProvider = new CTProvider(mActivity, projection,
                cursorLoader);

        // The provider reports results asynchronously, and this listener passes them on to
        // refreshWeather.
        weatherProvider.addProviderListener(new CTProvider.CTProviderListener() {

            @Override
            public void onLoadComplete(ArrayList<ContentValues> data,
                    String[] returnValues) {
                refreshWeather(data);
            }
        });
        // Loading begins here; nothing is queried until init is called.
        weatherProvider.init();
    }

    /**
     * Refresh weather.
     * 
     * @param data the data
     */
    protected void refreshWeather(ArrayList<ContentValues> data) {
        // only refresh when an instance is selected
        if (mInstanceID != -1) {
            int weatherTextColor = ColorUtils.parseColorSetting(mSettings
                    .getString("WeatherSummaryTextColor",
                            "FFFFFFFF"));
            mWeatherCity.setTextColor(weatherTextColor);
            mWeatherTemp.setTextColor(weatherTextColor);

            // Each refresh replaces the previous list with a new one built from the rows just
            // loaded.
            mWeatherItems = new Vector<WeatherXMLHandler.WeatherDataItem>();

            // When no rows come back, the image and labels keep whatever they showed before.
            if (data.size() > 0) {
                WeatherXMLHandler wHandler = new WeatherXMLHandler();
                for (ContentValues values : data) {
                    WeatherXMLHandler.WeatherDataItem item = wHandler.new WeatherDataItem(
                            values.getAsString("ID"),
                            values.getAsString("InstanceID"),
                            values.getAsString("Day"),
                            values.getAsString("Location"),
                            values.getAsString("ImageURL"),
                            values.getAsString("Icon"),
                            values.getAsString("SkyIcon"),
                            values.getAsString("TempHigh"),
                            values.getAsString("TempLow"),
                            values.getAsString("Precipitation"),
                            values.getAsString("HeatIndex"),
                            values.getAsString("WindChill"),
                            values.getAsString("Summary"),
                            values.getAsString("Detail"),
                            values.getAsString("Active"));
                    mWeatherItems.addElement(item);
                }

                // Default to the first object in the vector
                WeatherXMLHandler.WeatherDataItem item = mWeatherItems.get(0);
                // The icon value names the file. For example, icon "rain" gives
                // <cache>/weather/rain_icon.png.
                String weatherpath = String.format("%1$s/weather/%2$s_icon.png",
                        FileUtils.getCacheDirectory(mActivity, true).getPath(),
                        item.getIcon());

                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);

                BitmapDrawable weatherDrawable = new BitmapDrawable(mRes,
                        weatherpath);
                // Setting the target density scales the bitmap to the current screen density
                // instead of the resources' default.
                weatherDrawable.setTargetDensity(metrics);
                mWeatherImage.setBackgroundDrawable(weatherDrawable);

                StringBuilder sb = new StringBuilder();
                // " F" is removed only from the high temperature. For example, "75 F" and "60 F"
                // display as "75/60 F".
                sb.append(item.getTempHigh().replace(" F", ""));
                sb.append("/");
                sb.append(item.getTempLow());
                mWeatherTemp.setText(sb.toString());
                mWeatherCity.setText(item.getLocation());
            }
        }
    }

    /**
     * UpdateWeatherTask. Updates the current weather conditions, then reloads
     * the weather data.
     */
    protected class UpdateWeatherTask extends UpdateWeatherAsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is null before the first refresh, so it is cleared only when it already
            // exists.
            if (mWeatherItems != null) {
                mWeatherItems.clear();
            }
        }

        @Override
        // can use UI thread here
        protected void onPostExecute(Boolean result) {

            // The provider is reloaded whatever the boolean result of the update was.
            loadWeatherData();
        }
    }

    /**
     * Converts dp to pixels and rounds half up. For example, 25dp at density 2.0 gives 50.5, which
     * becomes 50, and 8dp at density 1.5 gives 12.5, which becomes 12.
     */
    private int getDP(int desiredDP) {
        // Get the screen's density scale
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        // Convert the desired dp to pixels
        int dpSize = (int) (desiredDP * scale + 0.5f);
        return dpSize;
    }

    @Override
    public void onCreate() {
    }

    /* (non-Javadoc)
     * @see com.obvavia.cventconnect.activities.BaseFragmentActivity.BaseFragmentActivityCallbacks#onStart()
     */
    @Override
    public void onStart() {
    }

    /* (non-Javadoc)
     * @see com.obvavia.cventconnect.activities.BaseFragmentActivity.BaseFragmentActivityCallbacks#onStop()
     */
    @Override
    public void onStop() {
    }

    /* (non-Javadoc)
     * @see com.obvavia.cventconnect.activities.BaseFragmentActivity.BaseFragmentActivityCallbacks#onResume()
     */
    @Override
    public void onResume() {
    }

    /* (non-Javadoc)
     * @see com.obvavia.cventconnect.activities.BaseFragmentActivity.BaseFragmentActivityCallbacks#onPause()
     */
    @Override
    public void onPause() {
    }

    /* (non-Javadoc)
     * @see com.obvavia.cventconnect.activities.BaseFragmentActivity.BaseFragmentActivityCallbacks#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The task is null when the dashboard was not shown. cancel(true) also interrupts the
        // background work if it is still running.
        if (mUpdateWeatherTask != null) {
            mUpdateWeatherTask.cancel(true);
        }
    }

    /**
     * @return the mWeatherLayout
     */
    public RelativeLayout getWeatherLayout() {
        return mWeatherLayout;
    }

    /**
     * Returns null unless the dashboard was shown with the countdown flag set.
     */
    public View getCountdownView() {
        return mCountdownView;
    }

    /**
     * Returns null unless the dashboard was shown, the switcher flag was set and more than one
     * instance exists.
     */
    public View getInstancePicker() {
        return instancePickerButton;
    }
}
