/*
 * Shows events on a grid schedule. A time-interval spinner in the action bar picks the period, and
 * content-provider queries run through the support LoaderManager fill the grid. Loading is a
 * chain: the time-interval loader fills the spinner; requery() resets the grid and starts the
 * location loader; its result starts the timespan loader, whose result starts one row loader per
 * location, and each finished row loader starts the next. Filter settings from the host activity,
 * reached through IDataListCallbacks, shape each WHERE clause and pick the empty-state message.
 * Two flags hold back requeries until the spinner has made its first selection.
 */
package com.obvavia.cventconnect.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.interfaces.IDataListCallbacks;
import com.obvavia.cventconnect.activities.interfaces.IRefreshList;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.gridsched.GridSchedLayout;
import com.obvavia.cventconnect.models.FilterSettingsObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.FilterBarView;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, FilterBarView.OnFilterBarListener {
    protected IDataListCallbacks mCallBack;
    private String[] mDataProjection;
    private String mDataSort;

    // Grid Schedule Workspace UI
    protected GridSchedLayout mGridSchedLayout;

    // Time Interval UI
    protected Spinner mTimeIntervalSpinner;
    private CTComponentIcon mOptionsIcon;
    /**
     * Set by the spinner's first selection; until then requery() only records that a query was
     * wanted.
     */
    protected boolean mInitialTimeIntervalLoaded;
    /**
     * Records that requery() was called before the first spinner selection, so that selection runs
     * the deferred query.
     */
    protected boolean mInitialDataQueryFailed;

    protected boolean mIsFilterDisabled;
    private DataType mParentDataType;
    private int mParentId;
    private String mEmptyDefault;
    private String mEmptyFav;
    private String mEmptySearch;
    private String mEmptySoon;

    /**
     * Kept so that a menu built later shows the filter icon in its current on or off state, even
     * if handleFilterSettings ran while no icon existed.
     */
    private String mOptionsImageName = "button_title_options_off.png";
    private int mDataTypeIndex;
    protected String mSkinPath;

    /**
     * dataTypeIndex goes into the grid layout and into each timespan and row query URI;
     * disableFilter hides the Filter action item.
     */
    public ScheduleFragment(int dataTypeIndex, boolean disableFilter) {
        mDataTypeIndex = dataTypeIndex;
        mIsFilterDisabled = disableFilter;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a clearer message when the host activity lacks the callback interface;
            // the rest of the class relies on mCallBack.
            mCallBack = (IDataListCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataListFragmentListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a format template such as <cache>/skins/<skin>/%1$s, where a later String.format
        // puts a file name in place of %1$s.
        StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(getActivity(), "skins", false).getPath());
        sb.append("/").append(getSkin()).append("/%1$s");
        mSkinPath = sb.toString();
        
        // Of the three callbacks given to the grid, only refreshList acts, and it reloads only
        // while the favorites filter is on.
        mGridSchedLayout = new GridSchedLayout(getActivity(), getSettings(), mSkinPath, mDataTypeIndex, new IRefreshList() {
            public void refreshList() {
                if (mCallBack.getCurrentFilterSettingObject().isShowingFavorites()) {
                    requery();
                }
            }

            public void updateListHeader(String currentHeader) {
            }

            public void redrawListCells() {
            }

        });
        
        // Left-align the action bar title text on every layout pass
        mGridSchedLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() { 
				
				if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)){
					ActionBar ab = getSherlockActivity().getSupportActionBar();
					ViewGroup abCustom = (ViewGroup)ab.getCustomView();
					TextView abText = (TextView)abCustom.getChildAt(0);
					
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) abText.getLayoutParams();
					if (lParams.gravity != Gravity.LEFT) { // re-setting them asks for another layout pass, endlessly
						lParams.gravity = Gravity.LEFT; 
						abText.setLayoutParams(lParams);
					}
					
					// Centres the text vertically while keeping it at the left inside its own
					// bounds.
					abText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				
			}
		});
        
        // Registered with the base class as the root view; the same layout is returned to the
        // framework.
        setRootView(mGridSchedLayout);
        return mGridSchedLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setAnalyticString("Grid Schedule");
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance id read here is formatted into each loader URI, so loaders must be created
        // after this method has run.
        mInstanceID = Instance.getSelectedInstanceId(getSettings());
        mTimeZone = Instance.getSelectedInstanceTimeZone(getSettings());
        mLocations = new ArrayList<Integer>();

        // A projection given through setDataProjection before this point is kept; otherwise the
        // event list projection for this data type index is looked up.
        if (mDataProjection == null) {
            mDataProjection = SeedUtils.getListProjectionForDataType(getResources(), getSettings(), DataType.Event, mDataTypeIndex);
        }
        initEmptyTexts();

        // Row loaders sort each location's events by start date.
        mDataSort = "StartDate";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the time-interval loader starts here; initLoader reuses an existing loader on
        // resume, and the grid data chain starts from requery().
        getLoaderManager().initLoader(DataListActivity.SCHED_TIMEINTERVAL_CURSOR_LOADER, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Menu Handling
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        int menuType = getSettings().getInt("MenuType", 1);
        // Menu types 0 and 2 remove the home icon, the up arrow and the home button; other values
        // leave the action bar as it is.
        if (menuType == 2 || menuType == 0) {
            getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
        }

        // Creates the spinner only if onLoadFinished has not already made it, so the menu item and
        // the loader share one spinner.
        createDropdownList();
        menu.add(Menu.NONE, R.id.tag_time_interval_id, 0, "Select Time Interval").setActionView(mTimeIntervalSpinner)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The button starts with the image name in mOptionsImageName, and its icon is kept so
        // handleFilterSettings can swap the image later.
        CTComponentActionBarButton filterDrawable = new CTComponentActionBarButton(getActivity(), mOptionsImageName);
        mOptionsIcon = filterDrawable.getComponentIcon();
        filterDrawable.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mCallBack.filterOpen();
            }
        });
        // The item is added in any case and only hidden when filtering is disabled.
        menu.add(Menu.NONE, R.id.gridsched_filter_action_item, 1, "Filter").setActionView(filterDrawable).setVisible(!mIsFilterDisabled)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled; no item has its own action here.
        return true;
    }
    protected long mInstanceID;

    /**
     * Start and end of the time interval from the timespan query, used as a half-open range on
     * Times.StartDate in row queries.
     */
    protected int mTimeIntervalStart;
    protected int mTimeIntervalEnd;
    /**
     * Index into mLocations of the row being loaded; it is also the offset added to
     * SCHED_DATA_ROW_CURSOR_LOADER_BASE to form that row's loader id.
     */
    protected int mRowLoaderPosition;

    // Loader stuff
    private List<Integer> mLocations;
    protected String mTimeZone;

    /**
     * Builds a CursorLoader per loader id: time interval, location and timespan ids each have
     * their own URI, projection and sort; any id at or above SCHED_DATA_ROW_CURSOR_LOADER_BASE is
     * a row query, and other ids get null.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Resources res = getActivity().getResources();
        String packageName = getActivity().getPackageName();
        switch (id) {
        case DataListActivity.SCHED_TIMEINTERVAL_CURSOR_LOADER:
            baseUri = Uri.parse(String.format(res.getString(R.string.time_intervals_uri), packageName, mInstanceID));
            projection = res.getStringArray(R.array.time_intervals_projection);
            sortOrder = getString(R.string.time_intervals_sort);
            break;
        case DataListActivity.SCHED_LOCATION_CURSOR_LOADER:
            baseUri = Uri.parse(String.format(res.getString(R.string.locations_uri), packageName, mInstanceID));
            projection = res.getStringArray(R.array.locations_projection);
            selection = getLocationWhere();
            sortOrder = res.getString(R.string.locations_sort);
            break;
        case DataListActivity.SCHED_TIMESPAN_CURSOR_LOADER:
            // The parent-scoped URI is used only when a parent type other than None and a positive
            // parent id are set. The interval chosen in the spinner is part of either URI.
            if (mParentDataType != DataType.None && mParentId > 0) {
                baseUri = Uri.parse(String.format(getString(R.string.timespan_for_parent_uri), packageName, mInstanceID, mDataTypeIndex,
                        mCallBack.getTimeIntervalId(), mParentDataType, mParentId));
            } else {
                baseUri = Uri.parse(String.format(getString(R.string.timespan_uri), packageName, mInstanceID, mDataTypeIndex, mCallBack.getTimeIntervalId()));
            }
            projection = res.getStringArray(R.array.timespan_projection);
            // The timespan query uses the filter clauses without the per-location and time-range
            // parts.
            selection = getWhere(false);
            break;
        default:
            // Row queries read the current mRowLoaderPosition through getWhere(true), so the
            // position must be advanced before the next row loader is restarted.
            if (id >= DataListActivity.SCHED_DATA_ROW_CURSOR_LOADER_BASE) {
                if (mParentDataType != DataType.None && mParentId > 0) {

                    baseUri = Uri.parse(String.format(getString(R.string.data_type_list_for_parent_uri), packageName, mInstanceID, DataType.Event.toInt(),
                            mDataTypeIndex, mParentDataType, mParentId));
                } else {
                    baseUri = Uri.parse(String.format(getString(R.string.data_type_list_uri), packageName, mInstanceID, DataType.Event.toInt(), mDataTypeIndex));
                }
                projection = mDataProjection;
                selection = getWhere(true);
                sortOrder = mDataSort;
                break;
            } else {
                return null;
            }
        }
        return new CursorLoader(getActivity(), baseUri, projection, selection, selectionArgs, sortOrder);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == DataListActivity.SCHED_TIMEINTERVAL_CURSOR_LOADER) {
            // An empty cursor leaves the spinner and the stored selection untouched.
            if (data.getCount() > 0 && data.moveToFirst()) {
                // With no interval chosen yet (id zero or less), the first row's id becomes the
                // selection.
                if (mCallBack.getTimeIntervalId() <= 0) {
                    mCallBack.setTimeIntervalId(data.getInt(data.getColumnIndex("_id")));
                }
                // Scans for the row whose _id matches the stored interval; if none matches,
                // position 0 is used. Example: ids 4, 7, 9 with stored id 7 give position 1.
                int selectedPosition = 0;
                do {
                    int id = data.getInt(data.getColumnIndex("_id"));
                    if (id == mCallBack.getTimeIntervalId()) {
                        selectedPosition = data.getPosition();
                        break;
                    }
                } while (data.moveToNext());
                // This result can arrive before onCreateOptionsMenu has made the spinner.
                if (mTimeIntervalSpinner == null) {
                    createDropdownList();
                }
                // Replaces the adapter with one over the loaded cursor; the resulting selection
                // reaches onTimeIntervalChanged through the item-selected listener.
                mTimeIntervalSpinner.setAdapter(new TimeIntervalAdapter(getActivity(), data));
                mTimeIntervalSpinner.setSelection(selectedPosition);
                mTimeIntervalSpinner.refreshDrawableState();
            }
        } else if (loader.getId() == DataListActivity.SCHED_LOCATION_CURSOR_LOADER) {
            if (data.moveToFirst()) {
                // The grid takes the location rows, and the list of location ids it returns
                // decides how many row loaders run.
                mGridSchedLayout.setLocationInfo(data);
                mLocations = mGridSchedLayout.getLocationData();
            }
            // The timespan loader is restarted whether or not any location rows came back.
            getLoaderManager().restartLoader(DataListActivity.SCHED_TIMESPAN_CURSOR_LOADER, null, this);
        } else if (loader.getId() == DataListActivity.SCHED_TIMESPAN_CURSOR_LOADER) {
            // An empty cursor or a false result from setTimeInfo shows the message chosen by
            // getEmptyText instead of loading rows.
            if (data.moveToFirst() && mGridSchedLayout.setTimeInfo(data)) {
                mTimeIntervalStart = mGridSchedLayout.getTimeIntervalStart();
                mTimeIntervalEnd = mGridSchedLayout.getTimeIntervalEnd();
                mGridSchedLayout.hideEmptyText();
                // Resets the row index before the first row loader, whose id is the base id plus
                // zero.
                mRowLoaderPosition = 0;
                getLoaderManager().restartLoader(DataListActivity.SCHED_DATA_ROW_CURSOR_LOADER_BASE, null, this);
            } else {
                String emptyMsg = getEmptyText();
                mGridSchedLayout.showEmptyText(emptyMsg);
            }
        } else if (loader.getId() >= DataListActivity.SCHED_DATA_ROW_CURSOR_LOADER_BASE) {
            // The chain runs one loader at a time, so rows reach the grid in location order.
            mGridSchedLayout.addDataToWorkspace(data);

            // Advances to the next location and restarts its loader; the chain stops after
            // mLocations.size() row loaders. Example: three locations run ids base, base+1 and
            // base+2.
            mRowLoaderPosition++;
            if (mRowLoaderPosition < mLocations.size()) {
                getLoaderManager().restartLoader(DataListActivity.SCHED_DATA_ROW_CURSOR_LOADER_BASE + mRowLoaderPosition, null, this);
            }
        }
    }

    /**
     * The id is the cursor _id of the chosen interval.
     */
    protected void onTimeIntervalChanged(View view, int position, int id) {
        // After the first selection, a real change stores the new interval id and reloads;
        // choosing the same interval again does nothing.
        if (mInitialTimeIntervalLoaded) {
            if (id != mCallBack.getTimeIntervalId()) {
                mCallBack.setTimeIntervalId(id);
                requery();
            }
        } else {
            // The first selection only marks the spinner ready, and runs a query that requery()
            // had to defer.
            mInitialTimeIntervalLoaded = true;
            if (mInitialDataQueryFailed) {
                requery();
            }
        }
    }

    /**
     * Returns the location part of the current filter as a WHERE string, which may be empty.
     */
    private String getLocationWhere() {
        StringBuilder where = new StringBuilder();
        FilterSettingsObject fs = mCallBack.getCurrentFilterSettingObject();
        where = fs.appendLocationQuery(where);
        return where.toString();
    }

    /**
     * Joins the search, location, tag and favorites clauses from the filter settings; a null
     * filter object adds none of them.
     */
    private String getWhere(boolean alsoFilterOnLocation) {
        FilterSettingsObject fs = mCallBack.getCurrentFilterSettingObject();
        StringBuilder where = new StringBuilder();
        if (fs != null) {
            where = fs.appendSearchQuery(where, DataType.Event, mDataTypeIndex);
            where = fs.appendLocationQuery(where);
            where = fs.appendTagQuery(where, DataType.Event, mDataTypeIndex);
            where = fs.appendFavoritesShowingQuery(where);
        }
        // For a row query, adds the current row's location id and the time range. Example:
        // location 5, start 100, end 200 and no other filters give " Events.LocationID = 5 AND
        // Times.StartDate >= 100 AND Times.StartDate < 200".
        if (alsoFilterOnLocation) {
            if (where.length() != 0) {
                where.append(" AND");
            }
            where.append(" Events.LocationID = ").append(mLocations.get(mRowLoaderPosition));
            where.append(" AND Times.StartDate >= ").append(mTimeIntervalStart);
            where.append(" AND Times.StartDate < ").append(mTimeIntervalEnd);
        }
        // An empty clause is returned as null so the query runs without a selection.
        return (where.length() == 0) ? null : where.toString();
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Runs for every loader id: clears the grid and drops the spinner's cursor.
        mGridSchedLayout.reset();
        ((TimeIntervalAdapter) mTimeIntervalSpinner.getAdapter()).changeCursor(null);
    }

    // SPINNER CODE
    public void createDropdownList() {
        // Builds the spinner only once; later calls keep the existing one and its listeners.
        if (mTimeIntervalSpinner == null) {
            mTimeIntervalSpinner = new Spinner(getActivity());
            mTimeIntervalSpinner.setPadding(0, 0, 0, 0);
            // Sets 7 scaled pixels of top and bottom margin and full height on the first layout
            // pass, then removes itself so this runs once.
            mTimeIntervalSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTimeIntervalSpinner.getLayoutParams();
                    lp.bottomMargin = SeedUtils.getScaledPixels(7, getActivity());
                    lp.topMargin = SeedUtils.getScaledPixels(7, getActivity());
                    lp.height = LinearLayout.LayoutParams.FILL_PARENT;
                    mTimeIntervalSpinner.setLayoutParams(lp);
                    mTimeIntervalSpinner.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });
            // Starts with an empty adapter until the time-interval cursor arrives.
            mTimeIntervalSpinner.setAdapter(new TimeIntervalAdapter(getActivity()));
            mTimeIntervalSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.gridsched_timeinterval_spinner_bg));

            mTimeIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // The item id is the adapter's row id, the cursor's _id column, cast to int.
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    onTimeIntervalChanged(view, pos, (int) id);
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Shows the Name column of the time-interval cursor in the spinner header and its drop-down
     * rows.
     */
    public class TimeIntervalAdapter extends SimpleCursorAdapter {

        public TimeIntervalAdapter(Context context) {
            // An empty MatrixCursor with the _id and Name columns the adapter needs lets the
            // spinner exist before any data loads.
            this(context, new MatrixCursor(new String[] { "_id", "Name" }));
        }

        @TargetApi(11)
        public TimeIntervalAdapter(Context context, Cursor c) {
            // Flag 0 registers no content observer, so new rows appear only when a new cursor is
            // handed to the adapter.
            super(context, R.layout.gridsched_timeinterval_header, c, new String[] { "Name" }, new int[] { R.id.gridsched_dropdown_textview }, 0);
            setDropDownViewResource(R.layout.gridsched_timeinterval_item);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each created header view gets the down-arrow image on its arrow icon.
            View v = super.newView(context, cursor, parent);
            ((CTComponentIcon)v.findViewById(R.id.gridsched_header_arrow)).setBackgroundDrawable(FileUtils.getDrawable(context, "filter_dropdown_arrow_down.png"));
            return v;
        }

    }

    /**
     * Switches the filter icon to its on image while a filter is active and to off otherwise,
     * remembers the name for menus built later, then reloads the grid.
     */
    public void handleFilterSettings(FilterSettingsObject filterSettings) {
        if (filterSettings.isFiltering()) {
            if (mOptionsIcon != null) {
                mOptionsIcon.setImageName("button_title_options_on.png");
            }
            mOptionsImageName = "button_title_options_on.png";
        } else {
            if (mOptionsIcon != null) {
                mOptionsIcon.setImageName("button_title_options_off.png");
            }
            mOptionsImageName = "button_title_options_off.png";
        }

        requery();
    }

    /**
     * Before the spinner's first selection the request is only recorded so onTimeIntervalChanged
     * can run it; afterwards the grid is cleared and the location loader restarts the whole chain.
     */
    protected void requery() {
        if (mInitialTimeIntervalLoaded) {
            mGridSchedLayout.resetData();
            getLoaderManager().restartLoader(DataListActivity.SCHED_LOCATION_CURSOR_LOADER, null, this);
        } else {
            mInitialDataQueryFailed = true;
        }
    }

    // FILTER INFO BAR CALLBACK METHODS

    public void filterInfoBarClear() {
        // Clearing and opening the filter are both passed on to the host activity.
        mCallBack.filterReset();
    }

    public void filterInfoBarOpenFilterControl() {
        mCallBack.filterOpen();
    }

    /**
     * Row loaders created afterwards use this projection; set before onActivityCreated, it also
     * stops the default from being looked up.
     */
    public void setDataProjection(String[] projection) {
        mDataProjection = projection;
    }

    /**
     * Parent id and type are read when loaders are created, so they affect only queries started
     * after the change.
     */
    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public void setParentDataType(DataType dtype) {
        mParentDataType = dtype;
    }

    /**
     * When not resumed the plain "No results" is returned. Otherwise a non-empty search string
     * wins over favorites, and favorites over the default message.
     */
    protected String getEmptyText() {
        String result = "No results";
        if (this.isResumed()) {
            FilterSettingsObject fsObject = mCallBack.getCurrentFilterSettingObject();
            if (!StringUtils.isNullOrEmpty(fsObject.getSearchString())) {
                result = mEmptySearch;
            } else if (mCallBack.getCurrentFilterSettingObject().isShowingFavorites()) {
                result = mEmptyFav;
            } else {
                result = mEmptyDefault;
            }
        }
        return result;
    }

    /**
     * Looks up the three empty-state messages and replaces EVENTTERM and EVENTSTERM with the
     * configured singular and plural terms; a missing message becomes "No results.". Example: with
     * TermEventPlural set to Talks, "No EVENTSTERM" becomes "No Talks".
     */
    protected void initEmptyTexts() {
        String termSingle = getSettings().getString("TermEvent", "Event");
        String termPlural = getSettings().getString("TermEventPlural", "Events");
        String defaultKey = "NoRecordsEventGeneral";
        String favKey = "NoRecordsEventFavorite";
        String searchKey = "NoRecordsEventSearch";
        HashMap<String, String> results = SeedPreferences.getLongStrings(defaultKey, favKey, searchKey);
        if (results.get(defaultKey) != null) {
            mEmptyDefault = results.get(defaultKey).replace("EVENTTERM", termSingle).replace("EVENTSTERM", termPlural);
        } else {
            mEmptyDefault = "No results.";
        }
        if (results.get(favKey) != null) {
            mEmptyFav = results.get(favKey).replace("EVENTTERM", termSingle).replace("EVENTSTERM", termPlural);
        } else {
            mEmptyFav = "No results.";
        }
        if (results.get(searchKey) != null) {
            mEmptySearch = results.get(searchKey).replace("EVENTTERM", termSingle).replace("EVENTSTERM", termPlural);
        } else {
            mEmptySearch = "No results.";
        }
    }

}
