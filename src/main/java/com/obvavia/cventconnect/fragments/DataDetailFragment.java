/*
 * Shows the detail screen for one record of a configurable data type. A main cursor loader fetches
 * the record's row, which is bound into a DataDetailObject, and only then a second loader fetches
 * the ordered list of content controls configured for the data type and list index. Each control
 * row becomes a view wrapped in a DetailContentHolderControl and appended to the detail layout.
 * setType has to run before loading starts, because the type, index and settings prefix drive the
 * URIs, projections and settings keys. The host activity must implement
 * OnDataDetailFragmentListener, and the favorite, note and social actions work on the loaded
 * detail object.
 */
package com.obvavia.cventconnect.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.adapters.DataDetailCursorAdapter;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl;
import com.obvavia.cventconnect.controllers.SubheaderControl;
import com.obvavia.cventconnect.controllers.UserDataEditControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinkbar;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.ContentTypes;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.holders.FavoriteHolder;
import com.obvavia.cventconnect.maps.CTDetailMapView;
import com.obvavia.cventconnect.models.DataDetailObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ArrayUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.DetailEmbeddedLinksList;
import com.obvavia.cventconnect.views.DetailEmbeddedList;
import com.obvavia.cventconnect.views.DetailImageView;
import com.obvavia.cventconnect.views.DetailListButton;
import com.obvavia.cventconnect.views.DetailRatingControlView;
import com.obvavia.cventconnect.views.DetailSlideshowView;
import com.obvavia.cventconnect.views.DetailTextControlView;
import com.obvavia.cventconnect.views.DetailVotingControlView;
import com.obvavia.cventconnect.views.DetailWebView;
import com.obvavia.cventconnect.views.StaticDetailActionButton;

public class DataDetailFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, 
	DetailVotingControlView.IDialogFragment {
	
	/**
	 * Loader ids handed to the LoaderManager. fromInt indexes the values() array, so each
	 * constant's number must equal its declaration position; for example, fromInt(2) returns
	 * ComponentCursor, and a number outside 0..9 throws ArrayIndexOutOfBoundsException.
	 */
	public static enum DataDetailLoaderId {
		Unknown(0), MainCursor(1), ComponentCursor(2), ListItems(3), ListVendors(4),
		ListSubItems(5), ListEvents(6), ListVendorItems(7), ListLinks(8), ListCustom(9);

		/**
		 * Cached once so that fromInt does not build a new values() array on every call.
		 */
		private final static DataDetailLoaderId[] mEnumValues = DataDetailLoaderId.values();
		private int mOrdinal;

		private DataDetailLoaderId(int ordinal) {
			mOrdinal = ordinal;
		}

		public int toInt() {
			return mOrdinal;
		}

		public static DataDetailLoaderId fromInt(int i) {
			return mEnumValues[i];
		}
		
		/**
		 * Maps an embedded-list loader id to the data type its rows hold, and ListLinks maps to
		 * DataType.None. Unknown, MainCursor and ComponentCursor only print a stack trace and
		 * return null, so callers get null instead of an exception.
		 */
		public static DataType getDataTypeFromLoaderId(DataDetailLoaderId detailLoaderId) {
			DataType dataType = null;
			switch (detailLoaderId) {
			case ListItems:
				dataType = DataType.Item;
				break;
			case ListVendors:
				dataType = DataType.Vendor;
				break;
			case ListSubItems:
				dataType = DataType.SubItem;
				break;
			case ListEvents:
				dataType = DataType.Event;
				break;
			case ListVendorItems:
				dataType = DataType.VendorItem;
				break;
			case ListCustom:
				dataType = DataType.List;
				break;
			case ListLinks:
				dataType = DataType.None;
				break;
			default:
				Exception ex = new Exception(
						"There is no data type associated with the following DataDetailLoaderId:  "
								+ detailLoaderId.toString());
				ex.printStackTrace();
				break;
			}
			
			return dataType;
		}
		
		/**
		 * Used by initControl to pick the loader id for an embedded list control; any content type
		 * that is not a List* type yields Unknown.
		 */
		public static DataDetailLoaderId getLoaderIdFromContentType(ContentTypes contentType) {
			DataDetailLoaderId dataDetailLoaderId;
			switch(contentType) {
			case ListItems:
				dataDetailLoaderId = ListItems;
				break;
			case ListVendors:
				dataDetailLoaderId = ListVendors;
				break;
			case ListSubItems:
				dataDetailLoaderId = ListSubItems;
				break;
			case ListEvents:
				dataDetailLoaderId = ListEvents;
				break;
			case ListVendorItems:
				dataDetailLoaderId = ListVendorItems;
				break;
			case ListLinks:
				dataDetailLoaderId = ListLinks;
				break;
			case ListCustom:
				dataDetailLoaderId = ListCustom;
				break;
			default:
				dataDetailLoaderId = Unknown;
				break;
			}
			return dataDetailLoaderId;
		}
		
		/**
		 * Maps the Button* content types to the data type their list button targets; any other
		 * content type prints a stack trace and returns null.
		 */
		public static DataType getDataTypeFromContentType(ContentTypes contentType) {
			DataType dataType = null;
			switch (contentType) {
			case ButtonItems:
				dataType = DataType.Item;
				break;
			case ButtonVendors:
				dataType = DataType.Vendor;
				break;
			case ButtonSubItems:
				dataType = DataType.SubItem;
				break;
			case ButtonEvents:
				dataType = DataType.Event;
				break;
			case ButtonVendorItems:
				dataType = DataType.VendorItem;
				break;
			case ButtonCustom:
				dataType = DataType.List;
				break;
			default:
				Exception ex = new Exception(
						"There is no data type associated with the following DataDetailLoaderId:  "
								+ contentType.toString());
				ex.printStackTrace();
				break;
			}
			
			return dataType;
		}
	}
	
	/**
	 * The activity is told through detailFragmentDataLoaded after every completed main cursor
	 * load, and through detailMapLoaded once per Map control built, together with the hidden
	 * holder that wraps it.
	 */
	public interface OnDataDetailFragmentListener {
		public void detailFragmentDataLoaded();
		public void detailMapLoaded(int listItemId, int mapId, CTDetailMapView mapView, View controlWrapper);
	}
	
	public static final String KEY_LIST_NUMBER = "com.seedlabs.list_number";
	public static final String KEY_DATA_URI = "com.seedlabs.data_uri";
	public static final String KEY_PROJECTION = "com.seedlabs.projection";
	public static final String KEY_TYPE = "com.seedlabs.type";
	public static final String KEY_TAB1_URI = "com.seedlabs.tab1_uri";
	public static final String KEY_TAB2_URI = "com.seedlabs.tab2_uri";
	public static final String KEY_TAB3_URI = "com.seedlabs.tab3_uri";
	public static final String KEY_TAB1_SORT = "com.seedlabs.tab1_sort";
	public static final String KEY_TAB2_SORT = "com.seedlabs.tab2_sort";
	public static final String KEY_TAB3_SORT = "com.seedlabs.tab3_sort";
	
	private final int MAX_NUM_BUTTONS = 5;
	
	protected OnDataDetailFragmentListener mCallBack;
	
	protected DataDetailObject mDetailObject;
	private DataType mDataType;
	private int mDataTypeIndex;
	private long mInstanceId;
	private DataDetailCursorAdapter mAdapter;
	private static final int CONTENT_VIEW_ID = 101010;
	/**
	 * Built by DataType.getSettingsPrefix from the type and index. It is combined with fixed
	 * suffixes to form settings keys, such as the minimized height and map id keys read in
	 * initControl.
	 */
	private String mSettingsPrefix;
	private LinearLayout mListLayout;
	/**
	 * Only meaningful for Events: it fills the event URI and replaces the shown id as the key for
	 * event favorites, ratings and votes.
	 */
	private long mTimeAssociationID;
	/**
	 * True when the "ExpandDescription" setting equals 1; description holders are then forced open
	 * as they are built.
	 */
	private boolean mExpandDescription;
	private UserDataEditControl.OnUserDataChangeListener mUserDataChangeListener;
	
	/**
	 * Only the shown id and the layout resource go into the arguments, so the caller still has to
	 * call setType, and for events setTimeAssociationID, before the fragment loads.
	 */
	public static DataDetailFragment newInstance(long shownID) {
		DataDetailFragment f = new DataDetailFragment();
		
		Bundle args = new Bundle();
		args.putLong("com.seedlabs.id", shownID);
		args.putInt("com.seedlabs.layout_id", R.layout.data_detail_fragment);
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * The fields that are not kept in the arguments are saved here, and onCreateView restores them
	 * before onActivityCreated starts the main loader that depends on them.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		outstate.putLong("com.seedlabs.id", getShownID());
		outstate.putSerializable("dataType", getDataType());
		outstate.putInt("dataTypeIndex", getDataTypeIndex());
		outstate.putLong("timeAssociationId", getTimeAssociationID());
		outstate.putString("settingsPrefix", mSettingsPrefix);
		super.onSaveInstanceState(outstate);
	}
	
	/**
	 * Returns -1 when the arguments carry no id.
	 */
	public long getShownID() {
		return getArguments().getLong("com.seedlabs.id", -1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Restoring here, ahead of the loader start in onActivityCreated, lets a recreated
		// fragment query with the same type, index and prefix.
		if(savedInstanceState != null) {
			setDataType((DataType)savedInstanceState.getSerializable("dataType"));
			setDataTypeIndex(savedInstanceState.getInt("dataTypeIndex"));
			mSettingsPrefix = savedInstanceState.getString("settingsPrefix");
			setTimeAssociationID(savedInstanceState.getLong("timeAssociationId"));
		}
		
		// The base class's list view is nested inside this fragment's own layout, under
		// detail_list_layout.
		View listContainer = super.onCreateView(inflater, container, savedInstanceState);
		// inflate contents layout
		View root = inflater.inflate(getLayoutID(), container, false);
		setRootView(root);
		mListLayout = (LinearLayout) root.findViewById(R.id.detail_list_layout);
		mListLayout.addView(listContainer);
		return root;
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Copies the saved id back into the arguments so that getShownID keeps returning it after
		// recreation.
		if(savedInstanceState != null) {
			getArguments().putLong("com.seedlabs.id", savedInstanceState.getLong("com.seedlabs.id"));
		}
		// Starts the chain: when this loader finishes, onLoadFinished binds the row and then
		// starts the ComponentCursor loader.
		getLoaderManager().initLoader(DataDetailLoaderId.MainCursor.toInt(), null, this);
		mAdapter = getAdapter();
		// A missing setting reads as 0, which leaves descriptions collapsed.
		setExpandDescription(getSettings().getInt("ExpandDescription", 0) == 1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Forces each embedded list loader to reload so the lists show changes made while the
		// fragment was away; link lists are skipped. On the first resume the layout has no
		// controls yet, so the loop does nothing.
		int childViewCount = ((LinearLayout)getView().findViewById(R.id.detail_layout)).getChildCount();		
		for (int i = 0; i < childViewCount; i++) {
			View v = ((LinearLayout)getView().findViewById(R.id.detail_layout)).getChildAt(i);
			// If the child is a DetailContentHolderControl that has a Detail List as its child, reload its loader
			if(v instanceof DetailContentHolderControl) {
				if(((DetailContentHolderControl)v).getChildControl() instanceof DetailEmbeddedList && 
						!(((DetailContentHolderControl)v).getChildControl() instanceof DetailEmbeddedLinksList)) {
					DetailEmbeddedList embeddedList = (DetailEmbeddedList) ((DetailContentHolderControl)v).getChildControl();
					getLoaderManager().getLoader(embeddedList.getLoaderId().toInt()).forceLoad();
				}
			}
		}
	}
	
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// If the activity does not implement the listener, attach fails with a ClassCastException
		// that names the activity.
		try {
			mCallBack = (OnDataDetailFragmentListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataListFragmentListener");
		}
	}
	
	/**
	 * Sets the DataType (Event, Item, Vendor, etc.) and DataTypeIndex (List # in the SeedPreferences) for this fragment.
	 * Also initializes the analytics string and the prefix needed for collecting the necessary settings
	 * from the corresponding SeedPreferences.
	 * 
	 * @param type
	 * @param dataTypeIndex
	 * @return Returns the SettingsPrefix string which will begin each SeedPreference key.
	 */
	public String setType(DataType type, int dataTypeIndex) {
		setDataType(type);
		setDataTypeIndex(dataTypeIndex);
		mSettingsPrefix = DataType.getSettingsPrefix(type, dataTypeIndex);
		
		// set the analytics settings
		String analyticString = getDataType().name() + getDataTypeIndex();
		if(type == DataType.List) {
			analyticString += " Item";
		}
		setAnalyticString(analyticString);
		
		return mSettingsPrefix;
	}
	
	/**
	 * The resource string is a format pattern whose placeholders onCreateLoader fills in. Types
	 * with no URI print a stack trace and return null.
	 */
	private String getUriStringByDataType(DataType dataType) {
		Resources res = getResources();
		String uri;

		switch (dataType) {
		case Event:
			uri = res.getString(R.string.event_uri);
			break;
		case Item:
			uri = res.getString(R.string.item_uri);
			break;
		case Vendor:
			uri = res.getString(R.string.vendor_uri);
			break;
		case SubItem:
			uri = res.getString(R.string.subitem_uri);
			break;
		case VendorItem:
			uri = res.getString(R.string.vendor_item_uri);
			break;
		case List:
			uri = res.getString(R.string.generic_list_item_uri);
			break;
		case Sponsor:
			uri = res.getString(R.string.sponsor_uri);
			break;
		default:
			uri = null;
			Exception ex = new Exception("No detail uri associated with dataType " + dataType.name());
			ex.printStackTrace();
			break;
		}
		return uri;
	}	
	
	/**
	 * Starts from the per-type projection array and appends computed columns in a fixed order:
	 * favorite, vote, rating, note, the two map columns (which are always added), then the totals.
	 * For example, an Item with only favorites and ratings enabled gets its base columns plus
	 * Favorite, Rating, MapLocation and MapName.
	 */
	private String[] getProjectionStringArrayByDataType(DataType dataType) {
		Resources res = getResources();
		String[] proj;
		
		switch (dataType) {
		case Event:
			proj = res.getStringArray(R.array.event_projection);
			break;
		case Item:
			proj = res.getStringArray(R.array.item_projection);
			break;
		case Vendor:
			proj = res.getStringArray(R.array.vendor_projection);
			break;			
		case SubItem:
			proj = res.getStringArray(R.array.subitem_projection);
			break;
		case VendorItem:
			proj = res.getStringArray(R.array.vendor_item_projection);
			break;
		case List:
			proj = res.getStringArray(R.array.generic_list_item_projection);
			break;
		case Sponsor:
			proj = res.getStringArray(R.array.sponsor_projection);
			break;
		default:
			proj = null;
			Exception ex = new Exception("No detail projection associated with dataType " + dataType.name());
			ex.printStackTrace();
			break;
		}
		
		// if this data type has favorites or ratings enabled add those fields, otherwise discard them
		boolean favoritesEnabled = SeedPreferences.hasFlag(dataType, getDataTypeIndex(), UserDataFlags.FavoritesEnabled);
		boolean useNotes = SeedPreferences.hasFlag(dataType, getDataTypeIndex(), DetailSettingsFlags.UseNotes);
		boolean ratingsEnabled = SeedPreferences.hasFlag(dataType, getDataTypeIndex(), UserDataFlags.RatingsEnabled);
		boolean votesEnabled = SeedPreferences.hasFlag(dataType, getDataTypeIndex(), UserDataFlags.VotesEnabled);
		boolean totalFavoritesEnabled = SeedPreferences.hasFlag(dataType, getDataTypeIndex(), UserDataFlags.TotalFavoritesEnabled);
		boolean avgRatingEnabled = SeedPreferences.hasFlag(dataType, getDataTypeIndex(), UserDataFlags.AvgRatingEnabled);
		boolean totalVotesEnabled = SeedPreferences.hasFlag(dataType, getDataTypeIndex(), UserDataFlags.TotalVotesEnabled);
		
		if(favoritesEnabled) {
			// A missing UserData value reads as 0 and any positive value as 1, so Favorite is
			// always 0 or 1.
			String[] favoritesProjection = {"IFNULL(UserData.Favorite > 0, 0) AS Favorite"};
			proj = ArrayUtils.concat(proj, favoritesProjection);
		}
		
		if(votesEnabled) {
			String[] votesProjection = {"IFNULL(UserData.Vote > 0, 0) AS Vote"};
			proj = ArrayUtils.concat(proj, votesProjection);
		}
		
		if(ratingsEnabled) {
			// Unlike Favorite and Vote, the rating keeps its stored value; only a missing value
			// becomes 0.
			String[] ratingProjection = {"IFNULL(UserData.Rating, 0) AS Rating"};
			proj = ArrayUtils.concat(proj, ratingProjection);
		}

		if(useNotes) {
			String[] favoritesProjection = {"Notes.Note AS Notes"};
			proj = ArrayUtils.concat(proj, favoritesProjection);
		}
		
		String[] mapProjection = {"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"};
		proj = ArrayUtils.concat(proj, mapProjection);
		
		// All five totals columns are added together once any single totals flag is on.
		if(totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
			String[] userDataProjection = {"UserDataTotals.ParentID AS ParentID",
					"UserDataTotals.ParentType AS ParentType",
					"UserDataTotals.TotalFavorites AS TotalFavorites",
					"UserDataTotals.TotalVotes AS TotalVotes",
					"UserDataTotals.AverageRating AS AverageRating"};
			proj = ArrayUtils.concat(proj, userDataProjection);
		}
		
		return proj;
	}
	
	/**
	 * Only MainCursor and ComponentCursor are built here; any other id returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		DataDetailLoaderId loaderId = DataDetailLoaderId.fromInt(id);
		CursorLoader loader = null;
		
		String uriString;
		String sortOrder = null;
		String[] projection;
		String selection = null;
		String[] selectionArgs = null;
		Resources res = getResources();
		
		switch(loaderId) {
		case MainCursor:
			projection = getProjectionStringArrayByDataType(getDataType());
			String dataURI = getUriStringByDataType(getDataType());
			// Each type's URI pattern takes different arguments: List takes package, list index
			// and shown id; Event takes package, shown id and time association id; every other
			// type takes package and shown id.
			if(getDataType() == DataType.List) {
				uriString = String.format(dataURI, getActivity().getPackageName(), getDataTypeIndex(), getShownID());
			} else if(getDataType() == DataType.Event) {
				uriString = String.format(dataURI, getActivity().getPackageName(), getShownID(), getTimeAssociationID());
			} else {
				uriString = String.format(dataURI, getActivity().getPackageName(), getShownID());
			}
			break;
		case ComponentCursor:
			// The data type is formatted through its string form. Sorting by SortId puts controls
			// on screen in their configured order.
			uriString = String.format(res.getString(R.string.detail_content_controls_uri), getActivity().getPackageName(), getDataType(), getDataTypeIndex());
			projection = res.getStringArray(R.array.detail_content_controls_projection);
			sortOrder = "SortId ASC";
			break;
		default:
			return null;
		}
		
		// Selection and its arguments stay null, so filtering is carried entirely by the URI.
		loader = new CursorLoader(getActivity(), Uri.parse(uriString), projection, selection, selectionArgs, sortOrder);
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		DataDetailLoaderId loaderId = DataDetailLoaderId.fromInt(loader.getId());

		switch (loaderId) {
		case MainCursor:
			// The detail object must be bound before the component loader starts, because
			// initControl does nothing while mDetailObject is null.
			mDetailObject = loadData(data);
			mCallBack.detailFragmentDataLoaded();	
			getLoaderManager().initLoader(DataDetailLoaderId.ComponentCursor.toInt(), null, this);
			break;
		case ComponentCursor:
			loadComponentData(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		DataDetailLoaderId loaderId = DataDetailLoaderId.fromInt(loader.getId());
		
		// Only the main cursor's reset clears the adapter; the component cursor is not held after
		// its rows are turned into views.
		if (loaderId == DataDetailLoaderId.MainCursor) {
			mAdapter.swapCursor(null);
		}
	}
	
	protected DataDetailCursorAdapter getAdapter() {
		// A missing "DetailTextColor" setting falls back to the given string, which is parsed by
		// ColorUtils.
		return new DataDetailCursorAdapter(getActivity(), null, ColorUtils.parseColorSetting(getSettings().getString("DetailTextColor", "FF40FF00")), getSkin());
	}
	
	protected void loadComponentData(Cursor c) {
		((LinearLayout)getView().findViewById(R.id.detail_layout)).removeAllViews();
		if(c.moveToFirst()) {
			do {
				initControl(c);
			}
			while (c.moveToNext());
		}
	}
	
	/**
	 * Builds the view for one component row, wraps it in a holder and appends it to detail_layout.
	 * List, list-button and map holders start GONE, and their loaders or the activity are handed
	 * the holder.
	 */
	protected void initControl(Cursor c) {
		if(mDetailObject != null) {
			DetailContentHolderControl contentHolder = null;
			// The key is "Custom" plus the settings prefix plus "minimizedHeight"; 175 is used
			// when it is absent.
			int minimizedHeight = getSettings().getInt("Custom" + mSettingsPrefix + "minimizedHeight", 175);
			ContentTypes contentType = ContentTypes.fromInt(c.getInt(c.getColumnIndex("ControlType")));
			int controlTypeIndex = c.getInt(c.getColumnIndex("ControlTypeIndex"));
			String title = c.getString(c.getColumnIndex("Title"));
			String baseFileDir = ((BaseFragmentActivity)getActivity()).getSkinPath();
			// The row's Custom column is resolved against the detail object. A non-null result
			// overrides the default field for the web page URL, description, main image and title.
			String customAtt = mDetailObject.getCustomAttByString(c.getString(c.getColumnIndex("Custom")));
			
			switch(contentType) {
			case ListItems:
			case ListVendors:
			case ListSubItems:
			case ListEvents:
			case ListVendorItems:
			case ListCustom:
				DetailEmbeddedList embeddedList = new DetailEmbeddedList(getActivity(), baseFileDir, mDetailObject.id, 
						getDataType(), getDataTypeIndex(), title);
				contentHolder = new DetailContentHolderControl(getActivity(), embeddedList, minimizedHeight, false, title, getSettings(), embeddedList);
				contentHolder.setVisibility(View.GONE);
				// The loader id comes from the content type, so each list kind uses its own
				// loader, and onResume can later find it through getLoaderId.
				embeddedList.initLoader(getLoaderManager(), DataDetailLoaderId.getLoaderIdFromContentType(contentType), controlTypeIndex, contentHolder.getListLoaderListener());
				break;
			case ListLinks:
				embeddedList = new DetailEmbeddedLinksList(getActivity(), baseFileDir, mDetailObject.id,
						getDataType(), getDataTypeIndex(), title);
				// Link lists are built with true in the fourth argument and null as the last
				// argument, where regular lists pass false and the list itself.
				contentHolder = new DetailContentHolderControl(getActivity(), embeddedList, minimizedHeight, true, title, getSettings(), null);
				contentHolder.setVisibility(View.GONE);
				embeddedList.initLoader(getLoaderManager(), DataDetailLoaderId.ListLinks, controlTypeIndex, contentHolder.getListLoaderListener());
				break;
			case ButtonItems:
			case ButtonVendors:
			case ButtonSubItems:
			case ButtonEvents:
			case ButtonVendorItems:
			case ButtonCustom:
				DetailListButton listButton = new DetailListButton(getActivity(), mDetailObject.id, getDataType(), 
						DataDetailLoaderId.getDataTypeFromContentType(contentType), controlTypeIndex, title);
				contentHolder = new DetailContentHolderControl(getActivity(), listButton, null, false, null, getSettings(), null);
				contentHolder.setVisibility(View.GONE);
				listButton.initLoader(getLoaderManager(), contentHolder);
				break;
			case StaticDetailActionButton:
				StaticDetailActionButton buttonControl = new StaticDetailActionButton(getActivity(), getSkin(), getSettings(), mDetailObject);
				contentHolder = new DetailContentHolderControl(getActivity(), buttonControl, null, false, null, getSettings(), null);
				// This button's loader uses the ListLinks loader id, the same id a links list
				// uses.
				buttonControl.initLoader(getLoaderManager(), DataDetailLoaderId.ListLinks, controlTypeIndex, contentHolder.getControlLoaderListener());
				break;
			case EmbeddedWebPage:
				String wholeURL = customAtt;
				if(wholeURL == null) {
					wholeURL = mDetailObject.embeddedPageUrl;
				}
				// When neither the custom attribute nor embeddedPageUrl gives a URL, no holder is
				// made and nothing is added.
				if(!StringUtils.isNullOrEmpty(wholeURL)) {
					DetailWebView web = new DetailWebView(getActivity(), getSettings(), wholeURL);
					contentHolder = new DetailContentHolderControl(getActivity(), web, null, true, title, getSettings(), null);
				}
				break;
			case EmbeddedSlideshow:
				// A feedId of 0 means no slideshow, so no control is added.
				if(mDetailObject.feedId != 0) {
					DetailSlideshowView imageView = new DetailSlideshowView(getActivity(), getSettings(), getSkin(), mDetailObject.feedId);
					contentHolder = new DetailContentHolderControl(getActivity(), imageView, null, true, title, getSettings(), null);
				}
				break;	
			case Map:
				SeedPreferences prefs = SeedPreferences.getSettings(getActivity());
				// The map id comes from the prefix plus "MapId". A value of 0 means no map, and
				// otherwise the activity receives the map and its hidden holder.
				int mapId = prefs.getInt(String.format("%1$sMapId", mSettingsPrefix), 0);
				if(mapId != 0) {
					CTDetailMapView mapview = new CTDetailMapView(getActivity(), mapId, mDetailObject.id, getDataType(), getDataTypeIndex(), -1);
					contentHolder = new DetailContentHolderControl(getActivity(), mapview, null, false,title, getSettings(), null);
					contentHolder.setVisibility(View.GONE);
					mCallBack.detailMapLoaded((int) mDetailObject.id, mapId, mapview, contentHolder);
				}
				break;
			case DescriptionText:
				String descripText;
				if(customAtt != null) {
					descripText = customAtt;
				} else {
					descripText = mDetailObject.description;
				}
				if(!StringUtils.isNullOrEmpty(descripText)) {
					DetailTextControlView description = new DetailTextControlView(getActivity(), DetailTextControlView.DetailTextControlType.Description, descripText, getSettings(), mSettingsPrefix);
					contentHolder = new DetailContentHolderControl(getActivity(), description, minimizedHeight, true, title, getSettings(), null);
					// mExpandDescription is set in onActivityCreated, before any component row
					// arrives.
					if(mExpandDescription) {
						contentHolder.forceExpansion();
					}
				}
				break;
			case SubheadingText:	
				String[] lines = null;
				
				// The lines array is built only when at least one of the five lines is non-empty,
				// and otherwise stays null.
				if(!StringUtils.isNullOrEmpty(mDetailObject.line1) ||
						!StringUtils.isNullOrEmpty(mDetailObject.line2) ||
						!StringUtils.isNullOrEmpty(mDetailObject.line3) ||
						!StringUtils.isNullOrEmpty(mDetailObject.line4) ||
						!StringUtils.isNullOrEmpty(mDetailObject.line5))
				{
					lines = new String[5];
					lines[0] = mDetailObject.line1;
					lines[1] = mDetailObject.line2;
					lines[2] = mDetailObject.line3;
					lines[3] = mDetailObject.line4;
					lines[4] = mDetailObject.line5;
				}
				
				SubheaderControl subheaderControl = new SubheaderControl(getActivity(), lines, mDetailObject.aveRating, mDetailObject.totalVotes, getSettings(), mSettingsPrefix);
				contentHolder = new DetailContentHolderControl(getActivity(), subheaderControl, null, true, title, getSettings(), null);
				// The subheader is still built but hidden when it has no lines, an average rating
				// of 0 and 0 total votes.
				if(lines == null && mDetailObject.aveRating == 0 && mDetailObject.totalVotes == 0) {
					contentHolder.setVisibility(View.GONE);
				}
				break;
			case SubmenuButtonBar:
				CTContainerClear clrCtn = new CTContainerClear(getActivity());
				CTComponentLinkbar submenuBar = new CTComponentLinkbar(getActivity(), clrCtn, getSettings(), mSettingsPrefix, mDetailObject);
				clrCtn.addView(submenuBar);
				contentHolder = new DetailContentHolderControl(getActivity(), clrCtn, null, false, null, getSettings(), null);
				break;
			case UserDataRatingsEditControl:
				if(SeedPreferences.hasFlag(mSettingsPrefix, UserDataFlags.RatingsEnabled)) {
					// Events key their user data by the time association id, and every other type
					// by the shown id, matching getFavoriteHolder.
					DetailRatingControlView ratingControl = new DetailRatingControlView(getActivity(), getSettings(), getSkin(),  
							(getDataType() == DataType.Event ? getTimeAssociationID() : getShownID()), getDataType(), getDataTypeIndex(), 
							mDetailObject.myRating, mDetailObject.aveRating);
					contentHolder = new DetailContentHolderControl(getActivity(), ratingControl, null, true, title, getSettings(), null);
				}
				break;
			case UserDataVotesEditControl:
				if(SeedPreferences.hasFlag(mSettingsPrefix, UserDataFlags.VotesEnabled)) {
					DetailVotingControlView votingControl = new DetailVotingControlView(getActivity(), getSettings(), getSkin(), 
							(getDataType() == DataType.Event ? getTimeAssociationID() : getShownID()), getDataType(), getDataTypeIndex(), 
							mDetailObject.name, mDetailObject.isVoted, mDetailObject.totalVotes, this);
					// The listener is read when the control is built, so
					// setOnUserDataChangeListener has to run before the components load. Passing
					// this fragment lets the control show dialogs through showDialogFragment.
					votingControl.setOnUserDataChangeListener(mUserDataChangeListener);
					contentHolder = new DetailContentHolderControl(getActivity(), votingControl, null, true, title, getSettings(), null);
				}
				break;
			case MainImage:
				String imageName = customAtt;
				if(imageName == null) {
					imageName = mDetailObject.imageName;
				}
				if(!StringUtils.isNullOrEmpty(imageName)) {
					DetailImageView image = new DetailImageView(getActivity(), getSettings(), getFragmentManager(), getSkin(), imageName);
					contentHolder = new DetailContentHolderControl(getActivity(), image, null, false, null, getSettings(), null);
				}
				break;
			case TitleText:
				String titleString = customAtt;
				if(titleString == null) {
					titleString = mDetailObject.name;
				}
				if(!StringUtils.isNullOrEmpty(titleString)) {
					DetailTextControlView titleControl = new DetailTextControlView(getActivity(), 
							DetailTextControlView.DetailTextControlType.Title, titleString, getSettings(), mSettingsPrefix);
					contentHolder = new DetailContentHolderControl(getActivity(), titleControl, null, false, null, getSettings(), null);
				}
				break;
			case InAppTicketing:
				CTContainerClear childControl = new CTContainerClear(getActivity());
				CTComponentButton buyTicketsButton = new CTComponentButton(getActivity(), childControl);
				buyTicketsButton.setIconDrawable("button_linkbar_tickets.png");
				buyTicketsButton.setText("Buy Tickets");
				// The click dispatches the Ticketing action through URIRouter with an empty
				// property bag.
				buyTicketsButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PropertyBag propertyBag = new PropertyBag();
						URIRouter.launchClassByActionNumber(getActivity(), getActivity(), getSettings(), null, null, DispatchActions.Ticketing, propertyBag);	
					}
				});
				childControl.addView(buyTicketsButton);
				contentHolder = new DetailContentHolderControl(getActivity(), childControl, null, false, null, getSettings(), null);
				break;
			default:
				break;
			}
			
			// Cases whose content was empty or disabled leave contentHolder null, so nothing is
			// added.
			if(contentHolder != null) {
				((LinearLayout)getView().findViewById(R.id.detail_layout)).addView(contentHolder);
			}
		}
	}
	
	protected DataDetailObject loadData(Cursor c) {
		// Uses the instance's start and end time formats, so setInstanceId must run before the
		// main cursor finishes.
		DataDetailObject detailObj = DataDetailObject.bindObjectData(getSettings(), 
				mSettingsPrefix, getDataType(), getDataTypeIndex(), c, 
				Instance.getTimeFormatStartForInstance(getActivity(), getInstanceId()),
				Instance.getTimeFormatEndForInstance(getActivity(), getInstanceId()));
		return detailObj;
	}
	
	/**
	 * Toggles the favorite state and updates the favorite count
	 * 
	 * @param override_panda If true, toggle the favorite state; otherwise only report it
	 * @return Whether this listItem is favorited or not
	 */
	public boolean favoriteTouch(Boolean override_panda) {
		// Passing false only reports the current state. Any call needs the main cursor to have
		// loaded, since it reads mDetailObject.
		if (!override_panda) {
			return mDetailObject.isFavorited;
		}
		
		if (mDetailObject.isFavorited) {
			// The flag is flipped before SeedUtils runs, and the holder is built from the detail
			// object's current fields.
			mDetailObject.isFavorited = false;
			SeedUtils.removeFromFavorites(getActivity(), getSettings(), getFavoriteHolder(), getDataType(), getDataTypeIndex());
			updateFavoritesCount(-1);
		} else {			
			mDetailObject.isFavorited = true;
			SeedUtils.addAsFavorite(getActivity(), getSettings(), getFavoriteHolder(), getDataType(), getDataTypeIndex());
			updateFavoritesCount(1);
		}

		return mDetailObject.isFavorited;
	}

	public void updateNotes(String noteText) {
		// Changes only the in-memory detail object.
		mDetailObject.notes = noteText;
	}
	
	public void socialTouch(String message) {
		Intent intent = new Intent();
		// The target class name comes from formatting getClassName() with "SocialShareActivity". A
		// non-empty message is used as given, and otherwise the object's socialMessage is used.
		intent.setClassName(getActivity().getPackageName(), String.format(getClassName(), "SocialShareActivity"));
		if(!StringUtils.isNullOrEmpty(message)) {
			intent.putExtra("com.seedlabs.message", message);	
		} else {
			intent.putExtra("com.seedlabs.message", mDetailObject.socialMessage);
		}
		startActivity(intent);
	}
	
	public FavoriteHolder getFavoriteHolder() {
		FavoriteHolder favoriteHolder = new FavoriteHolder();
		favoriteHolder.description = mDetailObject.description;
		favoriteHolder.endTime = mDetailObject.endDate;
		// The ids are narrowed to int. The time association id is set only for Events, matching
		// how their user data is keyed.
		favoriteHolder.id = (int)getShownID();
		if(getDataType() == DataType.Event) {
			favoriteHolder.timeAssociationsId = (int)getTimeAssociationID();
		}
		favoriteHolder.location = mDetailObject.location;
		favoriteHolder.name = mDetailObject.name;
		favoriteHolder.startTime = mDetailObject.startDate;
		
		return favoriteHolder;
	}
	
	public DataDetailObject getDetailObject() {
		return mDetailObject;
	}
	
	public void updateFavoritesCount(int change) {
		// Counts change only when TotalFavoritesEnabled is set, and never drop below zero; for
		// example, a total of 0 with a change of -1 becomes -1 and is then reset to 0.
		if(SeedPreferences.hasFlag(mSettingsPrefix, UserDataFlags.TotalFavoritesEnabled)) {
			mDetailObject.totalFavorites += change;
			if(mDetailObject.totalFavorites < 0) {
				mDetailObject.totalFavorites = 0;
			}
		}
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
	
	public void reloadFragment() {
		// Restarting the main loader rebinds the row, and its completion then runs the component
		// step again through onLoadFinished.
		getLoaderManager().restartLoader(DataDetailLoaderId.MainCursor.toInt(), null, this);
	}
	
	public long getTimeAssociationID() {
		return mTimeAssociationID;
	}
	
	public void setTimeAssociationID(long id) {
		mTimeAssociationID = id;
	}
	
	protected boolean expandDescription() {
		return mExpandDescription;
	}
	
	protected void setExpandDescription(boolean expandDescription) {
		mExpandDescription = expandDescription;
	}
	
	public void setInstanceId(long id) {
		mInstanceId = id;
	}
	
	public long getInstanceId() {
		return mInstanceId;
	}
	
	public void setOnUserDataChangeListener(UserDataEditControl.OnUserDataChangeListener userDataListener) {
		mUserDataChangeListener = userDataListener;
	}

	@Override
	public void showDialogFragment(DialogFragment fragment, String tag) {
		fragment.show(getFragmentManager(), tag);
	}
}
