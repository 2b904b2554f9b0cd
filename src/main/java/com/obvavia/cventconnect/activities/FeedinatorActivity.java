/*
 * Android activity that shows one feed group through a FeedinatorFragment, skinned for the
 * selected instance, with an optional filter button, ads and a centred action-bar title. onCreate
 * reads the intent extras and loads skin backgrounds. It then queries the content provider for the
 * group's FilterType and its feeds. A List group with exactly one feed opens that feed as a slide
 * show and finishes; otherwise the fragment gets the type and id. onResume requests ads,
 * onAdLoaded places them and onPause removes them. The filter panel and the fragment share
 * mFilterSettings, and onCreateOptionsMenu waits for layout before addTitleAndCenter replaces the
 * custom title view.
 */
package com.obvavia.cventconnect.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.advertisements.AdHandler;
import com.obvavia.cventconnect.advertisements.AdType;
import com.obvavia.cventconnect.advertisements.Advertisement;
import com.obvavia.cventconnect.controllers.OptionsPanel;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.enums.AdDisplayFlags;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.FeedinatorFilterType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.FeedinatorFragment;
import com.obvavia.cventconnect.models.FilterSettingsObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

public class FeedinatorActivity extends BaseFragmentActivity implements AdHandler.AdLoadListener, OptionsPanel.OnOptionsPanelListener, FeedinatorFragment.OnDataListFragmentListener {

    /**
     * The ad currently shown. onAdLoaded sets it and onPause removes and clears it, so a paused
     * activity keeps no ad view.
     */
    private Advertisement mAdvertisement;
    /**
     * False only until the first onResume finishes. After that, interstitials are no longer
     * requested, so returning to this screen can show banner ads only.
     */
    private boolean mIsReturning = false;

    /**
     * Taken from fragment_container in onCreate. Home, back and filter handling all call into it,
     * so they rely on onCreate having run.
     */
    protected FeedinatorFragment mFragment;
    /**
     * One filter state shared by the OptionsPanel (passed in filterOpen, returned by
     * getCurrentFilterSettingObject) and the fragment, which receives it when the panel closes
     * dirty.
     */
    protected FilterSettingsObject mFilterSettings;

    /**
     * Derived from the list type and generic list number; it keys the filter settings read from
     * preferences.
     */
    private String mSettingsPrefix;
    private int mCurrentMenuID;
    private CTComponentIcon mOptionsIcon;
    /**
     * Set in onCreate only for a non-List group with two or more feeds; onCreateOptionsMenu reads
     * it to decide whether to add the filter button.
     */
    private boolean mShowFilterButton = false;
    /**
     * Raw group id string from the extras. filterOpen passes it through Integer.parseInt, so a
     * non-numeric id throws there.
     */
    private String mgroupID;
    /**
     * Kept so that a rebuilt menu recreates the filter button with the on or off image last chosen
     * by optionsPanelDismissed.
     */
    private String mOptionsImageName = "button_title_options_off.png";


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The create and resume callbacks report to MemoryManager before calling super; the stop,
        // pause and destroy callbacks report after super.
        MemoryManager.activityCreate(this);

        // Extras must be present: getInt is called on the bundle unconditionally, so starting this
        // activity without extras throws a NullPointerException.
        Bundle bundle = this.getIntent().getExtras();

        super.onCreate(savedInstanceState);
        // The layout resource id comes from the intent, so it must provide layout_root and
        // fragment_container, which are used below.
        setContentView(bundle.getInt("com.seedlabs.activity_layout"));

        // Set background image from the skin
        Resources resources = getResources();

        View root = findViewById(R.id.layout_root);
        // The skin path is a format string filled with "back_list_<instanceId>.png"; for example,
        // instance 3 loads back_list_3.png.
        root.setBackgroundDrawable(
                new BitmapDrawable(
                        resources,
                        String.format(getSkinPath(), "back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));

        // onDestroy unbinds the drawables from the view stored here.
        setRootView(root);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)){
            //if title in settings is enabled, show title.
            mActionBar.setCustomView(R.layout.temp_custom_actionbar);
            final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
            text.setText(bundle.getString("com.seedlabs.pagetitle"));
            text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            text.setVisibility(View.VISIBLE);
            // Screen positions and line counts exist only after layout, so the size adjustment
            // waits for the first global layout pass.
            text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener is removed at once so the adjustment runs a single time, not on
                    // every layout pass.
                    text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;

                    ActionBar mActionBar = getSupportActionBar();

                    //calculate space available
                    final TextView tv = (TextView) mActionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
                    final LinearLayout ll = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.actionbar_holder);
                    int[] coords = new int[2];
                    ll.getLocationOnScreen(coords);
                    final int[] TVcoords = new int[2];
                    tv.getLocationOnScreen(TVcoords);

                    int containerAbsoluteLeft;
                    int containerAbsoluteRight;
                    int tvAbsoluteLeft;
                    int tvAbsoluteRight;
                    int trueMenuWidth = 0;

                    containerAbsoluteLeft = coords[0];
                    containerAbsoluteRight = coords[0] + ll.getWidth();
                    tvAbsoluteLeft = TVcoords[0];
                    tvAbsoluteRight = TVcoords[0] + tv.getWidth();
                    //width of the menu items to the right of the title container
                    trueMenuWidth = width - containerAbsoluteRight;

                    // The container's left screen x is the space taken on the left of the title,
                    // for example by the home/up control.
                    int leftWidth = containerAbsoluteLeft;

                    // A wrapped title drops to 14dip. In both branches the right padding equals
                    // the left offset, balancing the container. For example, a container at x=96
                    // gets 96px of right padding.
                    if (tv.getLineCount() > 1) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        ll.setPadding(0, 0, leftWidth, 0);
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        ll.setPadding(0, 0, leftWidth , 0);
                        // A single-line title shrinks when its right edge plus a 10px margin
                        // passes width minus leftWidth. For example, with width 720 and leftWidth
                        // 96 the limit is 624, so a text ending at 620 gives 630 and drops to
                        // 14dip.
                        if (tvAbsoluteRight + 10 > (width - leftWidth )) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        }
                    }
                }

            });

        }else{
            //if title is disabled, hide title.
            mActionBar.setDisplayShowTitleEnabled(false);
        }

        setSupportProgressBarIndeterminateVisibility(true);
        setIsChildApp(bundle.getBoolean("com.seedlabs.is_child_app", false));

        // The list type and list number together select the settings prefix, so different lists
        // keep separate filter settings.
        DataType listType = DataType.fromInt(bundle.getInt("com.seedlabs.list_type"));
        int listNum = bundle.getInt("com.seedlabs.generic_list_number", 0);
        mSettingsPrefix = DataType.getSettingsPrefix(listType, listNum);

        mFilterSettings = new FilterSettingsObject(getSettings(), null, mSettingsPrefix, false);
        mFragment = (FeedinatorFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        String id = bundle.getString("com.seedlabs.group_id");
        mgroupID = id;
        // escape quotes so the id stays a single SQL string literal
        String escapedId = String.valueOf(id).replace("'", "''");
        // now query to find what the filter type should be set to
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append("SELECT * FROM FeedinatorGroups ");
        sqlBuilder.append("WHERE FeedinatorGroups._id = '" + escapedId + "'");
        int groupType;
        // The provider URI is the sql_uri resource formatted with the package name. The full
        // SELECT statement is passed where a selection would go.
        cursor = resolver.query(Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName())), null, sqlBuilder.toString(), null, null);
        // Expects a FeedinatorGroups row for the id; groupType is read from the FilterType column
        // of the first row.
        cursor.moveToFirst();
        groupType = cursor.getInt(cursor.getColumnIndex("FilterType"));
        sqlBuilder = new StringBuilder();

        sqlBuilder.append("SELECT * FROM FeedinatorFeeds ");
        // Picks the group's feeds whose InstanceID is either 0 or the selected instance, so
        // InstanceID 0 rows appear for every instance.
        sqlBuilder.append("WHERE (FeedinatorFeeds.InstanceID = 0 OR FeedinatorFeeds.InstanceID = " + Instance.getSelectedInstanceId(getSettings()) + ") AND FeedinatorFeeds.FeedinatorGroupId = '" + escapedId + "'");

        cursor = resolver.query(Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName())), null, sqlBuilder.toString(), null, null);

        cursor.moveToFirst();

        // Only List groups branch on the feed count; every other type always goes to the fragment.
        if(groupType == FeedinatorFilterType.List.toInt()){
            // with a single feed, open it directly as a slide show
            if(cursor.getCount() != 1){
                mFragment.setTypeInfo(groupType, id);
            } else{
                // The cache path is Feedinator/<groupId>/<feedId>/. For example, group 5 with feed
                // 12 reads Feedinator/5/12/feed.json.
                File dir =
                        FileUtils.getCacheDirectory(
                                EventApplication.getContext(),
                                "feeds",
                                "Feedinator/" + cursor.getInt(cursor.getColumnIndex("FeedinatorGroupId")) + "/" + cursor.getInt(cursor.getColumnIndex("_id")) + "/",
                                true,
                                true);

                File file = new File(dir, "feed.json");

                // Launches the slide show on the cached feed file. finish then removes this
                // activity, so going back skips the group list.
                ClassUtils.launchClass(this, getSettings(), getSupportFragmentManager(), 1001, -1L, "Slide Show", file.getPath());
                finish();
            }
        } else{
            mFragment.setTypeInfo(groupType, id);
            // The filter button appears only when this group has at least two feeds.
            if (cursor.getCount() >= 2){
                mShowFilterButton = true;
            }
            cursor.close();
        }

        mCurrentMenuID = bundle.getInt("com.seedlabs.current_menu_id");

        // MenuType defaults to 1. Types 0 and 2 set up a sliding menu, which home and back then
        // use when mSlidingMenu is non-null.
        int menutype = getSettings().getInt("MenuType", 1);
        if(menutype == 0 || menutype == 2) {
            setupSlidingMenu(menutype, mCurrentMenuID, true, true, 1, getIntent().getExtras().getString("com.seedlabs.pagetitle"));
        }
    }

    @Override
    public void onResume() {
        MemoryManager.activityResume(this);

        super.onResume();

        // Interstitials need both the InterstitialsEnabledFor flag and a first resume. Banners
        // only need the AdsEnabledFor flag and can be requested on every resume.
        boolean showInterstitialAds = !mIsReturning && SeedPreferences.hasFlagWithKey("InterstitialsEnabledFor", AdDisplayFlags.ListPages),
                showBannerAds = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.ListPages);

        AdType type = null;

        // Both kinds enabled request ANY, a single kind requests that kind, and neither makes no
        // request at all.
        if (showInterstitialAds && showBannerAds) type = AdType.ANY;
        else if (showInterstitialAds) type = AdType.INTERSTITIAL;
        else if (showBannerAds) type = AdType.BANNER_BOTTOM;

        if (type != null) AdHandler.requestAd(this, getSettings(), this, type);

        // Set after the request, so later resumes of this instance skip interstitials.
        mIsReturning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        MemoryManager.activityStop(this);
    }

    @Override
    public void onPause() {
        // The ad is removed on pause; the next onResume may request a new one.
        if (mAdvertisement != null) {
            mAdvertisement.removeFromLayout(false);
            mAdvertisement = null;
        }

        super.onPause();
        MemoryManager.activityPause(this);
    }

    /**
     * Unbind all drawables onDestroy.
     * @see SeedUtils#unbindDrawables(View)
     */
    @Override
    protected void onDestroy() {
        // Drawables are unbound from the stored root before it is cleared and before
        // super.onDestroy runs.
        SeedUtils.unbindDrawables(getRootView());
        setRootView(null);

        super.onDestroy();
        SQLiteDatabase.releaseMemory();
        MemoryManager.activityDestroy(this);
    }

    @Override
    protected boolean containsActionBar() {
        return true;
    }

    @Override
    protected boolean showMySchedButtonInActionBar() {
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // While the sliding menu is open no items are added, so the action bar shows none.
        if ( (mSlidingMenu != null) && (mSlidingMenu.isMenuShowing()) ) {
            /* Do nothing */
        } else {
            if(mShowFilterButton){
                CTComponentActionBarButton btn = new CTComponentActionBarButton(this, mOptionsImageName);
                mOptionsIcon = btn.getComponentIcon();
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterOpen();
                    }
                });

                // The filter item uses the custom button as its action view, shows the remembered
                // on/off image, and opens the panel on click.
                menu.add(0, R.id.filter_action_item, 1, "Filter").setActionView(btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            super.onCreateOptionsMenu(menu);

            // When the menu has items, centring waits until the first item's action view is laid
            // out, because addTitleAndCenter reads screen positions.
            if(menu.size() > 0){
                final View ll = menu.getItem(0).getActionView();
                ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        addTitleAndCenter();
                    }

                });
            }
            else if (getSupportActionBar().getCustomView() != null){
                // With no menu items, the title measured in onCreate is simply made visible,
                // without re-centring.
                final TextView text = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.invisible_action_bar_title);
                text.setVisibility(View.VISIBLE);
            }

        }
        return true;
    }

    @Override
    public void onAdLoaded(final Context context, final Advertisement ad) {
        // Ads arriving after this activity has stopped living, or null ads, are ignored.
        if (ad == null) return;
        if (!isLiving()) return;

        mAdvertisement = ad;

        final ViewGroup container;

        // Banners go into list_banner_ad_container and interstitials cover layout_root. Any other
        // type gets no container and is not shown, yet it stays in mAdvertisement for removal on
        // pause.
        switch (ad.getAdType()) {
            case BANNER_BOTTOM:
                container = (ViewGroup)findViewById(R.id.list_banner_ad_container);
                break;
            case INTERSTITIAL:
                container = (ViewGroup)findViewById(R.id.layout_root);
                break;
            default:
                container = null;
        }

        if (container != null) {
            final Animation.AnimationListener adShownListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) { }

                @Override
                public void onAnimationRepeat(Animation arg0) { }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Once the show animation ends, AdHandler schedules the ad's close using the
                    // settings.
                    AdHandler.scheduleAdClose(ad, getSettings());
                }
            };

            ad.addToLayout(context, container, true, adShownListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home first moves the fragment up to its top level. Only at the top level does it
                // toggle the sliding menu, or finish when there is none.
                if(!mFragment.isAtTopLevel()){
                    mFragment.setListViewToTopLevel();
                }
                else{
                    if (mSlidingMenu != null) {
                        mSlidingMenu.toggle(true);
                    } else {
                        finish();
                    }
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        final int menutype = getSettings().getInt("MenuType", 1);
        // Back follows the same order: fragment level first, then the sliding-menu rules for menu
        // types 0 and 2, then the default behaviour.
        if(!mFragment.isAtTopLevel()){
            mFragment.setListViewToTopLevel();
        } else if ( (menutype == 2 || menutype == 0) && mSlidingMenu != null) {
            // In a child app, back never leaves from here: it opens the menu, or does nothing if
            // the menu is already showing.
            if (isChildApp()) {
                if (mSlidingMenu.isMenuShowing()) {
                    /* Do nothing */
                } else {
                    mSlidingMenu.showMenu(true);
                }
            } else {
                // Otherwise back opens the menu only when this is the task root and the menu is
                // closed; in all other cases it behaves normally.
                if (isTaskRoot() && !mSlidingMenu.isMenuShowing()) {
                    mSlidingMenu.showMenu(true);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void filterOpen() {
        // A new panel is built on each open from the group id and the shared filter settings.
        // optionsPanelDismissed is called when the panel closes.
        OptionsPanel panel = new OptionsPanel(this, DataType.Feeds, Integer.parseInt(mgroupID), getSettings(), mFilterSettings);
        panel.togglePanel();
    }

    @Override
    public void onMySchedulePressed() {
        ClassUtils.launchClass(this, getSettings(), getSupportFragmentManager(), DataType.Event.toInt(), -1L, "My Schedule", "showMySchedule");
    }

    protected SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void filterReset() {
        // Resets the shared object in place. The fragment only sees filter changes through
        // optionsPanelDismissed.
        mFilterSettings.resetSettingObject();
    }

    @Override
    public FilterSettingsObject getCurrentFilterSettingObject() {
        return mFilterSettings;
    }

    /**
     * Inflates a fresh custom_actionbar title, measures the invisible title in the current custom
     * view, and pads the new layout so the title sits centred. It then swaps the new layout in. It
     * returns early when there is no custom view.
     */
    @SuppressWarnings("deprecation")
    public void addTitleAndCenter() {
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.custom_actionbar, null);
        final TextView newTextView = (TextView) rl.findViewById(R.id.action_bar_title);
        newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ActionBar mActionBar = this.getSupportActionBar();
        if (mActionBar.getCustomView() == null) {
            return;
        }

        //calculate space available
        final TextView invis = (TextView) mActionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
        final LinearLayout ll = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.actionbar_holder);
        int[] coords = new int[2];
        ll.getLocationOnScreen(coords);
        int containerAbsoluteLeft;
        int containerAbsoluteRight;
        int invisAbsoluteLeft;
        int invisAbsoluteRight;
        int trueMenuWidth = 0;

        containerAbsoluteLeft = coords[0];
        containerAbsoluteRight = coords[0] + ll.getWidth();
        //width of the menu items to the right of the title container
        trueMenuWidth = width - containerAbsoluteRight;

        int leftWidth = containerAbsoluteLeft;

        final int[] tvcoords = new int[2];
        invis.getLocationOnScreen(tvcoords);

        invisAbsoluteLeft = tvcoords[0];
        invisAbsoluteRight = tvcoords[0] + invis.getWidth();

        // A wrapped title, or one whose size no longer matches the new 18dip view (already shrunk
        // in onCreate), uses 14dip. It is offset by the difference between the two sides; for
        // example, left 96 and menu 200 give 104px of left padding.
        if(invis.getLineCount() > 1 || (invis.getTextSize() != newTextView.getTextSize())){
            newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if(trueMenuWidth > leftWidth){
                rl.setPadding(trueMenuWidth-leftWidth, 0, 0, 0);
            } else if (leftWidth > trueMenuWidth){
                rl.setPadding(0, 0, leftWidth-trueMenuWidth, 0);
            }
        } else {
            // When the container reaches the right screen edge there is no menu space, so right
            // padding equal to leftWidth balances the title.
            if(width == containerAbsoluteRight){
                rl.setPadding(0, 0, leftWidth, 0);
                newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else if(trueMenuWidth > leftWidth){
                rl.setPadding(trueMenuWidth-leftWidth, 0, 0, 0);
                if(invisAbsoluteRight + 10 > (width - trueMenuWidth)){
                    newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                } else {
                    newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
            } else if (leftWidth > trueMenuWidth){
                rl.setPadding(0, 0, leftWidth-trueMenuWidth, 0);
                if(invisAbsoluteRight + 10 > (width - leftWidth)){
                    newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                } else {
                    newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
            } else {
                // Equal sides need no padding, and the text keeps its 18dip size.
                rl.setPadding(0, 0, 0, 0);
            }
        }

        newTextView.setTextColor(ColorUtils.parseColorSetting(this.getSettings().getString("TitleColor", "FF40FF00")));
        String titleName = this.getIntent().getExtras().getString("com.seedlabs.pagetitle");
        newTextView.setText(titleName);
        // With HideTitles set, the measured layout is not installed and the title display is
        // turned off instead.
        if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)){
            //if title in settings is enabled, show title.
            mActionBar.setCustomView(rl);
        }else{
            //if title is disabled, hide title.
            mActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void optionsPanelDismissed() {
        // Only changed settings reach the fragment. The flag is cleared first, so a later
        // dismissal without changes does not re-apply them.
        if(mFilterSettings.isDirty){
            mFilterSettings.isDirty = false;
            mFragment.handleFilterSettings(mFilterSettings);
        }

        //the panel is dismissed, so check to see if we are filtering or not
        if(getCurrentFilterSettingObject() != null && getCurrentFilterSettingObject().isFiltering()){
            //we are filtering so set the icon to indicate such
            if (mOptionsIcon != null) {
                mOptionsIcon.setImageName("button_title_options_on.png");
            }
            mOptionsImageName = "button_title_options_on.png";
        } else {
            //not filtering, so tell user
            if (mOptionsIcon != null) {
                mOptionsIcon.setImageName("button_title_options_off.png");
            }
            mOptionsImageName = "button_title_options_off.png";
        }
    }
}
