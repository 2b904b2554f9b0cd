/*
 * Holds the filter and sort choices for one list (favorites only, selected locations, tags and
 * feeds, a sort key and a search string), stores them as JSON in SeedPreferences, and turns them
 * into SQL WHERE fragments and a summary label. Constructors either start from defaults or read
 * the saved JSON back through restoreSavedSettingsObject, and both paths end in init, which sets
 * the filter fields. Callers build a query by passing one StringBuilder through the append*Query
 * methods in turn. Each method adds " AND " only when the builder already holds text, so the
 * fragments can be chained in any order. Methods marked @JsonIgnore stay out of the stored JSON.
 */
package com.obvavia.cventconnect.models;

import android.util.Log;
import android.widget.Toast;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.ListHeaderType;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataTotalsType;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class FilterSettingsObject {

	/**
	 * Only init assigns these two flags here; as public fields they are saved and restored with
	 * the rest of the state.
	 */
	public boolean isDirty = false;
	public boolean isDefaultDirty = false;
	public Map<String, List<FilterObject>> sectionMap;
	public List<FilterObject> selectedLocations;
	public List<FilterObject> selectedTags;
	public List<FilterObject> selectedFeeds;

	public UserDataTotalsType userDataToSortBy;

	public long startDate;
	public long endDate;

	private SeedPreferences mSettings;
	private DataType mDataType;
	private String mSettingsPrefix;

	/**
	 * Appended to the preferences key so that objects sharing a prefix keep separate saved
	 * filters; it stays empty unless the third constructor supplies an ID.
	 */
	private String mInstanceIDString = "";

	public boolean showFavoritesChecked;
	public String searchString;

	/**
	 * True means no restriction on that dimension, and the query builders then ignore the matching
	 * selected list even if it has entries.
	 */
	public boolean selectAllLocations;
	public boolean selectAllTags;
	public boolean selectAllFeeds;
	/**
	 * These are private and have no serialized accessor, so they are not stored; restored objects
	 * start with both false.
	 */
	private boolean mIsMySchedule = false;
	private boolean mIsCustomFilter = false;

	/**
	 * Used by Jackson's readValue, which builds the object and then fills its public fields from
	 * JSON; it sets no preferences reference.
	 */
	public FilterSettingsObject() {

	}

	/**
	 * Starts from defaults without reading saved JSON. When isCustomFilter is true,
	 * saveCurrentSettingObject never writes this object back.
	 */
	public FilterSettingsObject(SeedPreferences pSettings, DataType dataType, String pSettingsPrefix, boolean isCustomFilter) {
		mSettings = pSettings;
		mDataType = dataType;
		mSettingsPrefix = pSettingsPrefix;
		mIsCustomFilter = isCustomFilter;

		init(null);
	}

	/**
	 * Loads the filter saved under prefix + "SavedFilter" with no instance suffix, falling back to
	 * defaults. mDataType stays null here, so toString labels the favorites choice as Favorites.
	 */
	public FilterSettingsObject(SeedPreferences pSettings, String pSettingsPrefix) {
		mSettings = pSettings;
		mSettingsPrefix = pSettingsPrefix;

		restoreSavedSettingsObject();
	}

	/**
	 * Same as above, but the key ends with the instance ID; for example, prefix "Event" with ID 42
	 * reads "EventSavedFilter42".
	 */
	public FilterSettingsObject(SeedPreferences pSettings, String pSettingsPrefix, long pInstanceID) {
		mSettings = pSettings;
		mSettingsPrefix = pSettingsPrefix;
		mInstanceIDString = String.valueOf(pInstanceID);

		restoreSavedSettingsObject();
	}

	/**
	 * With null it applies defaults (nothing filtered, no sort). Otherwise it copies from a
	 * deserialized object and shares its list references instead of copying them. searchString is
	 * reset to empty in both branches, so a saved search is never carried over.
	 */
	private void init(FilterSettingsObject obj) {
		if (obj != null) {
			selectedLocations = obj.selectedLocations;
			selectedTags = obj.selectedTags;
			selectedFeeds = obj.selectedFeeds;
			showFavoritesChecked = obj.showFavoritesChecked;
			searchString = "";
			selectAllLocations = obj.selectAllLocations;
			selectAllTags = obj.selectAllTags;
			selectAllFeeds = obj.selectAllFeeds;
			userDataToSortBy = obj.userDataToSortBy;
			isDirty = obj.isDirty;
			isDefaultDirty = obj.isDefaultDirty;
		} else {
			selectedLocations = new ArrayList<FilterObject>();
			selectedTags = new ArrayList<FilterObject>();
			selectedFeeds = new ArrayList<FilterObject>();
			showFavoritesChecked = false;
			searchString = "";

			selectAllLocations = true;
			selectAllTags = true;
			selectAllFeeds = true;
			userDataToSortBy = UserDataTotalsType.NONE;
			isDirty = false;
			isDefaultDirty = false;
		}
	}
	
	@JsonIgnore
	public void saveCurrentSettingObject() {
		// Custom filters can be modified, but their values are never saved.
		if (!mIsCustomFilter) {
			// Serializes public fields and non-ignored getters. On failure it only prints the
			// trace and leaves json null, so nothing is written and the previously saved value
			// stays.
			ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
			String json = null;
			try {
				json = ow.writeValueAsString(this);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (json != null) {
				// This key must match the one restoreSavedSettingsObject reads.
				mSettings.edit().putString(mSettingsPrefix + "SavedFilter" + mInstanceIDString, json).commit();
			}
		}
	}

	@JsonIgnore
	public void restoreSavedSettingsObject() {
		// A missing key yields null, which skips parsing and lets init apply defaults.
		String json = mSettings.getString(mSettingsPrefix + "SavedFilter" + mInstanceIDString, null);

		ObjectMapper mapper = null;

		FilterSettingsObject obj = null;

		if (json != null) {
			mapper = new ObjectMapper();

			try {
				obj = mapper.readValue(json, FilterSettingsObject.class);

			} catch (IOException e) {
				String className = FilterSettingsObject.class.getSimpleName();
				Log.e(className, "The following stack trace could be because of missing @JsonIgnore attributes on one or more " + className + " methods.");
				e.printStackTrace();

				// Overwrites the unreadable entry with null so later restores fall back to
				// defaults; obj stays null, so init below applies defaults now.
				mSettings.edit().putString(mSettingsPrefix + "SavedFilter" + mInstanceIDString, null).commit();

				Toast.makeText(EventApplication.getContext(), "Error:  Filter settings not restored.  See log output.", Toast.LENGTH_LONG).show();
			}
		}

		init(obj);
	}

	@JsonIgnore
	public void resetSettingObject() {
		// Defaults are applied first so that the save stores the cleared state.
		init(null);
		saveCurrentSettingObject();
	}

	@JsonIgnore
	public boolean isFiltering() {
		// True when any choice narrows or reorders the list: favorites only, a dimension not set
		// to all, a sort key, or a non-empty search.
		if (showFavoritesChecked || !selectAllLocations ||
				!selectAllTags ||
				!selectAllFeeds ||
				userDataToSortBy != UserDataTotalsType.NONE ||
				!StringUtils.isNullOrEmpty(searchString)) {
			return true;
		} else {
			return false;
		}
	}

	@JsonIgnore
	public boolean isOnlySorting() {
		// True only when a sort key is the sole active choice. For example, VOTES with all
		// dimensions selected and an empty search gives true; adding a search string makes it
		// false while isFiltering stays true.
		if (!showFavoritesChecked && selectAllLocations &&
				selectAllTags &&
				selectAllFeeds &&
				userDataToSortBy != UserDataTotalsType.NONE &&
				StringUtils.isNullOrEmpty(searchString)) {
			return true;
		} else {
			return false;
		}
	}

	@JsonIgnore
	public boolean isSorting() {
		if (userDataToSortBy != UserDataTotalsType.NONE) {
			return true;
		} else {
			return false;
		}
	}

	@JsonIgnore
	public void setIsShowingMySchedule(boolean aIsMySchedule) {
		// Turning My Schedule on discards the current choices and shows favorites only. Turning it
		// off just clears the flag and keeps the current filters. Nothing is saved here.
		if (aIsMySchedule) {
			init(null);
			showFavoritesChecked = true;
		}
		mIsMySchedule = aIsMySchedule;
	}

	@JsonIgnore
	public boolean isShowingMySchedule() {
		return mIsMySchedule;
	}

	@Override
	@JsonIgnore
	public String toString() {
		StringBuilder result = new StringBuilder();

		// With no active choice the label is an empty string.
		if (isFiltering()) {
			// The counter decides whether a comma is needed, so favorites plus a category subset
			// reads "Filtering by Favorites, Categories" (or "Bookmarks" for events).
			int activeFilterCount = 0;
			if (showFavoritesChecked ||
					!selectAllLocations ||
					!selectAllTags ||
					!selectAllFeeds) {
				result.append("Filtering by");
				if (showFavoritesChecked) {
					activeFilterCount++;
					if (mDataType == DataType.Event) {
						result.append(" Bookmarks");
					} else {
						result.append(" Favorites");
					}
				}
				if (!selectAllLocations) {
					if (activeFilterCount > 0) {
						result.append(",");
					}
					activeFilterCount++;
					result.append(" Locations");
				}
				if (!selectAllTags) {
					if (activeFilterCount > 0) {
						result.append(",");
					}
					activeFilterCount++;
					result.append(" Categories");
				}
				if (!selectAllFeeds) {
					// When a feed subset is chosen, the builder is replaced by the first selected
					// feed's name, dropping any "Filtering by" text gathered above; sort and
					// search text still follow it.
					if (!selectedFeeds.isEmpty()) {
						result = new StringBuilder();
						activeFilterCount++;

						FilterObject firstItem = selectedFeeds.iterator().next();
						result.append(firstItem.name);
					}
				}
			}

			if (userDataToSortBy != UserDataTotalsType.NONE ||
					!StringUtils.isNullOrEmpty(searchString)) {

				if (userDataToSortBy != UserDataTotalsType.NONE) {
					result.append("Sorting by");
					if (userDataToSortBy == UserDataTotalsType.FAVORITES) {
						result.append(" Favorites. ");
					}
					if (userDataToSortBy == UserDataTotalsType.AVERAGERATING) {
						result.append(" Ratings. ");
					}
					if (userDataToSortBy == UserDataTotalsType.VOTES) {
						result.append(" Votes.  ");
					}
				}
				if (!StringUtils.isNullOrEmpty(searchString)) {
					// " and " is added only after earlier text, e.g. "Filtering by Locations and
					// Searching for x.".
					if (result.length() > 0) {
						result.append(" and Searching for " + searchString + ".");
					} else {
						result.append("Searching for " + searchString + ".");
					}
				}
			}

		}
		return result.toString();
	}

	@JsonIgnore
	public void setSearchString(String pString) {
		// Null becomes empty so the isNullOrEmpty checks agree, and each change is saved at once.
		searchString = pString != null ? pString : "";
		saveCurrentSettingObject();
	}

	@JsonIgnore
	public String getSearchString() {
		return searchString;
	}

	@JsonIgnore
	public UserDataTotalsType getUserDataSort() {
		return userDataToSortBy;
	}

	/**
	 * Appends to the existing list without clearing it, so repeated calls accumulate entries. Only
	 * _id is set, and the entries have no query effect until selectAllLocations is false.
	 */
	public void setLocationsByIntegerArray(int[] locationIds) {
		if (locationIds != null && locationIds.length > 0) {
			for (int i = 0; i < locationIds.length; i++) {
				FilterObject fo = new FilterObject();
				fo._id = locationIds[i];
				selectedLocations.add(fo);
			}
		}
	}
	/**
	 * Appends like the location version; only _id is set and selectAllTags is left unchanged.
	 */
	public void setTagsByIntegerArray(int[] tagIds) {
		if (tagIds != null && tagIds.length > 0) {
			for (int i = 0; i < tagIds.length; i++) {
				FilterObject fo = new FilterObject();
				fo._id = tagIds[i];
				selectedTags.add(fo);
			}
		}
	}
	public void setSortTypeByInt(int sortTypeInt) {
		userDataToSortBy = UserDataTotalsType.fromInt(sortTypeInt);
	}

	public void setFavoritesOnly(boolean favoritesOnly) {
		showFavoritesChecked = favoritesOnly;
	}

	@JsonIgnore
	public boolean isShowingFavorites() {
		return showFavoritesChecked;
	}

	@JsonIgnore
	public boolean isCustomFiltered() {
		return mIsCustomFilter;
	}

	@JsonIgnore
	public StringBuilder appendSearchQuery(StringBuilder pTotalQuery, DataType pDataType, int pWhichFeed) {
		// The searched columns come from option flags for this data type and feed. With neither
		// flag set nothing is appended, not even the AND.
		boolean searchTitleChecked = SeedPreferences.hasFlag(pDataType, pWhichFeed, OptionSettingsFlags.SearchTitle);
		boolean searchDescriptionChecked = SeedPreferences.hasFlag(pDataType, pWhichFeed, OptionSettingsFlags.SearchDescription);

		String infoTableName = SeedUtils.getInfoTableNameForDataType(pDataType, pWhichFeed);

		// Build the search portion of the query (if there was one)
		if (!StringUtils.isNullOrEmpty(searchString)) {
			// Remove any invalid characters from the search string (apostrophe, backslash)
			String validSearchString = searchString.replace("'", "").replace("\\", "");
			if (pTotalQuery.length() > 0) {
				pTotalQuery.append(" AND ");
			}

			// Create the search portion of the query based upon which items are checked
			if (searchTitleChecked && searchDescriptionChecked) {
				// With both flags and search "jazz" this gives ((T.Name LIKE '%jazz%') OR
				// (T.Description LIKE '%jazz%')), where T is the info table name.
				pTotalQuery.append("((");
				pTotalQuery.append(infoTableName);
				pTotalQuery.append(".Name LIKE '%");
				pTotalQuery.append(validSearchString);
				pTotalQuery.append("%')");
				pTotalQuery.append(" OR (");
				pTotalQuery.append(infoTableName);
				pTotalQuery.append(".Description LIKE '%");
				pTotalQuery.append(validSearchString);
				pTotalQuery.append("%'))");

			} else if (searchTitleChecked) {
				pTotalQuery.append("(");
				pTotalQuery.append(infoTableName);
				pTotalQuery.append(".Name LIKE '%");
				pTotalQuery.append(validSearchString);
				pTotalQuery.append("%')");
			} else if (searchDescriptionChecked) {
				pTotalQuery.append("(");
				pTotalQuery.append(infoTableName);
				pTotalQuery.append(".Description LIKE '%");
				pTotalQuery.append(validSearchString);
				pTotalQuery.append("%')");
			}
		}
		return pTotalQuery;
	}

	@JsonIgnore
	public StringBuilder appendLocationQuery(StringBuilder pTotalQuery) {
		// Adds nothing unless a non-empty subset is chosen. IDs 3 and 7 give (Locations._id = 3 OR
		// Locations._id = 7), so the caller's query must expose a Locations table.
		if (selectedLocations.size() > 0 && !selectAllLocations) {
			if (pTotalQuery.length() > 0) {
				pTotalQuery.append(" AND ");
			}
			pTotalQuery.append("(");
			for (int i = 0; i < selectedLocations.size(); ++i) {
				FilterObject obj = selectedLocations.get(i);
				if (i != 0) {
					pTotalQuery.append(" OR ");
				}
				pTotalQuery.append("Locations._id = ");
				pTotalQuery.append(obj._id);
			}
			pTotalQuery.append(")");
		}

		return pTotalQuery;
	}

	@JsonIgnore
	public StringBuilder appendTagQuery(StringBuilder pTotalQuery, DataType pDataType, int pWhichFeed) {
		if (selectedTags.size() > 0 && !selectAllTags) {
			if (pTotalQuery.length() > 0) {
				pTotalQuery.append(" AND ");
			}
			pTotalQuery.append("(");

			// The header type stored in settings decides whether tags are matched by name against
			// Header or by ID through TagAssociations.
			if (ListHeaderType.getHeaderTypeFromSettings(mSettings, pDataType, pWhichFeed) == ListHeaderType.Categories) {
				// append categories
				for (int i = 0; i < selectedTags.size(); ++i) {
					FilterObject obj = selectedTags.get(i);
					if (i != 0) {
						pTotalQuery.append(" OR ");
					}
					// String.valueOf turns a null name into the text null instead of throwing.
					pTotalQuery.append("Header");
					pTotalQuery.append(" = '");
					// Escape apostrophes so the name stays inside the SQL literal
					pTotalQuery.append(String.valueOf(obj.name).replace("'", "''"));
					pTotalQuery.append("'");
				}
			} else {
				// With IDs 2 and 5 this gives T._id IN (SELECT ParentID FROM TagAssociations WHERE
				// ParentType = 'D' AND ( TagID = 2 OR  TagID = 5)), where D is pDataType's string
				// form; the outer parenthesis closes below.
				pTotalQuery.append(SeedUtils.getInfoTableNameForDataType(pDataType, pWhichFeed));
				pTotalQuery.append("._id IN (SELECT ParentID FROM TagAssociations WHERE ParentType = '");
				pTotalQuery.append(pDataType);
				pTotalQuery.append("' AND (");

				// append tags
				for (int i = 0; i < selectedTags.size(); ++i) {
					FilterObject obj = selectedTags.get(i);
					if (i != 0) {
						pTotalQuery.append(" OR ");
					}
					pTotalQuery.append(" TagID = ");
					pTotalQuery.append(obj._id);
				}

				pTotalQuery.append("))");
			}

			pTotalQuery.append(")");
		}

		return pTotalQuery;
	}

	@JsonIgnore
	public StringBuilder appendFavoritesShowingQuery(StringBuilder pTotalQuery) {
		if (showFavoritesChecked) {
			if (pTotalQuery.length() > 0) {
				pTotalQuery.append(" AND ");
			}
			// Favorite is unqualified, so it must resolve to a single column in the caller's
			// query.
			pTotalQuery.append("Favorite = 1");
		}

		return pTotalQuery;
	}

	/**
	 * These flags decide whether the selected lists take effect in the query builders; unboxing a
	 * null argument throws NullPointerException.
	 */
	public void setShowAllLocations(Boolean obj) {
		selectAllLocations = obj;
	}

	public void setShowAllTags(Boolean obj) {
		selectAllTags = obj;
	}

	public void setShowAllFeeds(Boolean obj) {
		selectAllFeeds = obj;
	}
}
