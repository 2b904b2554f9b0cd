/*
 * Builds a slide-out options panel that filters and sorts one data type's list: a favorites-only
 * toggle, a sort choice, pick lists of locations, tags and feeds, and a sync entry for events. The
 * constructor resolves a settings prefix and a filter settings object, creates the reset button,
 * then builds each control from preference flags and from rows queried through the content
 * resolver. Each control's listener writes straight into the shared filter settings object and
 * sets its own dirty flag, then handleResetButton checks those flags to show or hide the reset
 * button and to mark the settings dirty. When the panel closes the settings are saved and a
 * hosting activity that implements OnOptionsPanelListener is told.
 */
package com.obvavia.cventconnect.controllers;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.FeedinatorActivity;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentToggleInput;
import com.obvavia.cventconnect.ctcontrols.components.CTSelectInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerPanel;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.enums.UserDataTotalsType;
import com.obvavia.cventconnect.models.FilterObject;
import com.obvavia.cventconnect.models.FilterSettingsObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.providers.CTProvider;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own panel listener, so closing the panel reaches OnPanelClosed, which
 * saves the filter settings.
 */
public class OptionsPanel extends CTContainerPanel implements CTContainerPanel.PanelListener
{
	/*
	 * Member Variables
	 */
	private int mDataTypeIndex;
	/**
	 * Derived from the data type and index; compared against "Event" and "Feeds" to choose which
	 * controls are built and which dirty flags count.
	 */
	private String mSettingsPrefix;
	/**
	 * Queries include rows whose InstanceId equals this value or 0.
	 */
	private long mInstanceID;
	/**
	 * Each control field stays null when its flag is off or its query returned no rows; reset()
	 * and the getters must cope with that.
	 */
	private CTComponentToggleInput favoritesToggle;
	private CTSelectInput sortinput;
	private CTSelectInput locationinput;
	private CTSelectInput categoriesinput;
	private CTSelectInput feedsinput;
	private CTComponentButton reset;
	/**
	 * The panel's container that hosts the reset button; it is added to and removed from here as
	 * the state changes.
	 */
	private CTContainerClear doStuff;
	private SeedPreferences mSettings;
	/**
	 * State shared by every listener; the controls mutate it directly and it is saved when the
	 * panel closes.
	 */
	private FilterSettingsObject mFilterSettings;

	/**
	 * Each dirty flag is true while its control differs from the default; isStateChanged reads
	 * only these, not the controls themselves.
	 */
	private boolean isSortDirty = false;
	private boolean isLocationDirty = false;
	private boolean isCategoriesDirty = false;
	private boolean isFeedsDirty = false;
	private boolean isFavoritesDirty = false;
	private boolean isResetButtonActive = false;

	private DataType mDataType;

	/*
	 * Constructors
	 */

	public OptionsPanel(BaseFragmentActivity context, DataType datatype, int dataTypeIndex, SeedPreferences settings, long instanceID, FilterSettingsObject filterSettings)
	{
		super(context);
		mDataTypeIndex = dataTypeIndex;
		// Computed before anything else, because both the settings object built below and every
		// setup method read it.
		mSettingsPrefix = DataType.getSettingsPrefix(datatype, dataTypeIndex);
		mInstanceID = instanceID;
		mSettings = settings;
		mDataType = datatype;

		// Without a settings object from the caller, one is loaded from preferences under this
		// prefix.
		if (filterSettings == null)
		{
			mFilterSettings = new FilterSettingsObject(mSettings, mSettingsPrefix);
		}
		else
		{
			mFilterSettings = filterSettings;
		}

		setTitle("Options");

		// Must run after mFilterSettings is assigned, since it reads isDefaultDirty, and before
		// setupPanel, because listeners call handleResetButton, which uses the doStuff field set
		// here.
		setupResetButton();
		setupPanel();

		// Registered last so panel events only arrive once every control is built.
		this.setPanelListener(this);
	}

	/*
	 * Constructor - Uses the currently selected instance
	 */

	public OptionsPanel(BaseFragmentActivity context, DataType datatype, int dataTypeIndex, SeedPreferences settings, FilterSettingsObject filterSettings)
	{
		// Same as the main constructor, with the instance id taken from the currently selected
		// instance in the preferences.
		this(context, datatype, dataTypeIndex, settings, Instance.getSelectedInstanceId(settings), filterSettings);
	}

	/*
	 * This is where I create each option displayed in the panel
	 */

	private void setupPanel()
	{

		// Each setup method calls addView in turn, so this sequence is the order in which the
		// controls are added to the panel.
		setupShowFavoritesOption();

		/* Sort options are not shown for events in landscape */
		if (!(mSettingsPrefix.equals("Event") && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
		{
			setupUserDataSort();
		}

		// The two columns copied from every cursor row into ContentValues; the list setup methods
		// read "_id" and "Name" from them.
		String[] key =
		{ "_id", "Name" };

		// All three queries run on every construction; each setup method then decides from flags
		// and row count whether to show anything.
		setupLocationList(CTProvider.grabContentFromCursor(fetchAllLocations(), key));
		setupCategoriesList(CTProvider.grabContentFromCursor(fetchAllTags(), key));
		setupFeedsList(CTProvider.grabContentFromCursor(fetchAllFeeds(), key));

		setupSync();

	}

	/*
	 * This function adds the show favorites toggle if favorites are enabled
	 */
	public void setupShowFavoritesOption()
	{
		// With the flag off the toggle is never built, favoritesToggle stays null and
		// isFavoritesDirty stays false.
		if (SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.FavoritesEnabled))
		{
			favoritesToggle = new CTComponentToggleInput(mContext, this.getRootContainer(), mContext.getResources().getString(R.string.dialog_sort_favorites_label));

			favoritesToggle.setIcon("ind_select_favorites.png");

			// The label depends on the data type, and the starting state comes from the saved
			// settings.
			favoritesToggle.setActionText(mDataType == DataType.Event ? "Only show My Bookmarks" : "Only show My Favorites", mFilterSettings.showFavoritesChecked);

			favoritesToggle.addOnActionPressedListener(new CTComponentToggleInput.OnActionPressedListener()
			{

				public void OnItemSelected(boolean isSelected, View v)
				{
					mFilterSettings.showFavoritesChecked = isSelected;
					// Checked counts as a change from the default and unchecked as no change, so
					// the flag simply mirrors the toggle.
					isFavoritesDirty = isSelected;
					handleResetButton();
				}
			});

			this.addView(favoritesToggle);
		}
	}

	/*
	 * This function sets up the available user data sorting options
	 */

	public void setupUserDataSort()
	{
		// These three flags decide which sort entries exist; if all are off no sort control is
		// built and sortinput stays null.
		boolean favoritesEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
		boolean ratingsEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.AvgRatingEnabled);
		boolean votesEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.TotalVotesEnabled);

		String defaultSelectedLabel;

		List<String> items = new ArrayList<String>();

		if (favoritesEnabled || ratingsEnabled || votesEnabled)
		{
			// Events sort by date by default, every other prefix by the resource's default label;
			// this label is always the first entry.
			if (mSettingsPrefix.equals("Event"))
			{
				defaultSelectedLabel = "Date";
			}
			else
			{
				defaultSelectedLabel = mContext.getResources().getString(R.string.dialog_sort_default_label);
			}

			items.add(defaultSelectedLabel);

			if (favoritesEnabled)
			{
				items.add(mContext.getResources().getString(R.string.dialog_sort_favorites_label));
			}
			if (ratingsEnabled)
			{
				items.add(mContext.getResources().getString(R.string.dialog_sort_ratings_label));
			}
			if (votesEnabled)
			{
				items.add(mContext.getResources().getString(R.string.dialog_sort_votes_label));
			}

			sortinput = new CTSelectInput(mContext, this.getRootContainer(), 0, "Sort By", items);

			// A saved sort other than NONE marks the sort as dirty straight away, so a later
			// change to another control still counts it when deciding on the reset button.
			if (mFilterSettings.userDataToSortBy == UserDataTotalsType.FAVORITES)
			{
				isSortDirty = true;
				// Selection here is by literal labels, while the items come from string resources,
				// so these labels and the resource text must stay in step.
				sortinput.setSelected("Favorites", true);
			}
			else if (mFilterSettings.userDataToSortBy == UserDataTotalsType.AVERAGERATING)
			{
				isSortDirty = true;
				sortinput.setSelected("Ratings", true);
			}
			else if (mFilterSettings.userDataToSortBy == UserDataTotalsType.VOTES)
			{
				isSortDirty = true;
				sortinput.setSelected("Votes", true);
			}
			else
			{
				if (mSettingsPrefix.equals("Event"))
				{
					isSortDirty = false;
					sortinput.setSelected(defaultSelectedLabel, true);
				}
				else
				{
					isSortDirty = false;
					sortinput.setSelected("Alpha", true);
				}
			}

			// The listener is attached only after the initial selection above has been applied.
			registerSortUserDataListener();

			this.addView(sortinput);
		}
	}

	/*
	 * Creates the filter by location list for events
	 */

	public void setupLocationList(ArrayList<ContentValues> locations)
	{
		// Needs the location flag, the "Event" prefix and at least one row; otherwise
		// locationinput stays null.
		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterByLocationEnabled) && mSettingsPrefix.equals("Event") && (locations != null && locations.size() > 0))
		{
			locationinput = new CTSelectInput(mContext, this.getRootContainer(), 1);
			locationinput.setInputLabel(mContext.getResources().getString(R.string.dialog_all_locations_label));

			locationinput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener()
			{

				public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected)
				{
					// Each item carries its FilterObject as the tag given to addItem, which is how
					// the listener recovers which row changed.
					FilterObject tag = (FilterObject) v.getTag();
					locationCheckboxLogic(tag, isSelected);
					handleResetButton();
				}
			});

			for (ContentValues item : locations)
			{
				FilterObject filterObject = new FilterObject();
				filterObject._id = item.getAsInteger("_id");
				filterObject.name = item.getAsString("Name");

				// If All Locations was selected, we dont want to pre-select any
				// List items
				if (mFilterSettings.selectAllLocations)
				{
					locationinput.addItem(filterObject.name, false, null, filterObject);
				}
				else
				{
					// contains uses FilterObject equality, so a saved selection matches a freshly
					// built row object only as far as that equality allows.
					if (mFilterSettings.selectedLocations.contains(filterObject))
					{
						locationinput.addItem(filterObject.name, true, null, filterObject);
					}
					else
					{
						locationinput.addItem(filterObject.name, false, null, filterObject);
					}
				}
			}

			this.addView(locationinput);
		}
	}

	/*
	 * Creates the filter by tags list
	 */

	public void setupCategoriesList(ArrayList<ContentValues> categories)
	{
		// Unlike locations, tags are offered for any prefix whose categories flag is set and whose
		// query returned rows.
		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterByCategoriesEnabled) && (categories != null && categories.size() > 0))
		{
			categoriesinput = new CTSelectInput(mContext, this.getRootContainer(), 1);
			categoriesinput.setInputLabel(mContext.getResources().getString(R.string.dialog_all_tags_label));

			categoriesinput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener()
			{

				public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected)
				{
					FilterObject tag = (FilterObject) v.getTag();
					categoriesCheckboxLogic(tag, isSelected);
					handleResetButton();
				}
			});

			for (ContentValues item : categories)
			{
				FilterObject filterObject = new FilterObject();
				filterObject._id = item.getAsInteger("_id");
				filterObject.name = item.getAsString("Name");

				// If All Categories was selected, we dont want to pre-select
				// any List items
				if (mFilterSettings.selectAllTags)
				{
					categoriesinput.addItem(filterObject.name, false, null, filterObject);
				}
				else
				{
					if (mFilterSettings.selectedTags.contains(filterObject))
					{
						categoriesinput.addItem(filterObject.name, true, null, filterObject);
					}
					else
					{
						categoriesinput.addItem(filterObject.name, false, null, filterObject);
					}
				}
			}

			this.addView(categoriesinput);
		}
	}

	/*
	 * Creates/Updates the filter feed list
	 */

	public void setupFeedsList(ArrayList<ContentValues> feeds)
	{
		// Feeds are offered only under the "Feeds" prefix and only when the group has rows.
		if (mSettingsPrefix.equals("Feeds") && (feeds != null && feeds.size() > 0))
		{
			feedsinput = new CTSelectInput(mContext, this.getRootContainer(), 0);

			if (mContext instanceof FeedinatorActivity)
			{
				// Inside that activity the label comes from the launching intent's extras, falling
				// back to "Feeds" when the key is absent.
				feedsinput.setInputLabel(((FeedinatorActivity) mContext).getIntent().getExtras().getString("com.seedlabs.pagetitle", "Feeds"));
			}
			else
			{
				feedsinput.setInputLabel(mContext.getResources().getString(R.string.dialog_all_feeds_label));
			}

			feedsinput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener()
			{

				public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected)
				{
					FilterObject tag = (FilterObject) v.getTag();
					// The count includes the synthetic "All" entry, which feedCheckboxLogic relies
					// on when deciding whether every feed is selected.
					feedCheckboxLogic(tag, isSelected, feedsinput.getItemCount());
					handleResetButton();
				}
			});

			// The "All" entry has no _id and is recognised later only by the name "All Feeds".
			FilterObject allfeeds = new FilterObject();
			allfeeds.name = "All Feeds";

			if (mFilterSettings.selectAllFeeds)
			{
				feedsinput.addItem("All", true, null, allfeeds);
			}
			else
			{
				feedsinput.addItem("All", false, null, allfeeds);
			}

			for (ContentValues item : feeds)
			{
				FilterObject filterObject = new FilterObject();
				filterObject._id = item.getAsInteger("_id");
				filterObject.name = item.getAsString("Name");

				// If All feeds was selected, we dont want to pre-select any
				// List items
				if (mFilterSettings.selectAllFeeds)
				{
					feedsinput.addItem(filterObject.name, false, null, filterObject);
				}
				else
				{
					if (mFilterSettings.selectedFeeds.contains(filterObject))
					{
						feedsinput.addItem(filterObject.name, true, null, filterObject);
					}
					else
					{
						feedsinput.addItem(filterObject.name, false, null, filterObject);
					}
				}
			}

			this.addView(feedsinput);
		}
	}

	/*
	 * Set up the sync UI if sync is enabled. Presently sync is only for the
	 * event section.
	 */
	private void setupSync()
	{
		// Shown only for events and only when the general sync flag is on.
		if (mDataType == DataType.Event && SeedPreferences.hasFlag(GeneralSettingsFlags.SyncEnabled))
		{
			CTContainerClear syncContainer = new CTContainerClear(mContext, this.getRootContainer());

			// Text
			CTComponentText title = new CTComponentText(mContext, syncContainer);

			// Sync button
			CTComponentButton syncButton = new CTComponentButton(mContext, syncContainer);

			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			title.setTypeface(null, Typeface.BOLD);

			title.setText("Sync Schedule");
			syncButton.setText("Sync");
			syncButton.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					onSyncSchedulePressed();
				}
			});

			syncContainer.addView(title);
			syncContainer.addView(syncButton);
			this.addView(syncContainer);
		}
	}

	/*
	 * This function is called when the sync button is pressed
	 */
	private void onSyncSchedulePressed()
	{
		// Let's add the two options Push and Pull in a modal
		CTContainerModal doStuffSync = new CTContainerModal(mContext, "Sync schedule", true);

		CTComponentButton pushButton = new CTComponentButton(mContext, doStuffSync);

		pushButton.setBottomMargin(getPx(10));
		pushButton.init();
		pushButton.setText("Push changes");
		pushButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});

		CTComponentButton pullButton = new CTComponentButton(mContext, doStuffSync);

		pullButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});

		pullButton.setText("Pull changes");

		doStuffSync.addView(pushButton);
		doStuffSync.addView(pullButton);

		doStuffSync.show();
	}

	/*
	 * If one of the sort options is selected, we update that options variable
	 */
	private void registerSortUserDataListener()
	{
		// Maps the chosen label back to a sort type by comparing it with the resource strings;
		// "Date" also maps to NONE, because events use it as their default label.
		sortinput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener()
		{

			public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected)
			{
				if (name.equals(mContext.getResources().getString(R.string.dialog_sort_default_label)) || name.equals("Date"))
				{
					isSortDirty = false;
					mFilterSettings.userDataToSortBy = UserDataTotalsType.NONE;
				}
				else if (name.equals(mContext.getResources().getString(R.string.dialog_sort_favorites_label)))
				{
					isSortDirty = true;
					mFilterSettings.userDataToSortBy = UserDataTotalsType.FAVORITES;
				}
				else if (name.equals(mContext.getResources().getString(R.string.dialog_sort_ratings_label)))
				{
					isSortDirty = true;
					mFilterSettings.userDataToSortBy = UserDataTotalsType.AVERAGERATING;
				}
				else if (name.equals(mContext.getResources().getString(R.string.dialog_sort_votes_label)))
				{
					isSortDirty = true;
					mFilterSettings.userDataToSortBy = UserDataTotalsType.VOTES;
				}

				handleResetButton();
			}
		});
	}

	private Cursor fetchAllLocations()
	{

		// The complete SQL statement travels in the selection argument of the provider query, with
		// a null projection and no arguments.
		String sqlStatement = getLocationsSql(mInstanceID, mSettingsPrefix);

		Log.v("SQL Locations", sqlStatement);

		// The provider URI is the resource's format string filled with the app's package name; the
		// same URI serves all three fetch methods.
		Cursor c = mContext.getContentResolver()
				.query(Uri.parse(String.format(mContext.getResources().getString(R.string.sql_uri), mContext.getPackageName())), null, sqlStatement, null, null);

		return c;
	}

	
	private Cursor fetchAllTags() {

		// The tag query joins whichever table belongs to the data type; lists filter on ListNumber
		// and other types on DataTypeIndex.
		String tables_string = SeedUtils.getTableNameForDataType(mDataType);
		String indextablecolumnwhere;

		if (mDataType == DataType.List) {
			indextablecolumnwhere = "ListNumber";
		} else {
			indextablecolumnwhere = "DataTypeIndex";
		}

		StringBuilder sb = new StringBuilder();

		// Selects distinct tags linked through TagAssociations to rows of that table, ordered by
		// SortID then Name; DISTINCT collapses tags linked to several rows.
		sb.append("SELECT DISTINCT T._id as _id, T.Name AS Name, TA.SortId AS SortID FROM Tags T JOIN TagAssociations TA ON T._id = TA.TagId");
		sb.append(" JOIN ");
		sb.append(tables_string);
		sb.append(" ON TA.ParentId = ");
		sb.append(tables_string);
		sb.append("._id");
		// The instance join is appended before WHERE, since the unqualified InstanceId filter
		// below relies on what it joins.
		sb.append(SeedUtils.getJoinStringForInstanceTable(mDataType));
		sb.append(" WHERE (InstanceId = ");
		sb.append(mInstanceID);
		sb.append(" OR InstanceId = 0)");

		// Restricts associations to parents of this data type, and to parent rows whose index
		// column equals mDataTypeIndex or 0; with index 2, rows with index 2 or 0 qualify.
		sb.append(" AND TA.ParentType = ");
		sb.append(mDataType.toInt());
		sb.append(" AND TA.ParentId IN (SELECT _id FROM ");
		sb.append(tables_string);
		sb.append(" WHERE ");
		sb.append(indextablecolumnwhere);
		sb.append(" = ");
		sb.append(mDataTypeIndex);
		sb.append(" OR ");
		sb.append(indextablecolumnwhere);
		sb.append(" = 0)");

		sb.append(" ORDER BY SortID, Name");

		Log.v("SQL Tags", sb.toString());

		Cursor c = mContext.getContentResolver()
				.query(Uri.parse(String.format(mContext.getResources().getString(R.string.sql_uri), mContext.getPackageName())), null, sb.toString(), null, null);

		return c;

	}

	private Cursor fetchAllFeeds()
	{
		long instanceID = mInstanceID;
		int feedsGroup = mDataTypeIndex;

		// Feeds of this instance or instance 0 whose group id equals the data type index, compared
		// as a quoted string and ordered by SortID.
		Cursor c = mContext.getContentResolver().query(Uri.parse(String.format(mContext.getResources().getString(R.string.sql_uri), mContext.getPackageName())), null,
				"SELECT * FROM FeedinatorFeeds WHERE (FeedinatorFeeds.InstanceID = 0 OR  FeedinatorFeeds.InstanceID = " + instanceID + ") AND FeedinatorFeeds.FeedinatorGroupId = '"
						+ feedsGroup + "' ORDER BY FeedinatorFeeds.SortID", null, null);

		return c;
	}

	/*
	 * Builds the query for the locations of the given instance; for events only
	 * locations used by an event are included
	 */
	public static String getLocationsSql(long instanceId, String settingsPrefix)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT DISTINCT L._id as _id, L.Name AS Name, L.SortID AS SortID FROM Locations L");

		if (settingsPrefix.equals("Event"))
		{
			// The join keeps only locations used by some event; DISTINCT then removes the repeats
			// when several events share one location.
			sb.append(" INNER JOIN Events E ON L._id == E.LocationID");
		}

		sb.append(" WHERE (L.InstanceID = ");
		sb.append(instanceId);
		sb.append(" OR L.InstanceID = 0) ORDER BY SortID, Name");

		return sb.toString();
	}

	/*
	 * Handles a location check being (checked/unchecked)
	 */
	private void locationCheckboxLogic(FilterObject fo, boolean isSelected)
	{

		// An item without a FilterObject tag is ignored and no flags change.
		if (fo != null)
		{
			// Continue
			if (isSelected)
			{// Item Selected
				// The contains checks keep each location in the list at most once and make a
				// removal of an absent item harmless.
				if (!mFilterSettings.selectedLocations.contains(fo))
				{
					mFilterSettings.selectedLocations.add(fo);
				}
			}
			else
			{// Item Removed
				if (mFilterSettings.selectedLocations.contains(fo))
				{
					mFilterSettings.selectedLocations.remove(fo);
				}
			}

			// An empty selection means "all locations", which is the default, so it is not dirty;
			// unchecking the last checked location sets selectAllLocations back to true.
			if (mFilterSettings.selectedLocations.size() == 0)
			{
				isLocationDirty = false;
				mFilterSettings.selectAllLocations = true;
			}
			else
			{
				isLocationDirty = true;
				mFilterSettings.selectAllLocations = false;
			}

		}

	}

	/*
	 * Handles a category check being (checked/unchecked)
	 */
	private void categoriesCheckboxLogic(FilterObject fo, boolean isSelected)
	{

		if (fo != null)
		{
			// Continue

			if (isSelected)
			{// Item Selected
				if (!mFilterSettings.selectedTags.contains(fo))
				{
					mFilterSettings.selectedTags.add(fo);
				}
			}
			else
			{// Item Removed
				if (mFilterSettings.selectedTags.contains(fo))
				{
					mFilterSettings.selectedTags.remove(fo);
				}
			}

			// Same rule as locations: no checked tags means "all tags", the default, so the
			// categories flag clears.
			if (mFilterSettings.selectedTags.size() == 0)
			{
				isCategoriesDirty = false;
				mFilterSettings.selectAllTags = true;
			}
			else
			{
				isCategoriesDirty = true;
				mFilterSettings.selectAllTags = false;
			}

		}

	}

	/*
	 * Handles a feed being (checked/unchecked)
	 */
	private void feedCheckboxLogic(FilterObject fo, boolean isSelected, int size)
	{
		// A real feed was toggled. Any such change marks feeds dirty, and checking one clears the
		// list first, so at most one real feed stays selected.
		if (fo != null && !fo.name.equals("All Feeds"))
		{
			isFeedsDirty = true;
			if (isSelected)
			{// Item Selected
				while (mFilterSettings.selectedFeeds.size() > 0)
				{
					mFilterSettings.selectedFeeds.remove(0);
				}

				mFilterSettings.selectedFeeds.add(fo);

			}
			else
			{// Item Removed

				if (mFilterSettings.selectedFeeds.contains(fo))
				{
					mFilterSettings.selectedFeeds.remove(fo);
				}
			}

			// size counts the "All" entry too. With 3 feeds, size is 4; after picking one feed the
			// list holds 1, which differs from 4, so selectAllFeeds becomes false.
			if (mFilterSettings.selectedFeeds.size() != size)
			{
				mFilterSettings.selectAllFeeds = false;
			}
			else
			{
				mFilterSettings.selectAllFeeds = true;
			}

		}
		else if (fo != null)
		{
			isFeedsDirty = false;
			if (isSelected)
			{
				// Add all
				mFilterSettings.selectAllFeeds = true;
				// getAllItems includes the "All" row itself, so after this loop the list size
				// equals the item count, matching the test above.
				for (View view : feedsinput.getAllItems())
				{
					if (!mFilterSettings.selectedFeeds.contains((FilterObject) view.getTag()))
					{
						mFilterSettings.selectedFeeds.add((FilterObject) view.getTag());
					}
				}
			}
			else
			{
				// Remove all
				mFilterSettings.selectAllFeeds = false;
				// Unchecking "All" empties the selection entirely.
				while (mFilterSettings.selectedFeeds.size() > 0)
				{
					mFilterSettings.selectedFeeds.remove(0);
				}
			}
		}

	}

	/*
	 * If the current selection is different from the default selection, we show
	 * the reset button
	 */
	private void handleResetButton()
	{
		// Changed state shows the button, and showResetButton marks the settings both dirty and
		// non-default; otherwise the button goes, isDefaultDirty clears and isDirty is still set
		// so readers pick up the change.
		if (this.isStateChanged())
		{
			showResetButton();
		}
		else
		{
			removeResetButton();
			mFilterSettings.isDefaultDirty = false;

			// Let those listening know that the state changed
			mFilterSettings.isDirty = true;
		}
	}

	private void showResetButton()
	{
		isResetButtonActive = true;
		// Adding only when the button has no parent keeps it from being attached twice.
		if (reset != null && reset.getParent() == null)
		{
			doStuff.addView(reset);
		}
		mFilterSettings.isDirty = true;
		mFilterSettings.isDefaultDirty = true;
	}

	private void removeResetButton()
	{
		isResetButtonActive = false;
		// Called even when the button is not attached.
		doStuff.removeView(reset);
	}

	private void setupResetButton()
	{
		// The button is created against the panel's container but only attached when the state
		// differs from the default.
		reset = new CTComponentButton(mContext, this.getDoStuffContainer());
		doStuff = this.getDoStuffContainer();

		// Position animations run from 1 to 0 when the button is added and from 0 to 1 when it is
		// removed.
		CTAnimation slide_in = new CTAnimation(mContext, CTAnimation.AnimationProperty.Position, 1, 0);
		CTAnimation slide_out = new CTAnimation(mContext, CTAnimation.AnimationProperty.Position, 0, 1);

		reset.setOnAddAnimation(slide_in);
		reset.setOnRemoveAnimation(slide_out);

		reset.setText("Reset");

		reset.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Restores the controls and settings first, then hides the button.
				reset();
				doStuff.removeView(reset);
			}

		});

		// Settings saved as non-default show the button as soon as the panel opens.
		if (reset != null && reset.getParent() == null && mFilterSettings.isDefaultDirty == true)
		{
			doStuff.addView(reset);
		}
	}

	/*
	 * Checks to see if the current state of the optionspanel matches the
	 * defaults
	 */
	private boolean isStateChanged()
	{
		// Starts true, so for a prefix other than "Event" or "Feeds" any change counts as changed
		// and the reset button stays up.
		boolean result = true;

		if (mSettingsPrefix.equals("Event"))
		{
			// Events ignore the feeds flag, and "Feeds" looks at nothing but it.
			if (isFavoritesDirty == false && isSortDirty == false && isLocationDirty == false && isCategoriesDirty == false)
			{
				result = false;
			}
		}
		else if (mSettingsPrefix.equals("Feeds"))
		{
			if (!isFeedsDirty)
			{
				result = false;
			}
		}

		return result;
	}

	private void reset()
	{
		// The settings object returns to its defaults first; each block below then sets the
		// matching control to agree with it.
		mFilterSettings.resetSettingObject();

		if (SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.FavoritesEnabled))
		{

			if (favoritesToggle != null)
			{
				favoritesToggle.setInitialState(mFilterSettings.showFavoritesChecked);
			}

		}

		if (sortinput != null)
		{
			if (mFilterSettings.userDataToSortBy == UserDataTotalsType.FAVORITES)
			{
				sortinput.setSelected("Favorites", true);
			}
			else if (mFilterSettings.userDataToSortBy == UserDataTotalsType.AVERAGERATING)
			{
				sortinput.setSelected("Ratings", true);
			}
			else if (mFilterSettings.userDataToSortBy == UserDataTotalsType.VOTES)
			{
				sortinput.setSelected("Votes", true);
			}
			else
			{
				if (mSettingsPrefix.equals("Event"))
				{
					sortinput.setSelected("Date", true);
				}
				else
				{
					sortinput.setSelected("Alpha", true);
				}

			}
		}

		// locationinput is null outside "Event" anyway, so in practice only events with the
		// location flag are cleared here.
		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterByLocationEnabled) || !mSettingsPrefix.equals("Event"))
		{
			if (locationinput != null)
			{
				locationinput.clearSelected();
			}
		}

		if (SeedPreferences.hasFlag(mSettingsPrefix, OptionSettingsFlags.FilterByCategoriesEnabled))
		{
			if (categoriesinput != null)
			{
				categoriesinput.clearSelected();
			}
		}

		// The feeds list is only created when there are feeds
		if (mSettingsPrefix.equals("Feeds") && feedsinput != null)
		{
			// Feeds go back to "All" or, failing that, to the first remaining selected feed; an
			// empty list leaves the control as it is.
			if (mFilterSettings.selectAllFeeds)
			{
				feedsinput.setSelected("All", true);
			}
			else
			{
				if (mFilterSettings.selectedFeeds.size() > 0)
				{
					feedsinput.setSelected(mFilterSettings.selectedFeeds.get(0).name, true);
				}
			}
		}

		// Clearing every dirty flag makes the next change be measured against the defaults again.
		isSortDirty = false;
		isLocationDirty = false;
		isCategoriesDirty = false;
		isFeedsDirty = false;
		isFavoritesDirty = false;

		/*
		 * Make sure we set the dirty/default dirty flags at this point
		 */
		mFilterSettings.isDefaultDirty = false;
		// isDirty stays true so anything watching the settings re-reads them after the reset.
		mFilterSettings.isDirty = true;
	}

	/**
	 * These getters return null for any control that was never built.
	 */
	public CTComponentToggleInput getFavoritesToggle()
	{
		return favoritesToggle;
	}

	public CTSelectInput getSortinput()
	{
		return sortinput;
	}

	public CTSelectInput getLocationinput()
	{
		return locationinput;
	}

	public CTSelectInput getCategoriesinput()
	{
		return categoriesinput;
	}

	public CTSelectInput getFeedsinput()
	{
		return feedsinput;
	}

	/**
	 * True between showResetButton and the next removeResetButton.
	 */
	public boolean isResetButtonActive()
	{
		return isResetButtonActive;
	}

	/**
	 * An activity hosting the panel implements this to learn when the panel has been dismissed.
	 */
	public interface OnOptionsPanelListener
	{
		public void optionsPanelDismissed();
	}

    @Override
    public void OnPanelOpen() {

    }

    @Override
    public void OnPanelOpened() {

    }

	@Override
	public void OnPanelClose()
	{

	}

	/**
	 * Settings are saved before the activity is notified, so by the time optionsPanelDismissed
	 * runs the stored values already hold the panel's choices.
	 */
	@Override
	public void OnPanelClosed()
	{
		// Save current settings
		mFilterSettings.saveCurrentSettingObject();

		if (mContext instanceof OnOptionsPanelListener)
		{
			OnOptionsPanelListener u = (OnOptionsPanelListener) mContext;
			u.optionsPanelDismissed();
		}

	}
}
