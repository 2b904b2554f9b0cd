package com.obvavia.cventconnect.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.interfaces.IDataListCallbacks;
import com.obvavia.cventconnect.activities.interfaces.IRefreshList;
import com.obvavia.cventconnect.activities.interfaces.ISearchable;
import com.obvavia.cventconnect.activities.interfaces.ISearchableTab;
import com.obvavia.cventconnect.activities.interfaces.ITabContainer;
import com.obvavia.cventconnect.activities.interfaces.OnTabBarSelectedListener;
import com.obvavia.cventconnect.adapters.DataListCursorAdapter;
import com.obvavia.cventconnect.controllers.ListViewHeaderControl;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.dispatch.URIBuilder;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.ListActionType;
import com.obvavia.cventconnect.enums.ListHeaderType;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.enums.UserDataTotalsType;
import com.obvavia.cventconnect.models.FilterSettingsObject;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.DetailVotingControlView;
import com.obvavia.cventconnect.views.FilterBarView;

import java.util.Date;
import java.util.HashMap;

/**
 * Lists rows of one DataType through a CursorLoader on a content URI built in onActivityCreated.
 * It applies the slider, search and filter-object clauses, and optional section headers. setType
 * must be called before the fragment is created.
 */
public class DataListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener, OnTabBarSelectedListener, ISearchable, ISearchableTab, FilterBarView.OnFilterBarListener, ITabContainer, DetailVotingControlView.IDialogFragment {

	// UI for the filter bar
	private FilterBarView mFilterBar;
	private FrameLayout mFilterContainer;

	// How many seconds to filter by if the user has selected a supported
	// time-slider.
	private int mComingUpPreDuration, mComingUpPostDuration;

	// The parent id if any
	private long mParentId;

	// The adapter for the list
	private DataListCursorAdapter mAdapter;

	// Whether or not we are showing only favorites
	private boolean mShowingFavorites;
	
	// Container for the cursor
	private Cursor mCursor;
	
	// The where clause for any sliderbar options (Current Month, Coming Up,
	// etc.)
	private String mWhereSliderBar;

	// Whether or not we are showing coming up events
	private boolean mIsComingSoonShowing;

	// Whether or not we are showing favorites
	private boolean mIsFavoritesShowing;

	// The projection for the database column(s)
	private String[] mProjection;

	// The sort order for the list (ex. _id ASC, Name DESC)
	private String mSort;

	// The search string that the user has entered
	private String mSearchString;

	// The current list item id that is selected
	private long mCurID = -1;
	
	// The current time association id (Use if data is an event)
	private long mCurTimeAssoctiationId = -1;
	// The call back
	private IDataListCallbacks mCallBack;

	// The list text view at the top
	private TextView mHeader;

	// Whether or not to show the list headers
	private boolean mShowHeader;

	// The list header view controller
	ListViewHeaderControl mContentHeader;

	// The DataType of the list
	private DataType mDataType;

	// The DataTypeIndex of the list
	private int mDataTypeIndex;

	// The parent DataType if any
	private DataType mParentDataType;

	// Empty list strings
	private String mEmptyDefault;
	private String mEmptyFav;
	private String mEmptySearch;
	private String mEmptySoon;

	// Term replacement tokens for the empty list strings
	private String mSingleTermToken;
	private String mPluralTermToken;

	// The settings prefix for that data type
	private String mSettingsPrefix;

	// The current position (Only used for dual pane)
	private int mCurCheckPosition = 0;

	private String mDataURI;

	// Whether or not we are currently in dual pane mode
	private boolean mDualPane;
	
	// The current instance id
	private long mInstanceID;
	
	private int mTimeIntervalID = -1;

	// The tab title
	private String mTabTitle;

	// The tab text color
	private int mTabTextColor;

	// The bottom footer (extra space under the last list cell)
	private int mBottomFooter = 20;
	
	private static final String DB_COL_URL = "URL";
	private static final String DB_COL_DIRECTIONS_URL = "DirectionsURL";
	private static final String DB_COL_TICKET_URL = "TicketURL";
	private static final String DB_COL_TIMEASSOCIATION_ID = "TimeAssociationID";
	private static final String DB_COL_ID = "_id";

	/**
	 * getLayoutID reads this layout back in onCreateView.
	 */
	public DataListFragment() {
		setLayoutID(R.layout.data_list_fragment);
	}
	
	/**
	 * Sets the various parameters for the specific data to be displayed
	 * 
	 * @param dataType
	 *            The type of data to be displayed (Event, Vendor, Item)
	 * @param dataTypeIndex
	 *            The index of the data type (used for SubItems and Lists)
	 * @param sort
	 *            The sort order for the list (Multiple columns separated by
	 *            commas) (Example: _id DESC, SubName ASC)
	 * @param projection
	 *            The columns projection for that data type
	 * @param parentType
	 *            The parent data type, if any
	 * @param parentId
	 *            The parent id, if any
	 * @return the SettingsPrefix for accessing specific settings
	 */
	public String setType(DataType dataType, int dataTypeIndex, String sort, String[] projection, DataType parentType, long parentId) {
		this.mSort = sort;
		this.mProjection = projection;
		this.setDataType(dataType);
		this.setDataTypeIndex(dataTypeIndex);
		this.setParentDataType(parentType);
		this.setParentId(parentId);

		// Used to build every per-type setting key, e.g. prefix + "ActionType".
		mSettingsPrefix = DataType.getSettingsPrefix(dataType, dataTypeIndex);

		switch (dataType) {
		case Event:
			this.setAnalyticString("Event List");
			mSingleTermToken = "EVENTTERM";
			mPluralTermToken = "EVENTSTERM";
			break;
		case Item:
			this.setAnalyticString("Item List");
			mSingleTermToken = "ITEMTERM";
			mPluralTermToken = "ITEMSTERM";
			break;
		case Vendor:
			this.setAnalyticString("Vendor List");
			mSingleTermToken = "VENDORTERM";
			mPluralTermToken = "VENDORSTERM";
			break;
		case Sponsor:
			this.setAnalyticString("Sponsor List");
			mSingleTermToken = "SPONSORTERM";
			mPluralTermToken = "SPONSORSTERM";
			break;
		case VendorItem:
			this.setAnalyticString("VendorItem List");
			mSingleTermToken = "VENDORITEMTERM";
			mPluralTermToken = "VENDORITEMSTERM";
			break;
		case SubItem:
			this.setAnalyticString("SubItem List");
			mSingleTermToken = "SUBITEMTERM";
			mPluralTermToken = "SUBITEMSTERM";
			break;
		case List:
			// List types are numbered; with index 3 this gives "List 3", LIST3TERM and LIST3STERM.
			this.setAnalyticString(String.format("List %1$s", dataTypeIndex));
			mSingleTermToken = String.format("LIST%1$sTERM", dataTypeIndex);
			mPluralTermToken = String.format("LIST%1$sSTERM", dataTypeIndex);
			break;
		}

		return mSettingsPrefix;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// mCallBack supplies the filter settings and receives the loaded cursor, so a host
			// without IDataListCallbacks is rejected here.
			mCallBack = (IDataListCallbacks) activity;
		} catch (ClassCastException ce) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataListFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		if (container == null) {
			// We have no container, so we are a detail fragment that has no UI
			v = null;
		} else {
			// a standard fragment
			View f = super.onCreateView(inflater, container, savedInstanceState);
			// The base list view is inserted as child 1 of this layout and placed below the filter
			// container, so the list sits under the filter bar.
			v = inflater.inflate(getLayoutID(), container, false);

			// We don't load the list fragment in the standard fragment's views
			// so it's safe to add it
			// to the parent.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.BELOW, R.id.list_filter_info_container);
			((RelativeLayout)v).addView(f, 1, lp);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources res = getResources();	
		
		// Keys take the settings prefix, e.g. TermX and TermXPlural for prefix X. A missing term
		// defaults to "", which strips its token from the message.
		final String singleTerm = getSettings().getString(String.format("Term%1$s", mSettingsPrefix), "");
		final String pluralTerm = getSettings().getString(String.format("Term%1$sPlural", mSettingsPrefix), "");
		
		final String emptyDefaultToken = String.format("NoRecords%1$sGeneral", mSettingsPrefix);
		final String emptyFavToken = String.format("NoRecords%1$sFavorite", mSettingsPrefix);	
		final String emptySoonToken = String.format("NoRecords%1$sComingUp", mSettingsPrefix);	
		final String emptySearchToken = String.format("NoRecords%1$sSearch", mSettingsPrefix);
		
		// All four message keys are fetched in one call. A key with no value comes back null and
		// falls back to "No results.".
		final HashMap<String, String> longStrings = SeedPreferences.getLongStrings(emptyDefaultToken, emptyFavToken, emptySoonToken, emptySearchToken);
		
		// Each token differs from its plural only by the S before TERM (EVENTTERM, EVENTSTERM), so
		// neither contains the other and the order of the two replaces does not matter. Both
		// tokens are set only in setType, and a null token makes replace throw, so setType must
		// run first with one of the handled types.
		if (longStrings.get(emptyDefaultToken) != null) {
			mEmptyDefault = longStrings.get(emptyDefaultToken)
					.replace(mSingleTermToken, singleTerm)
					.replace(mPluralTermToken, pluralTerm);
		} else {
			mEmptyDefault = "No results.";
		}
		
		if (longStrings.get(emptyFavToken) != null) {
			mEmptyFav = longStrings.get(emptyFavToken)
				.replace(mSingleTermToken, singleTerm)
				.replace(mPluralTermToken, pluralTerm);
		} else {
			mEmptyFav = "No results.";
		}
		
		
		if (longStrings.get(emptySoonToken) != null) {
			mEmptySoon = longStrings.get(emptySoonToken)
				.replace(mSingleTermToken, singleTerm)
				.replace(mPluralTermToken, pluralTerm);
		} else {
			mEmptySoon = "No results.";
		}
		
		if (longStrings.get(emptySearchToken) != null) {
			mEmptySearch = longStrings.get(emptySearchToken)
				.replace(mSingleTermToken, singleTerm)
				.replace(mPluralTermToken, pluralTerm);
		} else {
			mEmptySearch = "No results.";
		}
		
		// Set list properties
		ListView listView = this.getListView();
		listView.setDivider(new ColorDrawable(ColorUtils.parseColorSetting(getSettings().getString("DividerColor", "00000000"))));
		listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.data_list_divider));
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(res.getColor(android.R.color.transparent));
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(this);
		
		listView.setOverscrollFooter(null);
		
		// The added footer gives extra space below the last listview cell.
		View footerView = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				SeedUtils.getScaledPixels(mBottomFooter, getActivity()));
		footerView.setLayoutParams(params);
		// The footer is added before setListAdapter further down; on older platforms a footer
		// added after the adapter is set throws.
		listView.addFooterView(footerView);
		
		int detailContainerBackgroundColor = ColorUtils.parseColorSetting(getSettings().getString("CellBodyBackColor", "#ff000000"));
		
		// Starts blank; the real message is chosen in setEmptyText once the filter state is known.
		// The empty view is cast to TextView for styling.
		setEmptyText("");
		TextView empty = (TextView) listView.getEmptyView();
		empty.setTextAppearance(getActivity(), R.style.data_list_empty_text);
		empty.setTextSize(16);
		empty.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("CellBodyTextColor",
				"#ffffffff")));
		empty.setBackgroundColor(detailContainerBackgroundColor);
		empty.setPadding(SeedUtils.getScaledPixels(10, getActivity()), SeedUtils.getScaledPixels(10, getActivity()),
				SeedUtils.getScaledPixels(10, getActivity()), SeedUtils.getScaledPixels(10, getActivity()));
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.leftMargin = SeedUtils.getScaledPixels(20, getActivity());
		fl.rightMargin = SeedUtils.getScaledPixels(20, getActivity());
		fl.gravity = Gravity.CENTER;
		empty.setLayoutParams(fl);
		empty.setGravity(Gravity.CENTER);

		// grab the current instance to fetch correct navigation items from the
		// database
		mInstanceID = ((DataListActivity) getActivity()).getInstanceID();

		// Build our database uri that we get from resources
		String packageName = getActivity().getPackageName();

		// Set the data URI to load from based on if the list is for a parent,
		// e.g., event list for a venue
		if (this.getParentDataType() != DataType.None
				&& this.getParentId() > 0) {
			mDataURI = String.format(
					getResources().getString(R.string.data_type_list_for_parent_uri),
					packageName, mInstanceID, this.getDataType(),
					this.getDataTypeIndex(), this.getParentDataType(),
					this.getParentId());
		} else {
			mDataURI = String.format(
					getResources().getString(R.string.data_type_list_uri),
					packageName, mInstanceID, this.getDataType(),
					this.getDataTypeIndex());
		}

		mHeader = (TextView) getView().findViewById(R.id.list_header);

		ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(getSettings(), mDataType, mDataTypeIndex);
		
		// Are we showing headers for this list
		if (headerType == ListHeaderType.None) {
			mShowHeader = false;
		} else {
			mShowHeader = true;
			mHeader.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString(
					"CellHeaderColor", "000000")));
			mHeader.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("HeaderTextColor",
					"FF40FF00")));
			mHeader.setTextSize(18);
			mHeader.setPadding(10, 10, 10, 10);
		}

		// load the filter bar
		mFilterContainer = (FrameLayout) getView().findViewById(
				R.id.list_filter_info_container);
		mFilterBar = (FilterBarView) View.inflate(getActivity(),
				R.layout.filter_bar, null);
		mFilterContainer.addView(mFilterBar);

		// Load our search bar that the list needs to use and that the tab also
		// needs to use
		boolean isCustomFiltered = false;
		// A host with no filter object starts the filter bar unfiltered.
		if (((DataListActivity) this.getActivity()).getCurrentFilterSettingObject() != null) {
			isCustomFiltered = ((DataListActivity) this.getActivity())
					.getCurrentFilterSettingObject().isCustomFiltered();
		}
		mFilterBar.initialize(this, getSettings(), mSettingsPrefix, this.getSkin(), isCustomFiltered);
		
		// Load the list header
		FrameLayout headerContainer = (FrameLayout) getView().findViewById(
				R.id.header_container);

		mContentHeader = (ListViewHeaderControl) View.inflate(getActivity(),
				R.layout.listview_header_controller, null);
		headerContainer.addView(mContentHeader);

		// Grab this time since it is used often
		mComingUpPreDuration = getSettings().getInt("EventComingPreDuration", 0);
		mComingUpPostDuration = getSettings().getInt("EventComingPostDuration", 0);

		// Setup our adapter
		mAdapter = getAdapter();
		mAdapter.setContentHeader(mContentHeader);
		setListAdapter(mAdapter);

		// Start out with progress indicator until the loader
		// finishes
		setListShown(false);

		View detailsFrame = getActivity().findViewById(R.id.detail_fragment);
		// Dual pane is on only when the detail frame exists and is visible.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		// Without saved state the defaults are position 0 and id -1.
		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mCurID = savedInstanceState.getLong("curID", -1);
		}

		// if our activity passed in a custom sort, we need to apply it
		checkForCustomSort();

		// Loader id 0 is the same id reloadList restarts, so a reload replaces this loader instead
		// of adding a second one.
		getLoaderManager().initLoader(0, null, this);

		getView().invalidate();
	}

	@Override
	public void onResume() {
		super.onResume(); 

		setEmptyText();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read back in onActivityCreated.
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curID", mCurID);
	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		String url = "";
		String directionsUrl = "";
		String ticketUrl = "";

		// If the cursor is at the position specified, then pull all the relevant information like URLs, IDs, etc.
		if (mAdapter.getCursor().moveToPosition(pos)) {
			int colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_URL);
			// Each URL column is optional; getColumnIndex returns -1 when the projection lacks it,
			// and the value stays "".
			if(colIndex != -1) {
				url = mAdapter.getCursor().getString(colIndex);
			}
			
			colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_DIRECTIONS_URL);
			if(colIndex != -1) {
				directionsUrl = mAdapter.getCursor().getString(colIndex);
			}
			
			colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_TICKET_URL);
			if(colIndex != -1) {
				ticketUrl = mAdapter.getCursor().getString(colIndex);
			}
			
			// If we are dealing with an event, we need to grab the time association from the database to pass to the details view
			colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_TIMEASSOCIATION_ID);
			if(colIndex != -1) {
				// When the column is absent the field keeps its earlier value, starting at -1.
				mCurTimeAssoctiationId = mAdapter.getCursor().getLong(colIndex);
			}
			
			String dispatchURI = null;

			String openUrlFromListSetting;
			ListActionType actionType;

			int actionTypeNo = getSettings().getInt(mSettingsPrefix + "ActionType", 0);
			actionType = ListActionType.fromInt(actionTypeNo);
			// getPagingArray walks the shared adapter cursor and leaves it past the last row, so
			// read every column of the clicked row before this call.
			dispatchURI = URIBuilder.buildListActionDispatchUri(actionType, getActivity().getPackageName(), id, url, directionsUrl, mCurTimeAssoctiationId,
					ticketUrl, getPagingArray(), this.getDataType(), this.getDataTypeIndex(), mInstanceID);

			// Vendors open in the custom web activity
			if (this.getDataType() == DataType.Vendor) {
				CTCellList holder = (CTCellList) v;
				String packageName = getActivity().getPackageName();
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT * FROM Vendors ");
				sb.append("WHERE _id = '");
				sb.append(holder.getDataId());
				sb.append("'");

				Cursor c = getActivity()
						.getContentResolver()
						.query(Uri.parse(String.format(
								getResources().getString(R.string.sql_uri),
								packageName)), null, sb.toString(), null, null);
				c.moveToFirst();

				StringBuilder sb1 = new StringBuilder(packageName);
				sb1.append("._custom.%1$s");
				String className = sb1.toString();

				// Open our custom web activity up
				Intent intent = new Intent();
				intent.putExtra("com.obvavia.url", c.getString(c.getColumnIndex("WebsiteUrl")));
				intent.putExtra("com.obvavia.title", c.getString(c.getColumnIndex("Name")));
				intent.putExtra("com.obvavia.collateralId", c.getString(c.getColumnIndex("CustomAtt1")));
				intent.setClassName(packageName, String.format(className,
						"CustomWebActivity"));
				getActivity().startActivity(intent);
			} else if (StringUtils.isNullOrEmpty(dispatchURI)) {
				
				// With no dispatch URI, the row's URL is opened only when the
				// Open<prefix>UrlFromList setting is 1. Otherwise the click does nothing.
				openUrlFromListSetting = String.format("Open%1$sUrlFromList", mSettingsPrefix);
				
				if(getSettings().getInt(openUrlFromListSetting, 0) == 1){
					dispatchURI = URIBuilder.buildOpenUrlUri(getActivity()
							.getPackageName(), url);
					URIRouter.launchClassByUri(getActivity(), getActivity(),
							getSettings(), getFragmentManager(), "", dispatchURI);
				}
			} else if (!TextUtils.isEmpty(dispatchURI)) {
				// Don't pass in a name since we are dynamically building
				// the name
				URIRouter.launchClassByUri(getActivity(), getActivity(),
						getSettings(), getFragmentManager(), "", dispatchURI);
			}
		}
	}

	/**
	 * Ids of every row, indexed by cursor position. Events use TimeAssociationID and other types
	 * use _id. An empty cursor gives an empty array.
	 */
	private int[] getPagingArray() {
		int[] pagingSet;
		Cursor c = mAdapter.getCursor();
		int idColumn;

		if (this.getDataType() == DataType.Event) {
			idColumn = c.getColumnIndex(DB_COL_TIMEASSOCIATION_ID);
		} else {
			idColumn = c.getColumnIndex(DB_COL_ID);
		}

		pagingSet = new int[c.getCount()];
		if (c.moveToFirst()) {
			do {
				pagingSet[c.getPosition()] = c.getInt(idColumn);
			} while (c.moveToNext());
		}
		
		return pagingSet;
	}

	/**
	 * Reset and requery the list
	 */
	public void reloadList() {
		// The progress view stays up until onLoadFinished. restartLoader makes onCreateLoader read
		// the current where clause and sort again.
		setEmptyText();
		setListShown(false);
		LoaderManager m = getLoaderManager();
		m.restartLoader(0, null, this);
	}

	/**
	 * Get the where clause for this list combining the sliderbar time selection
	 * and the users search query
	 * 
	 * @return the where clause
	 */
	private String getWhere() {
		FilterSettingsObject fso = mCallBack.getCurrentFilterSettingObject();
		StringBuilder w = new StringBuilder();

		if (!StringUtils.isNullOrEmpty(mWhereSliderBar)) {
			if (w.length() > 0) {
				w.append(" AND ");
			}

			w.append(mWhereSliderBar);
		}

		// An empty mSearchString leaves the filter object's search string as it was, and only a
		// non-empty one overwrites it.
		if (!StringUtils.isNullOrEmpty(mSearchString) && fso != null) {
			fso.setSearchString(mSearchString);
		}

		// The slider clause comes first; each filter object step receives the builder and returns
		// it with its own conditions added. With no filter object and no slider clause the
		// selection is "".
		if (fso != null) {
			w = fso.appendSearchQuery(w, this.getDataType(), this.getDataTypeIndex());
			w = fso.appendLocationQuery(w);
			w = fso.appendTagQuery(w, this.getDataType(), this.getDataTypeIndex());
			w = fso.appendFavoritesShowingQuery(w);
		}

		return w.toString();
	}

	/**
	 * Setup the where clause based on the current time associated with the time
	 * slider bar
	 * 
	 * @param timeId
	 *            The current time id
	 * @param startDate
	 *            The start date of that current time in unix/epoch time
	 * @param endDate
	 *            The end date of that current time in unix/epoch time
	 */
	protected void setupSliderBarWhereClause(long timeId, long startDate,
			long endDate) {
		StringBuilder where = new StringBuilder();

		// Cleared on every call, so only the -2 path leaves it true, and setEmptyText then picks
		// the coming-up message.
		mIsComingSoonShowing = false;

		// Are we showing coming up events
		if (timeId == -2) {
			Date current = new Date();

			mIsComingSoonShowing = true;
			where = new StringBuilder();

			// Show any events that start between the pre duration seconds
			// before now and post duration seconds after now
			where.append("Times.StartDate >= ").append((current.getTime() / 1000)  - mComingUpPreDuration)
					.append(" AND Times.StartDate <= ").append((current.getTime() / 1000)  + mComingUpPostDuration);

			// Are we showing a normal sliderbar option (After current, current
			// month, etc.)
		} else if (timeId != -1) {
			// Grab all events that start after the startDate and before the
			// endDate
			where = new StringBuilder();
			where.append("Times.StartDate >= ").append(startDate)
					.append(" AND Times.StartDate < ").append(endDate);
		}

		// A timeId of -1 leaves the builder empty, so the slider clause becomes "" and getWhere
		// drops it.
		mWhereSliderBar = where.toString();
	}

	@Override
	public void onTabBarSelected(int showType) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header is tracked only while the adapter shows sections. Any failure reading the top
		// row is logged and the header keeps its text.
		if (mAdapter != null && mAdapter.isShowingHeaders()
				&& visibleItemCount > 0) {
			try {
				Cursor topCursor = (Cursor) mAdapter.getItem(firstVisibleItem);
				int sectionCol = topCursor.getColumnIndex("Header");
				String sectionVal = topCursor.getString(sectionCol);

				// Compared first so the header is not reset on every scroll callback.
				if (!mHeader.getText().toString().equals(sectionVal)) {
					this.updateListHeader(sectionVal);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void refreshList() {
		// The favorites filter reloads any list type. The favorites-count settings only cover
		// Event, Item, Vendor and Sponsor. The callback must return a filter object here.
		if (this.mCallBack.getCurrentFilterSettingObject().showFavoritesChecked
				|| (getDataType() == DataType.Event && getSettings().getInt(
						"FavoritesCountEventsEnabled", 0) == 1)
				|| (getDataType() == DataType.Item && getSettings().getInt(
						"FavoritesCountItemsEnabled", 0) == 1)
				|| (getDataType() == DataType.Vendor && getSettings().getInt(
						"FavoritesCountVendorsEnabled", 0) == 1)
				|| (getDataType() == DataType.Sponsor && getSettings().getInt(
						"FavoritesCountSponsorsEnabled", 0) == 1)) {
			this.reloadList();
		}
	}

	public void updateListHeader(String sectionVal) {
		// Hidden first, so a null or empty section leaves no header showing.
		mHeader.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(sectionVal)) {
			mHeader.setText(sectionVal);
			mHeader.setVisibility(View.VISIBLE);
		}
	}

	public void loadCursor(final Cursor c) {
		if (c.moveToFirst()) {
			// The same section scan as onLoadFinished, but this path neither recolors the tab nor
			// hands the cursor to the callback.
			mCurID = c.getLong(c.getColumnIndex(DB_COL_ID));

			if (mShowHeader) {
				// Loop through all cursor rows to determine if any sections
				// exist. And get the first available section
				boolean sectionsExist = false;
				String firstSection = c.getString(c
						.getColumnIndex("Header"));
				do {
					String section = c.getString(c
							.getColumnIndex("Header"));
					if (!TextUtils.isEmpty(section)) {
						sectionsExist = true;
					}
				} while (c.moveToNext() && !sectionsExist);

				if (!sectionsExist) {
					// If we have no sections, then remove them from the adapter
					mAdapter.removeHeaders();
				} else {
					// Set our sections
					mAdapter.setHeaders(
							"Header");

					// Update the header according to our section
					updateListHeader(firstSection);
				}

				// Position to the first record
				c.moveToFirst();
			}
		}

		// One-shot listener: after the next layout pass it removes itself, lays out the content
		// header's parent again and rebinds the rows once.
		ViewTreeObserver vto = getListView().getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// Before JELLY_BEAN the removal method has the older name
					// removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						getListView().getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					} else {
						getListView().getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}

					((View) mContentHeader.getParent()).requestLayout();
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		// Swap in the new cursor
		mAdapter.swapCursor(c);

		// The list should now be shown.
		if (isResumed()) {
			// The list is shown with animation only while resumed.
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The mDataURI is what data types & ids to load, the mProjection is
		// what columns we need and the where clause filters the rows
		return new CursorLoader(getActivity(), Uri.parse(mDataURI),
				mProjection, getWhere(), null, getCurrentSort());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// mCurID is always taken from the first row of each new result.
		if (c.moveToFirst()) {
			mCurID = c.getLong(c.getColumnIndex(DB_COL_ID));

			if (mShowHeader) {
				// Loop through all cursor rows to determine if any sections
				// exist. And get the first available section
				boolean sectionsExist = false;
				// The first row's header is taken even if it is empty. The loop below stops at the
				// first non-empty header, so sections count as existing only if some row has one.
				String firstSection = c.getString(c
						.getColumnIndex("Header"));
				do {
					String section = c.getString(c
							.getColumnIndex("Header"));
					if (!TextUtils.isEmpty(section)) {
						sectionsExist = true;
					}
				} while (c.moveToNext() && !sectionsExist);

				if (!sectionsExist) {
					// If we have no sections, then remove them from the adapter
					mAdapter.removeHeaders();
				} else {
					// Set our sections
					mAdapter.setHeaders(
							"Header");

					// Update the header according to our section
					updateListHeader(firstSection);
				}

				// Position to the first record
				c.moveToFirst();
			}
		}

		// If we are filtered then make the tab text look differently
		if (mCallBack.getCurrentFilterSettingObject().isCustomFiltered()
				&& getListView().getCount() > 0) {
			// The selected toolbar color marks a tab with a custom filter and at least one list
			// item; otherwise the normal toolbar color is used.
			this.setTabTextColor(ColorUtils.parseColorSetting(getSettings().getString("ToolbarTextSelectedColor",
					"#ff00ff00")));
		} else {
			this.setTabTextColor(ColorUtils.parseColorSetting(getSettings().getString("ToolbarTextColor",
					"#ffffffff")));
		}

		// Swap in the new cursor
		mAdapter.swapCursor(c);
		
		// keep the cursor
		mCallBack.setDataCursor(c);

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}

	@Override
	public void searchList() {
		this.reloadList();
	}

	protected DataListCursorAdapter getAdapter() {

		// Setup our adapter
		final DataListCursorAdapter adapter = new DataListCursorAdapter(
				getActivity(), this.getSettings(), ((BaseFragmentActivity) getActivity()).getSkinPath(), this.getDataType(), this.getDataTypeIndex(), ((DataListActivity) getActivity()).getInstanceID(), this);
		// Taken from the flag at creation time; later changes go through setShowingFavorites.
		adapter.setOnlyShowingFavorites(mShowingFavorites);

		adapter.setListRefresher(new IRefreshList() {

			@Override
			public void updateListHeader(String header) {
				DataListFragment.this.updateListHeader(header);
			}

			@Override
			public void redrawListCells() {
				// Visible rows are rebound in place by passing each existing child to getView.
				// Positions outside the cursor, such as the footer, are skipped. Children are
				// indexed from the first visible position, so i - first.
				int first = getListView().getFirstVisiblePosition();
				int last = getListView().getLastVisiblePosition();
				View child;
				Cursor cursor = adapter.getCursor();

				for (int i = first; i <= last; i++) {
					if (cursor.moveToPosition(i)) {
						child = getListView().getChildAt(i - first);
						getListView().getAdapter().getView(i, child,
								getListView());
					}
				}
			}

			@Override
			public void refreshList() {
				DataListFragment.this.refreshList();
			}

		});

		return adapter;
	}

	protected String getSettingsPrefix() {
		return mSettingsPrefix;
	}

	private void setEmptyText() {
		// Runs only while resumed; onResume calls it again. Priority is search text, then
		// coming-up, then favorites, then the default message.
		if (isResumed()) {
			FilterSettingsObject fso = this.mCallBack
					.getCurrentFilterSettingObject();

			if (!StringUtils.isNullOrEmpty(fso.getSearchString())) {
				setEmptyText(mEmptySearch);
			} else if (mIsComingSoonShowing) {
				setEmptyText(mEmptySoon);
			} else if (mIsFavoritesShowing) {
				setEmptyText(this.mEmptyFav);
			} else {
				setEmptyText(this.mEmptyDefault);
			}
		}
	}

	/**
	 * Set the sort order string for the adapter's cursor and reload the list
	 * 
	 * @param type
	 *            The user data totals type to sort by
	 */
	public void setSort(UserDataTotalsType type) {
		Resources res = this.getResources();
		// NONE, or a sort whose flag is off, keeps the current mSort. The list is reloaded in
		// every case.
		switch (type) {
		case NONE:
			break;

		case FAVORITES:
			if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), UserDataFlags.TotalFavoritesEnabled)) {
				mSort = res.getString(R.string.total_favorites_desc_sort);
			}
			break;

		case AVERAGERATING:
			if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), UserDataFlags.AvgRatingEnabled)) {
				mSort = res.getString(R.string.avg_rating_desc_sort);
			}
			break;

		case VOTES:
			if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), UserDataFlags.TotalVotesEnabled)) {
				mSort = res.getString(R.string.total_votes_desc_sort);
			}
			break;
		}

		this.reloadList();
	}

	public String getCurrentSort() {

		// A user-data sort held by the filter object takes precedence over mSort. Events have
		// their own sort strings, and when the matching flag is off the code falls through to
		// mSort.
		FilterSettingsObject fso = this.mCallBack.getCurrentFilterSettingObject();

		if (fso != null) {
			Resources res = this.getResources();

			switch (fso.getUserDataSort()) {
			case NONE:
				return mSort;

			case FAVORITES:
				if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), UserDataFlags.TotalFavoritesEnabled)) {
					if (this.getDataType() == DataType.Event) {
						return res.getString(R.string.events_total_favorites_sort);
					} else {
						return res.getString(R.string.total_favorites_desc_sort);
					}
				}
				break;

			case AVERAGERATING:
				if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), UserDataFlags.AvgRatingEnabled)) {
					if (this.getDataType() == DataType.Event) {
						return res.getString(R.string.events_rating_desc_sort);
					} else {
						return res.getString(R.string.avg_rating_desc_sort);
					}
				}
				break;

			case VOTES:
				if (SeedPreferences.hasFlag(getDataType(), getDataTypeIndex(), UserDataFlags.TotalVotesEnabled)) {
					if (this.getDataType() == DataType.Event) {
						return res.getString(R.string.events_total_votes_desc_sort);
					} else {
						return res.getString(R.string.total_votes_desc_sort);
					}
				}
				break;
			}
		}

		return mSort;
	}

	protected void checkForCustomSort() {
		if (this.getActivity().getIntent().getExtras() != null) {
			// -1 means the intent carries no custom sort.
			int sort = this.getActivity().getIntent().getExtras()
					.getInt("com.seedlabs.customSort", -1);
			if (sort != -1) {
				this.setSort(UserDataTotalsType.fromInt(sort));
			}
		}
	}

	/**
	 * Sets whether or not to show favorites
	 */
	public void setShowingFavorites(boolean isShowing) {
		// Before the adapter exists, the value is only stored and applied when getAdapter builds
		// it.
		if (mAdapter != null) {
			mAdapter.setOnlyShowingFavorites(isShowing);
		}

		mShowingFavorites = isShowing;
	}

	/**
	 * Remove all filter options that the user has selected
	 */
	@Override
	public void filterInfoBarClear() {
		((DataListActivity) getActivity()).filterReset();
	}

	/**
	 * Open the filter dialog
	 */
	@Override
	public void filterInfoBarOpenFilterControl() {
		((DataListActivity) getActivity()).filterOpen();
	}

	public void setTimeIntervalID(int timeIntervalID) {
		mTimeIntervalID = timeIntervalID;
	}

	public int getTimeIntervalID() {
		return mTimeIntervalID;
	}

	public DataType getDataType() {
		return mDataType;
	}

	protected void setDataType(DataType dataType) {
		mDataType = dataType;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int dataTypeIndex) {
		mDataTypeIndex = dataTypeIndex;
	}

	public DataType getParentDataType() {
		return mParentDataType;
	}

	protected void setParentDataType(DataType parentDataType) {
		mParentDataType = parentDataType;
	}

	public long getParentId() {
		return mParentId;
	}

	protected void setParentId(long parentId) {
		mParentId = parentId;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void setCursor(Cursor cursor) {
		this.mCursor = cursor;
	}

	@Override
	public int getTabTextColor() {
		return mTabTextColor;
	}

	@Override
	public void setTabTextColor(int color) {
		mTabTextColor = color;
	}

	public void setTabTextColor(String color) {
		mTabTextColor = ColorUtils.parseColorSetting(color);
	}

	@Override
	public String getTabTitle() {
		return mTabTitle;
	}

	@Override
	public void setTabTitle(String title) {
		mTabTitle = title;
	}

	@Override
	public View getTabView() {
		return null;
	}

	public void setSearchString(String searchString) {
		// Applied to the filter object on the next getWhere, which happens only on a reload.
		mSearchString = searchString;
	}

	public void setTimeIntervalInfo(int timeId, long start, long end) {
		// This only rebuilds the clause; the list keeps its rows until reloadList restarts the
		// loader.
		this.setupSliderBarWhereClause(timeId, start, end);
	}

	/**
	 * Overrides the settings value read in onActivityCreated until that runs again. It takes
	 * effect the next time the -2 slider clause is built.
	 */
	public void setComingUpPreDuration(int duration) {
		mComingUpPreDuration = duration;
	}

	public void setComingUpPostDuration(int duration) {
		mComingUpPostDuration = duration;
	}

	@Override
	public void showDialogFragment(DialogFragment dialogFragment, final String tag) {
		dialogFragment.show(this.getFragmentManager(), tag);
	}
}
