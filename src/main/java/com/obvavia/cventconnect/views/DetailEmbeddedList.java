/*
 * A vertical container view that shows a short list of records related to one parent record on a
 * detail screen. The constructor stores the parent's identity, and initLoader then sets the loader
 * id, derives the child data type from it, and starts a CursorLoader through the LoaderManager.
 * The inner EmbeddedListLoader passes each callback to this view's protected methods:
 * onCreateLoader builds the capped query, and onLoadFinished turns each row into a CTCellList, or
 * shows a type-specific empty message, then tells registered listeners the row count. Tapping a
 * cell opens DataDetailActivity, and the content holder's "show more" opens DataListActivity once
 * enough rows were loaded. initLoader must run before any load, because the URI, projection, sort
 * and empty text all read the fields it sets.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.asynctasks.UpdateUserDataTotalsAsyncTask;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl.OnEmbeddedListLoadedListener;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.fragments.DataDetailFragment;
import com.obvavia.cventconnect.fragments.DataDetailFragment.DataDetailLoaderId;
import com.obvavia.cventconnect.holders.FavoriteHolder;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ArrayUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class: DetailEmbeddedList
 * 
 *         Purpose: Creates a list of items to be viewed within a
 *         DataDetailActivity.
 *         
 */
public class DetailEmbeddedList extends CTContainerStyled implements View.OnClickListener, DetailContentHolderControl.OnContentHolderListener {

	// LOGGING
	private static final String LOG_TAG = DetailEmbeddedList.class.getSimpleName();
	
	// *********************************************************************************
    // ROOT CELL
	public static final int ROOT_WIDTH = LinearLayout.LayoutParams.FILL_PARENT;
	public static final int ROOT_HEIGHT = LinearLayout.LayoutParams.WRAP_CONTENT;
	public static final int ROOT_ORIENTATION = LinearLayout.VERTICAL;
	/**
	 * A single LayoutParams object is created once and handed to every instance in init, so
	 * changing its fields would change the layout of all embedded lists at once.
	 */
	public static final LinearLayout.LayoutParams ROOT_PARAMS = new LinearLayout.LayoutParams(ROOT_WIDTH, ROOT_HEIGHT);
	
	/**
	 * The loader asks for one row more than this (11 rows), and every returned row becomes a cell,
	 * so up to 11 cells can show; contentHolderShowMoreClicked opens the full list once the row
	 * count reaches this value.
	 */
	public static final int MAX_CELLS_IN_LIST = 10;
	
	// *********************************************************************************
	// EMPTY LIST CELL
	public static final int EMPTY_LIST_HEIGHT = 78;
	/**
	 * EMPTY_LIST_HEIGHT and this padding are unscaled values; displayEmptyListView passes both
	 * through SeedUtils.getScaledPixels before using them.
	 */
	public static final int EMPTY_LIST_PADDING = 10;

    // DEFAULT COLORS
    public static final String DEFAULT_CELL_TEXT_COLOR = "#FF000000";
    public static final String DEFAULT_CELL_DIVIDER_COLOR = "#FF474747";
    /**
     * Fallback message for ListCustom lists when the per-index setting built from
     * SETTING_EMPTY_DETAIL_CUSTOM_LIST is absent; unlike the other defaults it has no token to
     * replace.
     */
    public static final String DEFAULT_EMPTY_DETAIL_CUSTOM_LIST = "Empty list.";
    
    // DIVIDER
    public static final int DIVIDER_HEIGHT = 1;
    
	// SETTINGS KEYS
    public static final String SETTING_CELL_TEXT_COLOR = "DetailTextColor";
    public static final String SETTING_CELL_DIVIDER_COLOR = "DetailTextColor";
    /**
     * Format pattern whose %1$s takes the data type index, so index 3 gives the key
     * "NoRecordsList3General".
     */
    public static final String SETTING_EMPTY_DETAIL_CUSTOM_LIST = "NoRecordsList%1$sGeneral";

	// EMPTY LIST MESSAGES
	public static final String DEFAULT_EMPTY_DETAIL_EVENT_LIST = "There are no EVENTSTERM associated with this record.";
	public static final String DEFAULT_EMPTY_DETAIL_ITEM_LIST = "There are no ITEMSTERM associated with this record.";
	public static final String DEFAULT_EMPTY_DETAIL_SUBITEM_LIST = "There are no SUBITEMSTERM associated with this record.";
	public static final String DEFAULT_EMPTY_DETAIL_VENDORITEM_LIST = "There are no VENDORITEMSTERM associated with this record.";
	public static final String DEFAULT_EMPTY_DETAIL_VENDOR_LIST = "There are no VENDORSTERM associated with this record.";
	
	/**
	 * Setting keys for the per-type empty messages; each is read with getLongString, and the
	 * matching DEFAULT_EMPTY_DETAIL_* string above is used when the key is absent.
	 */
	public static final String SETTING_EMPTY_DETAIL_EVENT_LIST = "NoRecordsEventGeneral";
	public static final String SETTING_EMPTY_DETAIL_ITEM_LIST = "NoRecordsItemGeneral";
	public static final String SETTING_EMPTY_DETAIL_SUBITEM_LIST = "NoRecordsSubItemGeneral";
	public static final String SETTING_EMPTY_DETAIL_VENDORITEM_LIST = "NoRecordsVendorItemGeneral";
	public static final String SETTING_EMPTY_DETAIL_VENDOR_LIST = "NoRecordsVendorGeneral";
	
	/**
	 * Placeholders inside the empty messages that getEmptyListText replaces with the configured
	 * plural term, e.g. the default item message with term "items" becomes "There are no items
	 * associated with this record."
	 */
	public static final String TOKEN_EVENTS = "EVENTSTERM";
	public static final String TOKEN_ITEMS = "ITEMSTERM";
	public static final String TOKEN_SUBITEMS = "SUBITEMSTERM";
	public static final String TOKEN_VENDORS = "VENDORSTERM";
	public static final String TOKEN_VENDORITEMS = "VENDORITEMSTERM"; 
    
	/**
	 * Setting keys for the plural terms that replace the tokens above; the DEFAULT_TERM_* values
	 * below are used when a key is absent.
	 */
	public static final String SETTING_TERM_EVENTS = "TermEventPlural";
	public static final String SETTING_TERM_ITEMS = "TermItemPlural";
	public static final String SETTING_TERM_SUBITEMS = "TermSubItemPlural";
	public static final String SETTING_TERM_VENDORS = "TermVendorPlural";
	public static final String SETTING_TERM_VENDORITEMS = "TermVendorItemPlural";
	
	public static final String DEFAULT_TERM_EVENTS = "events";
	public static final String DEFAULT_TERM_ITEMS = "items";
	public static final String DEFAULT_TERM_SUBITEMS = "sub-items";
	public static final String DEFAULT_TERM_VENDORS = "vendors";
	public static final String DEFAULT_TERM_VENDORITEMS = "vendor items";
	
	// DATABASE COLUMN CONSTANTS
	private static final String DB_COL_ID = "_id";
	private static final String DB_COL_NAME = "Name";
	private static final String DB_COL_DESCRIPTION = "Description";
	private static final String DB_COL_IMAGE = "Image";
	private static final String DB_COL_START_DATE = "StartDate";
	private static final String DB_COL_END_DATE = "EndDate";
	/**
	 * Read from each row of an Event list in onLoadFinished and stored as the cell's tag, which
	 * onClick then passes on as the time association extra.
	 */
	private static final String DB_COL_TIMEASSOCIATION_ID = "TimeAssociationID";
	private static final String DB_COL_LOCATION = "Location";
	private static final String DB_COL_CUSTOM_ATT_1 = "CustomAtt1";
	private static final String DB_COL_CUSTOM_ATT_2 = "CustomAtt2";
	private static final String DB_COL_CUSTOM_ATT_3 = "CustomAtt3";
	private static final String DB_COL_CUSTOM_ATT_4 = "CustomAtt4";
	private static final String DB_COL_CUSTOM_ATT_5 = "CustomAtt5";
	private static final String DB_COL_CUSTOM_ATT_6 = "CustomAtt6";
	private static final String DB_COL_CUSTOM_ATT_7 = "CustomAtt7";
	private static final String DB_COL_CUSTOM_ATT_8 = "CustomAtt8";
	private static final String DB_COL_CUSTOM_ATT_9 = "CustomAtt9";
	private static final String DB_COL_CUSTOM_ATT_10 = "CustomAtt10";
	private static final String DB_COL_FAVORITE = "Favorite";
	private static final String DB_COL_VOTE = "Vote";
	private static final String DB_COL_AVERAGE_RATING = "AverageRating";
	private static final String DB_COL_TOTAL_FAVORITES = "TotalFavorites";
	private static final String DB_COL_TOTAL_VOTES = "TotalVotes";
	
	// *********************************************************************************
	//SETTINGS MANAGER
	private SeedPreferences mSettings;
	
	// SKIN PATH
	private String mSkinPath;
	
	// THE PARENT ID AND TYPE
	private long mParentId;
	private DataType mParentDataType;
	private int mParentDataTypeIndex;
	
	// THE DATA TYPE
	private DataType mDataType;
	/**
	 * Set by initLoader together with mDataType; it distinguishes lists of the same DataType and
	 * feeds the settings lookups, the URI, the projection, the sort and the custom empty-text key.
	 */
	private int mDataTypeIndex;
	
	// THE NAME OF THE LIST OF ITEMS
	private String mListName;
	
	// LOADERS
	private EmbeddedListLoader mLoader;
	
	// THE DATA DETAIL LOADER ID
	private DataDetailLoaderId mLoaderId;
	
	// NUMBER OF CELLS IN LIST
	private int mNumCells;
	
	// FAVORITES
	boolean mTotalFavoritesEnabled;
	boolean mFavoritesEnabled;
	
	// THE LIST OBJECT
	CTListObject mListObject;
	
	// LIST OF ONLISTLOADED LISTENERS TO CONTAIN THE PARENT CALLING VIEW
	private List<OnEmbeddedListLoadedListener> mOnListLoadedListeners;
	
	// CONSTRUCTOR
	public DetailEmbeddedList(Context context, String skinPath, long parentId, DataType parentDataType, int parentDataTypeIndex, String listName) {
		// The constructor only stores state; no query runs until initLoader is called.
		super(context);
		init(SeedPreferences.getSettings(context), skinPath, parentId, parentDataType, parentDataTypeIndex, listName);
	}

	/**
	 * Applies layout defaults, stores the identifying fields and creates the one callback object
	 * that initLoader hands to the LoaderManager; mNumCells starts at 0, so
	 * contentHolderShowMoreClicked does nothing before a load completes.
	 */
	protected void init(SeedPreferences settings, String skinPath, long parentId, DataType parentDataType, int parentDataTypeIndex, String listName) {
		
		// DEFAULT SETUP
		setLayoutParams(ROOT_PARAMS);
		setOrientation(ROOT_ORIENTATION);
		setTopPadding(0);
		setTopMargin(0);
		
		// SET THE SETTINGS, SKIN PATH, CURRENT DATA ID, AND CURRENT DATA TYPE
		setSettings(settings);
		setSkinPath(skinPath);
		setParentId(parentId);
		setParentDataType(parentDataType);
		setListName(listName);
		
		// SET THE LOADER
		setLoader(new EmbeddedListLoader());
		
		// SET NUM CELLS BY DEFAULT
		setNumCells(0);
		
	}
	
	/**
	 * Hook that initLoader calls just before loading starts; it draws nothing here, so a subclass
	 * can override it to show progress.
	 */
	protected void displayLoadingView() {
	}

	protected void displayEmptyListView() {
    	// Converts the unscaled height and padding constants to pixels for the current display
    	// before they are applied.
    	int adjustedEmptyListHeight = SeedUtils.getScaledPixels(EMPTY_LIST_HEIGHT, getContext());
    	int adjustedEmptyListPadding = SeedUtils.getScaledPixels(EMPTY_LIST_PADDING, getContext());

    	// Appends a full-width, centered message view to this container, using the type-specific
    	// text from getEmptyListText and the configured detail text color.
    	TextView emptyTextView = new TextView(getContext());
    	emptyTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, adjustedEmptyListHeight));
    	emptyTextView.setGravity(Gravity.CENTER);
    	emptyTextView.setText(getEmptyListText());
    	emptyTextView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(SETTING_CELL_TEXT_COLOR, DEFAULT_CELL_TEXT_COLOR)));
    	emptyTextView.setPadding(adjustedEmptyListPadding, 0, adjustedEmptyListPadding, 0);
    	addView(emptyTextView);
    	
	}
	
	/**
	 * Picks the setting key and plural term that match the loader id, then substitutes the term
	 * into the message, e.g. ListVendors with term "exhibitors" turns VENDORSTERM in the message
	 * into "exhibitors".
	 */
	public String getEmptyListText() {
		String listText = "";

		DataDetailLoaderId ddlID = getLoaderId();
		
		// POPULATE EMPTY TEXT VIEW BASED ON TYPE
		switch(ddlID) {
			case ListEvents:
				String eventText = getSettings().getLongString(SETTING_EMPTY_DETAIL_EVENT_LIST, DEFAULT_EMPTY_DETAIL_EVENT_LIST);
				String eventTerm = getSettings().getString(SETTING_TERM_EVENTS, DEFAULT_TERM_EVENTS);
				// String.replace swaps every occurrence of the token, not just the first one.
				listText = eventText.replace(TOKEN_EVENTS, eventTerm);
				break;
			case ListItems:
				String itemText = getSettings().getLongString(SETTING_EMPTY_DETAIL_ITEM_LIST, DEFAULT_EMPTY_DETAIL_ITEM_LIST);
				String itemTerm = getSettings().getString(SETTING_TERM_ITEMS, DEFAULT_TERM_ITEMS);
				listText = itemText.replace(TOKEN_ITEMS, itemTerm);
				break;
			case ListSubItems:
				String subItemText = getSettings().getLongString(SETTING_EMPTY_DETAIL_SUBITEM_LIST, DEFAULT_EMPTY_DETAIL_SUBITEM_LIST);
				String subItemTerm = getSettings().getString(SETTING_TERM_SUBITEMS, DEFAULT_TERM_SUBITEMS);
				listText = subItemText.replace(TOKEN_SUBITEMS, subItemTerm);
				break;
			case ListVendors:
				String vendorText = getSettings().getLongString(SETTING_EMPTY_DETAIL_VENDOR_LIST, DEFAULT_EMPTY_DETAIL_VENDOR_LIST);
				String vendorTerm = getSettings().getString(SETTING_TERM_VENDORS, DEFAULT_TERM_VENDORS);
				listText = vendorText.replace(TOKEN_VENDORS, vendorTerm);
				break;
			case ListVendorItems:
				String vendorItemText = getSettings().getLongString(SETTING_EMPTY_DETAIL_VENDORITEM_LIST, DEFAULT_EMPTY_DETAIL_VENDORITEM_LIST);
				String vendorItemTerm = getSettings().getString(SETTING_TERM_VENDORITEMS, DEFAULT_TERM_VENDORITEMS);
				listText = vendorItemText.replace(TOKEN_VENDORITEMS, vendorItemTerm);
				break;
			case ListCustom:
				// Builds the per-list key from the data type index, e.g. index 2 gives
				// "NoRecordsList2General"; the custom text gets no term substitution.
				String customListSetting = String.format(SETTING_EMPTY_DETAIL_CUSTOM_LIST, getDataTypeIndex());
				listText = getSettings().getLongString(customListSetting, DEFAULT_EMPTY_DETAIL_CUSTOM_LIST);
				break;
			default:
				break;
		}
		
		return listText;
	}
	
	@Override
	public void onClick(View clickedCell) {
		CTCellList cellView;
		try {
			// Clicks from views that are not CTCellList are printed as a stack trace and ignored.
			cellView = (CTCellList) clickedCell;
		}
		catch (ClassCastException cce) {
			cce.printStackTrace();
			return;
		}
		
		DataType dataType = getDataType();
		int dataIndex = getDataTypeIndex();
		
		// BUILD AND FIRE INTENT
		Intent intent = new Intent();
		// Targets the activity by class name under the app's own package, e.g. package p gives
		// p.activities.DataDetailActivity.
		intent.setClassName(getContext().getPackageName(), getContext().getPackageName() + ".activities.DataDetailActivity");
		intent.putExtra("com.seedlabs.id", (long) cellView.getDataId());
		intent.putExtra("com.seedlabs.parent_id", getParentId());
		intent.putExtra("com.seedlabs.parent_type", getParentDataType().toInt());
		intent.putExtra("com.seedlabs.where", "");
		intent.putExtra("com.seedlabs.sort", getSort());
		intent.putExtra("com.seedlabs.detail_type", dataType.toInt());
		intent.putExtra("com.seedlabs.generic_list_number", dataIndex);
		intent.putExtra("com.seedlabs.data_list_uri", getUri());
		intent.putExtra("com.seedlabs.data_list_projection", getProjection());
		intent.putExtra("com.seedlabs.detail_fragment_layout", R.layout.data_detail_fragment);
		// Only Event cells get a TimeAssociationID tag in onLoadFinished, so this check and the
		// one there must stay in step.
		if (dataType == DataType.Event) {
			intent.putExtra("com.obvavia.time_association_id", (Long) cellView.getTag());
		}
		getContext().startActivity(intent);
		
	}
	
	@Override
	public boolean contentHolderShowMoreClicked(boolean isDown) {
		boolean isClicked = false;
		
		// CHECK FOR 10 OR MORE CELLS
		if (getNumCells() >= MAX_CELLS_IN_LIST) {
			isClicked = true;
			
			// CHECK FOR FAVORITES & VOTES
			String[] queryProjectionExtra = null;
			
			DataType dataType = getDataType();
			int dataIndex = getDataTypeIndex();
			
			// Each flag is looked up for this list's data type and index, so two lists of the same
			// type can enable different columns.
			boolean favoritesEnabled = SeedPreferences.hasFlag(dataType, dataIndex, UserDataFlags.FavoritesEnabled);
			boolean ratingsEnabled = SeedPreferences.hasFlag(dataType, dataIndex, UserDataFlags.RatingsEnabled);
			boolean totalFavoritesEnabled = SeedPreferences.hasFlag(dataType, dataIndex, UserDataFlags.TotalFavoritesEnabled);
			boolean totalVotesEnabled = SeedPreferences.hasFlag(dataType, dataIndex, UserDataFlags.TotalVotesEnabled);
			boolean averageRatingEnabled = SeedPreferences.hasFlag(dataType, dataIndex, UserDataFlags.AvgRatingEnabled); 
			boolean votesEnabled = SeedPreferences.hasFlag(dataType, dataIndex, UserDataFlags.VotesEnabled);
			
			// FAVORITES
			if (favoritesEnabled) {
				// In SQL the comparison yields 1 or 0, and IFNULL maps a missing UserData row to
				// 0, so Favorite 3 becomes 1 and NULL becomes 0.
				String[] queryProjectionExtra1 = {"IFNULL(UserData.Favorite > 0, 0) AS Favorite"};
				queryProjectionExtra = queryProjectionExtra1;
			}
			
			// VOTES
			if (votesEnabled) {
				String[] queryProjectionExtra2 = {"IFNULL(UserData.Vote > 0, 0) AS Vote"};
				queryProjectionExtra = ArrayUtils.concat(queryProjectionExtra, queryProjectionExtra2);
			}
			
			// RATINGS
			if (ratingsEnabled) {
				// Unlike favorite and vote, the rating keeps its stored value, and only a missing
				// value becomes 0.
				String[] queryProjectionExtra3 = {"IFNULL(UserData.Rating, 0) AS Rating"};
				queryProjectionExtra = ArrayUtils.concat(queryProjectionExtra, queryProjectionExtra3);
			}
			
			// ADD USER DATA TOTALS TO THE LIST PROJECTION
			if (totalFavoritesEnabled || averageRatingEnabled || totalVotesEnabled) {
				String[] queryProjectionExtra4 = {"UserDataTotals.ParentID AS ParentID",
												  "UserDataTotals.ParentType AS ParentType",
												  "UserDataTotals.TotalFavorites AS TotalFavorites",
												  "UserDataTotals.TotalVotes AS TotalVotes",
												  "UserDataTotals.AverageRating AS AverageRating"};
				queryProjectionExtra = ArrayUtils.concat(queryProjectionExtra, queryProjectionExtra4);
			}
					
			// CREATE AND FIRE INTENT
			Intent intent = new Intent();
			intent.setClassName(getContext().getPackageName(), getContext().getPackageName() + ".activities.DataListActivity");
			intent.putExtra("com.seedlabs.list_type", getDataType().toInt());
			intent.putExtra("com.seedlabs.generic_list_number", getDataTypeIndex());
			intent.putExtra("com.seedlabs.show_myschedule", false);
			intent.putExtra("com.seedlabs.activity_layout", R.layout.data_list);
			intent.putExtra("com.seedlabs.sort", getSort());
			// The full list uses this view's base projection followed by the user-data columns
			// chosen above.
			intent.putExtra("com.seedlabs.projection", ArrayUtils.concat(getProjection(), queryProjectionExtra));
			intent.putExtra("com.seedlabs.pagetitle", getListName());
			intent.putExtra("com.seedlabs.parentDataType", getParentDataType().toInt());
			intent.putExtra("com.seedlabs.parentId", getParentId());
			getContext().startActivity(intent);
		}
		
		return isClicked;
	}
	
	/**
	 * Convenience overload that registers no listener.
	 */
	public void initLoader(LoaderManager loaderManager, DataDetailLoaderId loaderId, int contentTypeIndex) {
		initLoader(loaderManager, loaderId, contentTypeIndex, null);
	}
	
	/**
	 * Sets the loader id, the data type derived from it and the type index, then starts loading; a
	 * non-null listener is added to the list rather than replacing earlier ones.
	 */
	public void initLoader(LoaderManager loaderManager, DataDetailLoaderId loaderId, int contentTypeIndex, OnEmbeddedListLoadedListener listener) {
		// ASSIGN THE LISTENER IF PASSED IN
		if (listener != null) {
			setOnListLoadedListener(listener);
		}
		
		setLoaderId(loaderId);
		// getUri, getProjection, getSort and getEmptyListText all read the values set here, so
		// these setters must run before the loader starts.
		setDataType(DataDetailFragment.DataDetailLoaderId.getDataTypeFromLoaderId(loaderId));
		setDataTypeIndex(contentTypeIndex);
		
		displayLoadingView();
		// The loader id's integer value is also the LoaderManager id; LoaderManager.initLoader
		// reuses an existing loader with the same id, so each embedded list on one screen needs a
		// distinct loader id.
		loaderManager.initLoader(loaderId.toInt(), null, getLoader());
	}
	
	// ******************************************************************************
	// LOADER METHODS
	private class EmbeddedListLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return DetailEmbeddedList.this.onCreateLoader(id, args);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			DetailEmbeddedList.this.onLoadFinished(loader, cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			DetailEmbeddedList.this.onLoaderReset(loader);
		}

	}
	
	protected Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The row cap is added to the sort order string, e.g. sort "Name ASC" becomes "Name ASC
		// LIMIT 11", with no selection or selection arguments.
		return new CursorLoader(getContext(), getUri(), getProjection(), null, null, getSort() + " LIMIT " + (MAX_CELLS_IN_LIST + 1));
	}
	
	/**
	 * The row count is stored before any views are built, so show-more and the listeners see it
	 * whether or not the list is empty.
	 */
	protected void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		// ASSIGN THE COUNT OF THE OVERALL LIST
		setNumCells(cursor.getCount());
		
		if(cursor.moveToFirst() && cursor.getCount() > 0) {
			// Old cells are cleared only when new rows arrived; the empty branch below appends its
			// message without clearing.
			removeAllViews();

			// INITIALIZE THE NEW LIST OBJECT
			mListObject = new CTListObject(getContext(), getDataType(), getDataTypeIndex());
			mListObject.setGutterEnabled(false);

			// LOOP THROUGH ALL ITEMS
			do {
				// CREATE A CELL FROM THE ADJUSTED LIST OBJECT
				CTCellList currentCell = new CTCellList(getContext(), mListObject.getAdjustedListObject(cursor));
				currentCell.setOnClickListener(this);
				
				// The side padding comes from the container's child margin, scaled to pixels for
				// each cell.
				int crossPadding = SeedUtils.getScaledPixels(getXMarginForChildren(), getContext());
					currentCell.setPadding(crossPadding, 0, crossPadding, 0);

				// SET THE FAVORITE HOLDER
				currentCell.setFavoriteHolder(new FavoriteHolder(cursor));

				// RETRIEVE IMAGE AND DISPLAY NECESSARY INFO
				currentCell.populateImageAndInfo(cursor);

				// ADD TIMEASSOCIATION ID IN TAG FOR NAVIGATION IF NECESSARY
				if (getDataType() == DataType.Event) {
					// The cursor value is boxed as a Long tag, which onClick reads back for Event
					// cells only.
					currentCell.setTag(new Long(cursor.getLong(cursor.getColumnIndex(DB_COL_TIMEASSOCIATION_ID))));
				}
				
				// ADD CELL TO VIEW
				addView(currentCell);
			} 
			while(cursor.moveToNext());
		}
		else {
			// Reached when the cursor has no rows; mNumCells is then 0.
			displayEmptyListView();
		}
		
		// INVALIDATE
		invalidate();
		
		// Listeners are told only after the views are in place, and they receive the raw row
		// count, which can be 11 when more rows exist.
		onListLoaded();
	}

	/**
	 * Does nothing, so views added by the last load are left as they are.
	 */
	protected void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Returns false for null; otherwise it creates the list on first use and appends, and because
	 * ArrayList.add allows duplicates, a listener added twice is notified twice.
	 */
	public boolean setOnListLoadedListener(OnEmbeddedListLoadedListener listener) {
		boolean success;
		
		if (listener == null) {
			success = false;
		}
		else {
			if (mOnListLoadedListeners == null) {
				mOnListLoadedListeners = new ArrayList<OnEmbeddedListLoadedListener>();
			}
			
			success = mOnListLoadedListeners.add(listener);
		}
		
		return success;
	}
	
	/**
	 * Returns true when no listener was ever added; otherwise ArrayList.remove drops only the
	 * first matching entry and reports whether one was found.
	 */
	public boolean removeOnListLoadedListener(OnEmbeddedListLoadedListener listener) {
		boolean success;
		
		if (mOnListLoadedListeners == null) {
			success = true;
		}
		else {
			success = mOnListLoadedListeners.remove(listener);
		}
		
		return success;
	}
	
	/**
	 * Calls every registered listener in the order added, passing the row count from the latest
	 * load.
	 */
	protected void onListLoaded() {
		if (mOnListLoadedListeners != null) {
			for(int i = 0; i < mOnListLoadedListeners.size(); i++) {
				mOnListLoadedListeners.get(i).onEmbeddedListLoaded(getNumCells());
			}
		}
	}
	
	/**
	 * Fills the embedded-list URI pattern from resources with six values in order: package name,
	 * selected instance id, data type number, type index, parent data type and parent id.
	 */
	protected Uri getUri() {
		
		String packageName = getContext().getPackageName();
		long instanceId = Instance.getSelectedInstanceId(getSettings());
		String uriUnformatted = getResources().getString(R.string.data_type_embedded_list_uri);
		String uriString = String.format(uriUnformatted, packageName, instanceId, getDataType().toInt(), getDataTypeIndex(), getParentDataType(), getParentId());
		Uri result = Uri.parse(uriString);
		
		return result;
	}
	
	protected String[] getProjection() {
		// The list projection comes from SeedUtils for this type and index and is shared by the
		// loader query and both launch intents.
		return SeedUtils.getListProjectionForDataType(getResources(), mSettings, mDataType, mDataTypeIndex, true);
	}
	
	protected String getSort() {
		// The same sort string is used by the loader query, where the row limit is appended to it,
		// and by both launch intents, where it is passed without the limit.
		return SeedUtils.getListSortForDataType(mSettings, mDataType, mDataTypeIndex, true);
	}
	
	// ******************************************************************************
	// USER DATA UPDATES

	protected void checkForUserDataUpdates() {
		// SEE IF UPDATES ARE REQUIRED
		String settingsPrefix = DataType.getSettingsPrefix(getDataType(), getDataTypeIndex());
		// These checks use the settings prefix for this type and index; if any one of favorites,
		// ratings or votes is enabled, a totals refresh starts.
		boolean favoritesEnabled = SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.FavoritesEnabled);
		boolean ratingsEnabled = SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.RatingsEnabled);
		boolean votesEnabled = SeedPreferences.hasFlag(settingsPrefix, UserDataFlags.VotesEnabled);
		
		if (favoritesEnabled || ratingsEnabled || votesEnabled) {
			// The refresh task has throttling enabled and gets the CloudDirectory setting as its
			// single argument.
			UpdateUserDataTotalsAsyncTask uudat = new UpdateUserDataTotalsAsyncTask(getContext());
			
			// ENABLE THROTTLING
			uudat.enableThrottling();
			
			uudat.execute(new String[]{getSettings().getString("CloudDirectory", "")});
		}
	}
	
	// ********************************************************************************
	// GET, SET
	@Override
	public SeedPreferences getSettings() {
		return mSettings;
	}

	@Override
	protected void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	protected void setSkinPath(String skinPath) {
		this.mSkinPath = skinPath;
	}

	public long getParentId() {
		return mParentId;
	}

	protected void setParentId(long parentId) {
		this.mParentId = parentId;
	}

	public DataType getParentDataType() {
		return mParentDataType;
	}

	protected void setParentDataType(DataType parentDataType) {
		this.mParentDataType = parentDataType;
	}

	public int getParentDataTypeIndex() {
		return mParentDataTypeIndex;
	}

	protected void setParentDataTypeIndex(int parentDataTypeIndex) {
		this.mParentDataTypeIndex = parentDataTypeIndex;
	}

	/**
	 * Null until initLoader derives it from the loader id.
	 */
	public DataType getDataType() {
		return mDataType;
	}

	protected void setDataType(DataType dataType) {
		this.mDataType = dataType;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int dataTypeIndex) {
		this.mDataTypeIndex = dataTypeIndex;
	}

	public String getListName() {
		return mListName;
	}

	protected void setListName(String listName) {
		this.mListName = listName;
	}

	/**
	 * Null until initLoader sets it; getEmptyListText switches on this value.
	 */
	public DataDetailLoaderId getLoaderId() {
		return mLoaderId;
	}

	protected void setLoaderId(DataDetailLoaderId loaderId) {
		this.mLoaderId = loaderId;
	}

	public EmbeddedListLoader getLoader() {
		return mLoader;
	}

	protected void setLoader(EmbeddedListLoader loader) {
		this.mLoader = loader;
	}

	/**
	 * Row count from the most recent load, at most MAX_CELLS_IN_LIST + 1 because of the query
	 * limit, and 0 before any load finishes.
	 */
	public int getNumCells() {
		return mNumCells;
	}

	protected void setNumCells(int numCells) {
		this.mNumCells = numCells;
	}
	
}
