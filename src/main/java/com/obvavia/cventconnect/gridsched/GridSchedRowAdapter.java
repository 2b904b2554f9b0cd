/*
 * Turns a cursor of timed items into one horizontal row of CTCellList cells for the grid schedule,
 * with each cell's width proportional to its duration. Call setPixelsPerSecond and setTimeInterval
 * before handing over a cursor with swapCursor, because bindView converts StartDate and EndDate to
 * pixels with those values. bindView also keeps a favorite state per id in mFavStates and updates
 * it from each cell's favorite listener. When only favorites are shown, a toggle asks the
 * IRefreshList to reload. getItemViewType caches an adjusted list object and a packed type code
 * per row id.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IRefreshList;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.holders.FavoriteHolder;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.HashMap;

public class GridSchedRowAdapter extends CursorAdapter {

	public static final boolean IS_LOGGING = false;

	public static void log(String message) {
	}

	// Column names
	public static final String DB_COL_ID = BaseColumns._ID;
	/**
	 * Only StartDate, EndDate and _id are read in this class. The dates are multiplied by
	 * mPixelsPerSecond, so they must use the same time unit as the interval given to
	 * setTimeInterval.
	 */
	public static final String DB_COL_START_DATE = "StartDate";
	public static final String DB_COL_END_DATE = "EndDate";
	public static final String DB_COL_NAME = "Name";
	public static final String DB_COL_DESCRIPTION = "Description";
	public static final String DB_COL_IMAGE = "Image";
	public static final String DB_COL_LOCATION = "Location";
	public static final String DB_COL_FAV = "Favorite";
	public static final String DB_COL_AVG_RATING = "AverageRating";
	public static final String DB_COL_TOTAL_VOTES = "TotalVotes";
	public static final String DB_COL_TOTAL_FAVS = "TotalFavorites";
	public static final String DB_COL_VOTE = "Vote";

	// Cell properties
	protected float mPixelsPerSecond;
	/**
	 * The first cell's left padding is measured from mStartTime, and the last cell's right padding
	 * runs out to mEndTime.
	 */
	protected int mStartTime;
	protected int mEndTime;
	protected int mCellBorderColor;

	/**
	 * Filled by getItemViewType together with mCellTypes, both keyed by row _id. A cached type is
	 * returned only when both maps hold the id.
	 */
	private HashMap<Integer, CTListObject> mAdjustedListObjects;

	private CTListObject mListObject;
	private HashMap<Integer, Integer> mCellTypes;
	private String mSkinPath;
	private SeedPreferences mSettings;
	private DataType mDataType;
	private int mDataTypeIndex;
	private IRefreshList mListRefresher;
	private String mSettingPrefix;

	// Favorite state values stored per item id
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_FAVORITE = 1;
	private static final int STATE_NO_FAVORITE = 2;

	/**
	 * Maps item id to a STATE_ constant. While the favorites list is showing, a stored state
	 * overrides the cursor's favorite value on later binds for the lifetime of this adapter.
	 */
	private HashMap<Integer, Integer> mFavStates;

	private boolean mFavoritesEnabled;
	private boolean mTotalFavoritesEnabled;
	private boolean mAverageRatingEnabled;
	private boolean mTotalVotesEnabled;
	private boolean mCalendarItemsEnabled;
	private boolean mRemindersEnabled;
	private boolean mOnlyShowingFavorites;

	public GridSchedRowAdapter(Context context, SeedPreferences settings, String skinPath, int dataTypeIndex,
			IRefreshList listRefresher) {
		// No cursor and no flags are passed, so the adapter starts empty and registers no content
		// observer; data arrives later through swapCursor.
		super(context, null, 0);
		this.initDataListCursorAdapter(context, settings, skinPath, DataType.Event, dataTypeIndex, listRefresher);
	}

	protected void initDataListCursorAdapter(Context context, SeedPreferences settings, String skinPath,
			DataType dataType, int dataTypeIndex, IRefreshList listRefresher) {
		// This one CTListObject is shared by every cell made in newView. It is marked as a grid
		// schedule and its line-type and action-button cursors start out null.
		mListObject = new CTListObject(context, dataType, dataTypeIndex);
		mListObject.setIsGridSchedule(true);
		mListObject.mCellLineTypesCursor = null;
		mListObject.mActionButtonTypesCursor = null;
		this.mCellTypes = new HashMap<Integer, Integer>();
		this.mAdjustedListObjects = new HashMap<Integer, CTListObject>();

		this.mFavStates = new HashMap<Integer, Integer>();

		this.setSettings(settings);
		this.setSkinPath(skinPath);
		this.setDataType(dataType);
		this.setDataTypeIndex(dataTypeIndex);
		this.setListRefresher(listRefresher);
		// The prefix depends on both data type and index, so the flags below are looked up for
		// this particular list.
		this.setSettingPrefix(DataType.getSettingsPrefix(this.getDataType(), this.getDataTypeIndex()));
		this.setFavoritesEnabled(SeedPreferences.hasFlag(this.getSettingPrefix(), UserDataFlags.FavoritesEnabled));
		this.setTotalFavoritesEnabled(SeedPreferences.hasFlag(this.getSettingPrefix(),
				UserDataFlags.TotalFavoritesEnabled));
		this.setAverageRatingEnabled(SeedPreferences.hasFlag(this.getSettingPrefix(), UserDataFlags.AvgRatingEnabled));
		this.setTotalVotesEnabled(SeedPreferences.hasFlag(this.getSettingPrefix(), UserDataFlags.TotalVotesEnabled));
		// Calendar items and reminders need both the list's option flag and the user preference,
		// which counts as true when unset.
		this.setCalendarItemsEnabled(SeedPreferences.hasFlag(this.getSettingPrefix(),
				OptionSettingsFlags.CalendarItemsEnabled)
				&& getSettings().getBoolean("alerts_calendar", true));
		this.setRemindersEnabled(SeedPreferences.hasFlag(this.mSettingPrefix, OptionSettingsFlags.RemindersEnabled)
				&& getSettings().getBoolean("alerts_reminders", true));
		// The cell border color reuses the GridAxisTextColor setting and falls back to the divider
		// color resource.
		this.mCellBorderColor = ColorUtils.parseColorSetting(settings.getString("GridAxisTextColor",
				context.getString(R.string.gs_divider_color)));
	}

	/**
	 * Both overrides report every row as disabled, so the hosting list treats no item as
	 * selectable or clickable as a list item.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		log("Binding view for item at position " + cursor.getPosition() + " cursor count " + cursor.getCount());

		FavoriteHolder favHolder = new FavoriteHolder(cursor);
		CTCellList cellList = null;

		// Get reference to cell list object
		try {
			// A view that is not a CTCellList gets its stack trace printed and is left unbound.
			cellList = (CTCellList) view;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}

		boolean last = false;
		int pos = cursor.getPosition();
		if (pos == (cursor.getCount() - 1))
			last = true;
		// Determine padding widths before/after cell
		int padLeft = 0, padRight = 0;
		int startDate = 0, endDate = 0;
		// A missing date column leaves that date at 0.
		int index = cursor.getColumnIndex(DB_COL_START_DATE);
		if (index != -1)
			startDate = cursor.getInt(index);
		index = cursor.getColumnIndex(DB_COL_END_DATE);
		if (index != -1)
			endDate = cursor.getInt(index);
		int endDate2 = 0;

		// The gap to the previous item needs that item's EndDate. moveToNext returns the cursor to
		// the current row, which populateImageAndInfo reads later. The first item measures its gap
		// from mStartTime instead.
		if (pos != 0) {
			// Read the end date of the previous item
			cursor.moveToPrevious();
			index = cursor.getColumnIndex(DB_COL_END_DATE);
			if (index != -1)
				endDate2 = cursor.getInt(index);
			cursor.moveToNext();
		} else
			endDate2 = mStartTime;

		// In corner case where there is space between the events, not
		// adjacent, set positive padding here.
		if (startDate >= endDate2)
			padLeft = Math.round((startDate - endDate2) * mPixelsPerSecond);

		// Fill the rest of the row after the last cell
		if (last)
			padRight = Math.round((mEndTime - endDate) * mPixelsPerSecond);

		// Example with mPixelsPerSecond 0.05: a previous EndDate of 3600 and a StartDate of 5400
		// give padLeft = round(1800 * 0.05) = 90. If this is the last item, with EndDate 9000 and
		// mEndTime 10800, padRight is also 90. An item that starts before the previous one ends
		// gets no left padding.
		cellList.setPadding(padLeft, 0, padRight, 0);

		// Set cell layout parameters (width)
		int dateWidth = Math.round((endDate - startDate) * mPixelsPerSecond);
		// The padding is counted inside the layout width, so the cell also covers its gaps.
		// Continuing the example, the 3600-second item adds 180 pixels, for a total of 90 + 180 +
		// 90 = 360.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(padLeft + dateWidth + padRight,
				AbsListView.LayoutParams.MATCH_PARENT);
		cellList.setLayoutParams(params);

		// Determine favorite state
			if (this.mListObject.isShowingFavoritesList()) {
				// If this id already has a recorded state, that state wins over the cursor's
				// value. Otherwise the cursor's value is recorded so that later binds keep it.
				Integer state = this.mFavStates.get(favHolder.id);

				if (state != null && state != STATE_UNKNOWN) {
					if (state == STATE_FAVORITE)
						favHolder.isFavorited = true;
					else
						favHolder.isFavorited = false;
				} else {
					// Remember the initial favorite state for this id
					this.mFavStates.put(favHolder.id, favHolder.isFavorited ? STATE_FAVORITE : STATE_NO_FAVORITE);
				}

			}

			cellList.setFavoriteHolder(favHolder);

			cellList.populateImageAndInfo(cursor);

			// The listener is replaced on every bind, so a recycled cell reports changes for the
			// id it currently shows. The state is recorded even when the favorites list is not
			// showing. A reload is requested only when only favorites are listed and a refresher
			// is set.
			cellList.setOnFavoriteChangedListener(new CTCellList.OnFavoriteChangedListener() {

				@Override
				public void onFavoriteChanged(boolean isFavorited) {
					if (isFavorited)
						GridSchedRowAdapter.this.mFavStates.put(favHolder.id, STATE_FAVORITE);
					else
						GridSchedRowAdapter.this.mFavStates.put(favHolder.id, STATE_NO_FAVORITE);

					if (GridSchedRowAdapter.this.getListRefresher() != null
							&& GridSchedRowAdapter.this.isOnlyShowingFavorites()) {
						GridSchedRowAdapter.this.getListRefresher().refreshList();
					}
				}

			});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		cursor.getInt(cursor.getColumnIndex(DB_COL_ID));

		int cellType = 0;

		log("Creating NEW view of type " + cellType);

		// Every cell shares the adapter's one CTListObject and hides its gutter time. Because
		// getViewTypeCount is 1, a recycled cell can be bound to any row.
		CTCellList cellList = new CTCellList(context, this.mListObject);
		cellList.hideGutterTime();
		return cellList;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * On a cache hit for the row _id, the stored code is returned. On a miss, the adjusted list
	 * object is computed and stored, the cell line type count is packed from bit 4 and the action
	 * button count from bit 8, and 0 is returned. Example: 3 line types and 2 buttons give (3 <<
	 * 4) | (2 << 8) = 48 | 512 = 560.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;

		CTListObject adjustedListObject = null;

		Cursor item = (Cursor) this.getItem(position);

		if (item != null) {
			int id = item.getInt(item.getColumnIndex("_id"));

			// **** Cells per line ****
			if (this.mCellTypes.get(id) != null && this.mAdjustedListObjects.get(id) != null)
				return this.mCellTypes.get(id);
			else {
				adjustedListObject = this.mListObject.getAdjustedListObject(item);
				if (adjustedListObject.mCellLineTypesCursor != null)
					type = type | (adjustedListObject.mCellLineTypesCursor.getCount() << 4);
				// **** Action buttons ****
				if (adjustedListObject.mActionButtonTypesCursor != null)
					type = type | (adjustedListObject.mActionButtonTypesCursor.getCount() << 8);

				this.mCellTypes.put(id, type);
				this.mAdjustedListObjects.put(id, adjustedListObject);
			}

		}
		return 0;
	}

	/**
	 * As in CursorAdapter, this returns the previous cursor without closing it.
	 * GridSchedWorkspace.resetAll passes null here to detach a row's data.
	 */
	@Override
	public Cursor swapCursor(Cursor cursor) {
		Cursor cursor1 = super.swapCursor(cursor);

		return cursor1;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	protected void setSkinPath(String skinPath) {
		this.mSkinPath = skinPath;
	}

	public SeedPreferences getSettings() {
		return mSettings;
	}

	public void setSettings(SeedPreferences settings) {
		this.mSettings = settings;
	}

	public String getSettingPrefix() {
		return mSettingPrefix;
	}

	protected void setSettingPrefix(String settingPrefix) {
		this.mSettingPrefix = settingPrefix;
	}

	public DataType getDataType() {
		return mDataType;
	}

	protected void setDataType(DataType dataType) {
		this.mDataType = dataType;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int listNumber) {
		this.mDataTypeIndex = listNumber;
	}

	public IRefreshList getListRefresher() {
		return mListRefresher;
	}

	public void setListRefresher(IRefreshList listRefresher) {
		this.mListRefresher = listRefresher;
	}

	public boolean isFavoritesEnabled() {
		return mFavoritesEnabled;
	}

	protected void setFavoritesEnabled(boolean favoritesEnabled) {
		this.mFavoritesEnabled = favoritesEnabled;
	}

	public boolean isTotalFavoritesEnabled() {
		return mTotalFavoritesEnabled;
	}

	protected void setTotalFavoritesEnabled(boolean totalFavoritesEnabled) {
		this.mTotalFavoritesEnabled = totalFavoritesEnabled;
	}

	public boolean isAverageRatingEnabled() {
		return mAverageRatingEnabled;
	}

	protected void setAverageRatingEnabled(boolean averageRatingEnabled) {
		this.mAverageRatingEnabled = averageRatingEnabled;
	}

	public boolean isTotalVotesEnabled() {
		return mTotalVotesEnabled;
	}

	protected void setTotalVotesEnabled(boolean totalVotesEnabled) {
		this.mTotalVotesEnabled = totalVotesEnabled;
	}

	public boolean isCalendarItemsEnabled() {
		return mCalendarItemsEnabled;
	}

	protected void setCalendarItemsEnabled(boolean calendarItemsEnabled) {
		this.mCalendarItemsEnabled = calendarItemsEnabled;
	}

	public boolean isRemindersEnabled() {
		return mRemindersEnabled;
	}

	protected void setRemindersEnabled(boolean remindersEnabled) {
		this.mRemindersEnabled = remindersEnabled;
	}

	public boolean isOnlyShowingFavorites() {
		return mOnlyShowingFavorites;
	}

	/**
	 * Read by each cell's favorite listener; when true, a toggle calls refreshList.
	 */
	public void setOnlyShowingFavorites(boolean onlyShowingFavorites) {
		this.mOnlyShowingFavorites = onlyShowingFavorites;
	}

	/**
	 * Converts the date columns' units to pixels. A value of 0 gives every cell and its padding
	 * zero width.
	 */
	public void setPixelsPerSecond(float pixelsPerSecond) {
		this.mPixelsPerSecond = pixelsPerSecond;
	}

	public float getPixelsPerSecond() {
		return this.mPixelsPerSecond;
	}

	/**
	 * Uses the units of the StartDate and EndDate columns. Set this before binding, because
	 * bindView reads both bounds to compute padding.
	 */
	public void setTimeInterval(int start, int end) {
		this.mStartTime = start;
		this.mEndTime = end;
	}

	public int getStartTime() {
		return this.mStartTime;
	}

	public int getEndTime() {
		return this.mEndTime;
	}

}
