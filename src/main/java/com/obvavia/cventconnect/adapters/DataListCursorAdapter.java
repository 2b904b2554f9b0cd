package com.obvavia.cventconnect.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.interfaces.IRefreshList;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;
import com.obvavia.cventconnect.controllers.ListViewHeaderControl;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.enums.CTCellListParams;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.EnumUtil;
import com.obvavia.cventconnect.fragments.dialogs.QuestionDialogFragment;
import com.obvavia.cventconnect.holders.FavoriteHolder;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.DetailVotingControlView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Custom {@link CursorAdapter} for DataLists. Contains logic for caching data, creating the correct types of cells
 * and binding data to views.
 */
public class DataListCursorAdapter extends CursorAdapter {

	/**
	 * Keep this false in shipped builds, since bindView logs on every row bound.
	 */
	public static final boolean IS_LOGGING = false;

	public static void log(String message) {
		if (IS_LOGGING) {
			Log.v(DataListCursorAdapter.class.getSimpleName(), message);
		}
	}

	public static final String DB_COL_ID = BaseColumns._ID;
	public static final String DB_COL_NAME = "Name";
	public static final String DB_COL_DESCRIPTION = "Description";
	public static final String DB_COL_LOCATION = "Location";
	public static final String DB_COL_START_DATE = "StartDate";
	public static final String DB_COL_END_DATE = "EndDate";
	public static final String DB_COL_IMAGE = "Image";
	public static final String DB_COL_FAV = "Favorite";
	public static final String DB_COL_TOTAL_FAVS = "TotalFavorites";
	public static final String DB_COL_AVG_RATING = "AverageRating";
	public static final String DB_COL_VOTE = "Vote";
	public static final String DB_COL_TOTAL_VOTES = "TotalVotes";
	public static final String DB_COL_TIMEASSOCIATION_ID = "TimeAssociationID";

	private HashMap<Integer, Integer> mCellTypes;
	private HashMap<Integer, CTListObject> mAdjustedListObjects;
	private ListViewHeaderControl mContentHeaderControl;
	private HashMap<Integer, Boolean> mFavStates;
	private SeedPreferences mSettings;
	private IRefreshList mListRefresher;
	private CTListObject mListObject;

	private boolean mAltCellBacksEnabled;
	private boolean mOnlyShowingFavorites;

	private String mSkinPath;
	private long mInstanceID;

	private DetailVotingControlView.IDialogFragment mIDialogFragment;

	private static final String IMAGE_ICON_LIST_VOTING = "icon_list_voting.png";

	protected static final String SETTING_SWITCH_VOTE_DIALOG = "VoteTextSwitchVoteDialog";
	protected static final String SETTING_CONFIRM_VOTE_DIALOG = "VoteTextConfirmVoteDialog";
	protected static final String SETTING_NEW_VOTE_NAME_TOKEN = "VoteTextNewVoteToken";
	protected static final String SETTING_OLD_VOTE_NAME_TOKEN = "VoteTextOldVoteToken";

	protected static final String DEFAULT_OLD_VOTE_NAME_TOKEN = "OLD_VOTE_NAME";
	protected static final String DEFAULT_NEW_VOTE_NAME_TOKEN = "NEW_VOTE_NAME";
	protected static final String DEFAULT_SWITCH_VOTE_DIALOG = "You've already voted for "
			+ DEFAULT_OLD_VOTE_NAME_TOKEN + ".  Would you like to change your vote to "
			+ DEFAULT_NEW_VOTE_NAME_TOKEN + " instead?";
	protected static final String DEFAULT_CONFIRM_VOTE_DIALOG = "You've chosen to vote for "
			+ DEFAULT_NEW_VOTE_NAME_TOKEN + ".  Are you sure?";

	public DataListCursorAdapter(Context context, SeedPreferences settings, String skinPath,
			DataType dataType, int dataTypeIndex, long instanceID, DetailVotingControlView.IDialogFragment fragment) {
		// Starts with no cursor, and flags 0 turns off auto-requery and content observing. Rows
		// appear only once a cursor is passed to swapCursor.
		super(context, null, 0);

		initDataListCursorAdapter(context, settings, skinPath, dataType, dataTypeIndex, instanceID,
				fragment);
	}

	/**
	 * This method uses the settings, instance and dialog fragment provided.
	 * 
	 * @param context
	 * @param settings
	 * @param skinPath
	 * @param dataType
	 * @param dataTypeIndex
	 * @param instanceID
	 * @param fragment
	 */
	protected void initDataListCursorAdapter(Context context, SeedPreferences settings,
			String skinPath, DataType dataType, int dataTypeIndex, long instanceID,
			DetailVotingControlView.IDialogFragment fragment) {
		// Settings must be stored before setInstanceID runs. An id of -1 falls back to the
		// instance selected in those settings.
		setSettings(settings);
		setSkinPath(skinPath);
		setInstanceID(instanceID);
		mListObject = new CTListObject(context, dataType, dataTypeIndex);
		mCellTypes = new HashMap<Integer, Integer>();
		mAdjustedListObjects = new HashMap<Integer, CTListObject>();
		mFavStates = new HashMap<Integer, Boolean>();
		mIDialogFragment = fragment;
		// -1 means no vote has been stored yet for this data type and index. This value marks the
		// voted row in bindView.
		mCurrentVoteId = DetailVotingControlView.getVoteId(getSettings(),
				mListObject.mDataType, mListObject.mDataTypeIndex);
	}

	/**
	 * {@inheritDoc} This methods uses a {@link FavoriteHolder} to provide binding to all the possible data a list cell
	 * would need. <br>
	 * <br>
	 * If this is the first cell, padding is added to compensate for the header gap. <br>
	 * <br>
	 * If gutter time is enabled, this also calculates the gutter time based on time zone and either the list's gutter
	 * format or the current instance's set format. <br>
	 * <br>
	 * The method also sets header text if needed. <br>
	 * 
	 * @param view
	 * @param context
	 * @param data
	 */
	@Override
	public void bindView(View view, Context context, Cursor data) {

		log("Binding view for item at position " + data.getPosition() + " cusor count " + data.getCount());

		// Event rows are keyed by time association id and all other rows by _ID. The same key must
		// be used in mCellTypes, mAdjustedListObjects, mFavStates and the stored vote, or cached
		// entries will not match.
		final FavoriteHolder favHolder = new FavoriteHolder(data);

		CTCellList cl = null;
		try {
			cl = (CTCellList) view;

			// these are needed because the cursor passed into bindView is stale.
			// If we don't use close cursors, the items passed into the view don't
			// match the ids or actions within the view correctly.
			if (mListObject.mDataType != DataType.Event) {
				// This relies on getItemViewType having already cached an adjusted list object for
				// this key. A missing entry throws a NullPointerException here.
				cl.getCTListObject().mCellLineTypesCursor = mAdjustedListObjects.get(
						favHolder.id).mCellLineTypesCursor;
				cl.getCTListObject().mActionButtonTypesCursor = mAdjustedListObjects.get(
						favHolder.id).mActionButtonTypesCursor;
			} else {
				cl.getCTListObject().mCellLineTypesCursor = mAdjustedListObjects.get(
						favHolder.timeAssociationsId).mCellLineTypesCursor;
				cl.getCTListObject().mActionButtonTypesCursor = mAdjustedListObjects
						.get(favHolder.timeAssociationsId).mActionButtonTypesCursor;
			}
		} catch (ClassCastException e) {
			// A view that is not a CTCellList is left unbound.
			e.printStackTrace();
			return;
		}

		// set the instance ID on the list
		cl.setInstanceID(getInstanceID());

		int topPadding = 0;
		int xPadding = SeedUtils.getScaledPixels(20, context);

		// Only the first row is pushed down, by the content header height plus header gutter
		// space. For example, two children in the first gutter child add 2 × scaled 10 (20 before
		// scaling); an empty gutter adds a single scaled 10.
		if (data.isFirst()) {
			if (mContentHeaderControl != null) {
				topPadding += mContentHeaderControl.getHeight();
			}

			// don't add header padding if headers are NOT showing
			if (isShowingHeaders() && cl.getGutter() != null) {
				if (cl.getGutter().getChildCount() > 0) {
					topPadding += ((ViewGroup) cl.getGutter().getChildAt(0)).getChildCount()
							* (SeedUtils.getScaledPixels(10, mContext));
				} else {
					topPadding += SeedUtils.getScaledPixels(10, mContext);
				}
			}
		}

		view.setPadding(xPadding, topPadding, xPadding, 0);

		if (cl.showingGutterTime()) {

			log("Adding gutter info for item at position " + data.getPosition());

			// With headers enabled, every cell is treated as the first of its group for the
			// gutter.
			if ((data.isFirst() || cl.isHeadersEnabled())) {
				cl.setIsFirst(true);
			} else {
				cl.setIsFirst(false);
			}

			int index = data.getColumnIndex(DB_COL_START_DATE);
			long dateLong = data.getLong(index);
			// StartDate is stored in seconds, while Date takes milliseconds. For example,
			// 1,700,000,000 becomes 1,700,000,000,000 ms.
			Date date = new Date(dateLong * 1000);
			TimeZone timeZone = SeedUtils.getTimeZoneFromCursor(data);

			// The list's own gutter format wins. The instance's start-time format is used only
			// when that format is null or empty.
			String format = mListObject.mListGutterDateFormat;
			if (!StringUtils.isNullOrEmpty(format)) {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				sdf.setTimeZone(timeZone);
				String timeStr = sdf.format(date);
				cl.setGutterTime(timeStr);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(Instance.getTimeFormatStartForInstance(mContext, getInstanceID()));
				sdf.setTimeZone(timeZone);
				String timeStr = sdf.format(date);
				cl.setGutterTime(timeStr);
			}
		}

		if (mListObject.isShowingFavoritesList()) {
			// A favorite toggled since the last swapCursor overrides the cursor's stale value. The
			// map is cleared on every swapCursor.
			Boolean favState = mFavStates.get((mListObject.mDataType == DataType.Event) ? favHolder.timeAssociationsId
					: favHolder.id);
			if (favState != null) {
				favHolder.isFavorited = favState;
			}
			cl.setOnFavoriteChangedListener(new CTCellList.OnFavoriteChangedListener() {

				@Override
				public void onFavoriteChanged(boolean isFavorited) {
					if (isFavorited) {
						mFavStates.put((mListObject.mDataType == DataType.Event) ? favHolder.timeAssociationsId
								: favHolder.id, true);
					} else {
						mFavStates.put((mListObject.mDataType == DataType.Event) ? favHolder.timeAssociationsId
								: favHolder.id, false);
					}

					// might be in a sub tab like the Happening Now tab within the events tab
					if (getListRefresher() != null && isOnlyShowingFavorites()) {
						getListRefresher().refreshList();
					}

					reloadAdjecentTabs();
				}
			});
		}

		// If voting is enabled, mark the current vote and listen for vote changes
		if (mListObject.votesEnabled()) {
			// With no stored vote, isVoted keeps whatever the holder read from the cursor.
			if (mCurrentVoteId != -1) {
				if (mListObject.mDataType == DataType.Event) {
					favHolder.isVoted = mCurrentVoteId == favHolder.timeAssociationsId;
				} else {
					favHolder.isVoted = mCurrentVoteId == favHolder.id;
				}
			}

			cl.setOnVoteChangedListener(new CTCellList.OnVoteChangedListener() {

				@Override
				public void onVoteChangedListener(CTComponentButton button, boolean voteState) {
					verifyVote(button, favHolder);
				}
			});
		}

		cl.setFavoriteHolder(favHolder);

		if (cl.isHeadersEnabled()) {
			String headerData = getHeaderDataFromCursor(data);
			String prevHeaderData = null;

			// The cursor is stepped back to read the previous header and then forward again. This
			// restores the position even on the first row, where moveToPrevious leaves it before
			// the start. populateImageAndInfo below must read the original row.
			if (data.moveToPrevious()) {
				prevHeaderData = getHeaderDataFromCursor(data);
			}
			data.moveToNext();

			// Header text is set when it differs from the previous row's header or is non-empty. A
			// row that repeats a non-empty header still gets its text.
			if (prevHeaderData != null && !prevHeaderData.equals(headerData)) {
				cl.setHeaderText(headerData);
			} else if (!TextUtils.isEmpty(headerData)) {
				cl.setHeaderText(headerData);
			}
		}

		cl.populateImageAndInfo(data);
	}

	/**
	 * Creates a new {@link CTCellList} based on existing cell types and actions.<br>
	 * 
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int id = -1;
		if (mListObject.mDataType != DataType.Event) {
			id = cursor.getInt(cursor.getColumnIndex(DB_COL_ID));
		} else {
			id = cursor.getInt(cursor.getColumnIndex(DB_COL_TIMEASSOCIATION_ID));
		}

		// Unboxing fails with a NullPointerException if getItemViewType has not cached this key
		// yet.
		int listMode = mCellTypes.get(id);

		log("Creating NEW view of type " + listMode);

		// Each cell gets a clone, so bindView can swap in its cursors without affecting the cached
		// object.
		CTCellList cellList = new CTCellList(context, mAdjustedListObjects.get(id)
				.clone());
		if (!EnumUtil.hasFlag(listMode, CTCellListParams.showGutter)) {
			cellList.hideGutterTime();
		}

		if (isShowingHeaders()) {
			if (EnumUtil.hasFlag(listMode, CTCellListParams.showHeader)) {
				cellList.enableHeader();
			}
		}

		return cellList;
	}

	/**
	 * Customized based on the number of unique types of possible cells in this list.<br>
	 * 
	 */
	@Override
	public int getViewTypeCount() {
		// Android requires every value returned by getItemViewType to be at least 0 and below this
		// count. The count is 1 plus the sum of all CTCellListParams values.
		int result = 1;
		for(CTCellListParams param : CTCellListParams.values())
		{
			result = result + param.toInt();
		}
		return result;
	}

	/**
	 * Customized based on the types of cells and actions that are possible in this list. Creates an int bitmask
	 * to use as the view type to pass into the adapter. This enables the adapter to create CTCellList objects for
	 * each unique formatting & actions combination. The result is cached per item id together with the adjusted
	 * list object.<br>
	 * <br>
	 * see <b>newView</b>, <b>getViewTypeCount</b> <br>
	 * <br>
	 * The bitmask combines:<br>
	 * the number of cell line types, shifted left by 4<br>
	 * the number of action button types, shifted left by 8<br>
	 * the header and gutter flags from {@link CTCellListParams}<br>
	 */
	@Override
	public int getItemViewType(int position) {
		int itemViewResult = 0;

		Cursor cursor = (Cursor) getItem(position);
		if (cursor != null) {
			int id = -1;
			if(mListObject.mDataType != DataType.Event){
				id = cursor.getInt(cursor.getColumnIndex(DB_COL_ID));
			}
			else{
				id = cursor.getInt(cursor.getColumnIndex(DB_COL_TIMEASSOCIATION_ID));
			}

			// The view type and adjusted list object are computed once per key and reused until
			// the adapter is rebuilt. Later position changes do not recompute them.
			if (mCellTypes.get(id) != null && mAdjustedListObjects.get(id) != null) {
				itemViewResult = mCellTypes.get(id);
			} else {
				// get a customized list object based on the data
				CTListObject listObject = mListObject.getAdjustedListObject(cursor);

				// add the number of cell line types, shifted left by 4
				if (listObject.mCellLineTypesCursor != null) {
					// Example: 3 cell line types and 2 action buttons give (3 << 4) | (2 << 8) =
					// 48 | 512 = 560, before header and gutter flags are OR'ed in.
					itemViewResult = itemViewResult
							| (listObject.mCellLineTypesCursor.getCount() << 4);
				}

				// add the number of action types, shifted left by 8
				if (listObject.mActionButtonTypesCursor != null) {
					itemViewResult = itemViewResult
							| (listObject.mActionButtonTypesCursor.getCount() << 8);
				}

				// if headers are enabled and we're on the start of a new header
				if (isShowingHeaders()) {
					boolean addHeader = false;
					if (position >= 0) {
						String header = getHeaderDataFromCursor(cursor);

						String prevHeader = null;
						if (position == 0) {
							addHeader = true;
						} else {
							// getItem moves the shared cursor. It is moved back to this position
							// so the gutter check below reads the current row.
							cursor = (Cursor) getItem(position - 1);
							prevHeader = getHeaderDataFromCursor(cursor);
							// getHeaderDataFromCursor never returns null, so this comparison
							// cannot throw. Header changes are matched ignoring case here.
							if (!prevHeader.equalsIgnoreCase(header)) {
								addHeader = true;
							} else {
								addHeader = false;
							}

							cursor = (Cursor) getItem(position);
						}
					}

					if (addHeader) {
						itemViewResult = itemViewResult
								| CTCellListParams.showHeader.toInt();
					}
				}

				if (mListObject.gutterEnabled()) {

					boolean addGutter = false;

					int startDateIndex = cursor.getColumnIndex(DB_COL_START_DATE);
					if (startDateIndex != -1) {
						long startDate = cursor.getLong(startDateIndex);

						// A start date of 0 or less means the row shows no gutter time.
						if (startDate > 0) {
							if (position == 0) {
								addGutter = true;
							} else {
								// check for 0 to validate that this item has a
								// gutter
								cursor.moveToPosition(position - 1);
								long prevStartTime = cursor.getLong(startDateIndex);
								cursor.moveToPosition(position);

								// check for 0 here because if it's the first time
								// it doesn't matter - the previous cell needed
								// time
								if (prevStartTime > 0) {
									if (prevStartTime != startDate) {
										addGutter = true;
									} else {
										addGutter = false;
									}
								} else {
									addGutter = true;
								}
							}
						}
					}

					if (addGutter) {
						itemViewResult = itemViewResult
								| CTCellListParams.showGutter.toInt();
					}
				}

				// Both maps are filled together. bindView and newView read them by the same key.
				mCellTypes.put(id, itemViewResult);
				mAdjustedListObjects.put(id, listObject);
			}
		}

		return itemViewResult;
	}

	/**
	 * {@inheritDoc} This method is overridden so a fresh {@link HashMap} can be created. It is necessary to do this so
	 * the state of favorites can be updated in the views if they are called before the cursor is refreshed with updated
	 * data.
	 * 
	 * @param newCursor
	 * 
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor) {

		// CLEAR FAVS.
		// This is the only way we're an guarantee having an accurate representation of
		// favorites in the UI. We could get more fancy and check against a fav change flag
		// on the global settings but this is easy & works fine
		// since it also only rebuilds the local data list. This enables us to
		// not have to refresh the entire data set/adapter, just the list view. We
		// still have to refresh the local list to update any items in the
		// data object that might have changed
		mFavStates = new HashMap<Integer, Boolean>();
		// The favorite overrides are replaced before the new cursor is installed, so rows bound
		// from it show its own values.
		return super.swapCursor(newCursor);
	}

	/**
	 * Set the table column to search for when building headers for this list.
	 * 
	 * @param columnName
	 *            column name to use when building headers
	 */
	public void setHeaders(String columnName) {

		// if the passed in column name is empty, just remove any headers that may be enabled.
		if (TextUtils.isEmpty(columnName)) {
			// A null or empty column name turns headers off rather than searching for a blank
			// column.
			removeHeaders();
		} else {
			setShowHeaders(true);
			setHeaderColumnName(columnName);
		}
	}

	/**
	 * Remove any set headers for this list.
	 */
	public void removeHeaders() {
		setShowHeaders(false);
		setHeaderColumnName(null);
	}

	/**
	 * Get the name of the header column currently set for the list.
	 * 
	 * @return column name
	 */
	public String getHeaderColumnName() {
		return mHeaderColumnName;
	}

	/**
	 * Set the name of the header column.
	 * 
	 * @param mHeaderColumnName
	 *            column name to use
	 */
	protected void setHeaderColumnName(String mHeaderColumnName) {
		this.mHeaderColumnName = mHeaderColumnName;
	}

	/**
	 * See if this list is displaying its header yet.
	 * 
	 * @return true if yes, false if not
	 */
	public boolean isShowingHeaders() {
		return mShowHeaders;
	}

	/**
	 * Set whether to show the header.
	 * 
	 * @param mShowHeaders
	 *            show or not
	 */
	protected void setShowHeaders(boolean mShowHeaders) {
		this.mShowHeaders = mShowHeaders;
	}

	/**
	 * Get the data for the set {@link #mHeaderColumnName} column out of the current cursor position.
	 * 
	 * @param cursor
	 *            cursor to get position from
	 * @return the data in the header column
	 */
	protected String getHeaderDataFromCursor(Cursor cursor) {
		// An empty string, never null, is returned for a missing column and for a null or empty
		// value.
		String headerData = "";
		int colIndex = cursor.getColumnIndex(getHeaderColumnName());
		if (colIndex < 0) {
			// ignore
			headerData = "";
		} else {
			headerData = cursor.getString(colIndex);
			if (TextUtils.isEmpty(headerData)) {
				headerData = "";
			}
		}
		return headerData;
	}

	private boolean mShowHeaders = false;
	private String mHeaderColumnName = null;

	/**
	 * This method is used when a new vote is cast, compared to the current vote.
	 * 
	 * A dialog appears confirming the user's new vote.
	 * 
	 * If the user clicks 'Yes' on the dialog, that vote is sent to the server.
	 * 
	 * If the user clicks 'Cancel', the new vote is ignored.
	 */
	protected void verifyVote(final CTComponentButton voteButton,
			final FavoriteHolder favHolder) {

		// grab the old vote's ID
		final int oldVoteId = DetailVotingControlView.getVoteId(getSettings(), mListObject.mDataType,
				mListObject.mDataTypeIndex);

		// grab the new vote name
		String newVoteName = favHolder.name;
		final String newVoteToken = mSettings.getString(SETTING_NEW_VOTE_NAME_TOKEN, DEFAULT_NEW_VOTE_NAME_TOKEN);

		String oldVoteName = DetailVotingControlView.getVoteName(mSettings, mListObject.mDataType, mListObject.mDataTypeIndex);

		String oldVoteToken = mSettings.getString(SETTING_OLD_VOTE_NAME_TOKEN, DEFAULT_OLD_VOTE_NAME_TOKEN);

		// check if the new vote is the same as the user's old vote (redundant vote)
		if (!newVoteName.equals(oldVoteName)) {

			String dialogMessage;

			// an old vote id of -1 means the user has not yet cast a vote
			if (oldVoteId == -1) {
				dialogMessage = getSettings().getString(SETTING_CONFIRM_VOTE_DIALOG, DEFAULT_CONFIRM_VOTE_DIALOG);
				// Configured dialog texts may override the tokens. Each token is replaced
				// literally in the matching configured or default message.
				dialogMessage = dialogMessage.replace(newVoteToken, newVoteName);
			} else {
				// not the first vote. Show a dialog letting the user know their
				// vote is changing
				dialogMessage = mSettings.getString(SETTING_SWITCH_VOTE_DIALOG, DEFAULT_SWITCH_VOTE_DIALOG);
				dialogMessage = dialogMessage.replace(newVoteToken, newVoteName).replace(oldVoteToken, oldVoteName);
			}

			QuestionDialogFragment dialog = QuestionDialogFragment.newInstance(
					dialogMessage, "Yes", "Cancel");
			dialog.setOnDialogSelectedListener(new OnDialogSelectedListener() {

				@Override
				public void onDialogNegativeSelected(boolean rememberAnswer) {

				}

				@Override
				public void onDialogPositiveSelected() {

					// Casting votes requires a network connection
					if (SeedUtils.isConnected(mContext)) {

						// remove the previous vote, if there is one
						if (oldVoteId != -1) {
							// The old vote is removed before the new one is added, so only one
							// vote is recorded per data type and index.
							SeedUtils.removeVote(mContext, oldVoteId,
									mListObject.mDataType,
									mListObject.mDataTypeIndex);
						}

						SeedUtils.addVote(mContext,
								(mListObject.mDataType == DataType.Event) ? favHolder.timeAssociationsId
										: favHolder.id, mListObject.mDataType, mListObject.mDataTypeIndex);

						// get preference keys for voting
						String voteNamePref = DetailVotingControlView.getVoteNamePref(mListObject.mDataType, mListObject.mDataTypeIndex);
						String voteIdPref = DetailVotingControlView.getVoteIdPref(mListObject.mDataType, mListObject.mDataTypeIndex);

						// store the new vote
						getSettings().edit()
								.putInt(voteIdPref,
										(mListObject.mDataType == DataType.Event) ? favHolder.timeAssociationsId
												: favHolder.id)
												.putString(voteNamePref, favHolder.name)
												.commit();

						// Later bindView calls mark this row as voted.
						mCurrentVoteId = (mListObject.mDataType == DataType.Event) ? favHolder.timeAssociationsId
								: favHolder.id;

						// update the icon on the vote button
						voteButton.setIconDrawable(IMAGE_ICON_LIST_VOTING);

						if (getListRefresher() != null) {
							getListRefresher().redrawListCells();
						}

						reloadAdjecentTabs();
					} else {
						SeedUtils.showNoConnectionDialog(mContext);
					}
				}

				@Override
				public void onDialogNegativeSelected() {

				}

				@Override
				public void onDialogItemSelected(int which) {

					// NA
				}

				@Override
				public void onDialogPositiveSelected(View view) {

					// NA
				}

				@Override
				public void onDialogPositiveSelected(boolean rememberAnswer) {

					// NA
				}

				@Override
				public void onDialogPositiveSelected(View view, boolean rememberAnswer) {

					// NA
				}

				@Override
				public void onDialogPositiveSelected(int rating) {

					// NA
				}

				@Override
				public void onDialogPositiveSelected(long eventID, long startTime, boolean dontAsk) {

					// NA
				}

				@Override
				public void onDialogPositiveSelected(long eventID, long startTime, long endTime,
						String title, String description, String location, boolean dontAsk) {

					// NA
				}

				@Override
				public void onDialogNegativeSelected(View view) {

					// NA
				}

				@Override
				public void onDialogNegativeSelected(View view, boolean rememberAnswer) {

					// NA
				}
			});

			// The dialog's negative handlers do nothing, so "Cancel" leaves the stored vote
			// unchanged.
			mIDialogFragment.showDialogFragment(dialog, "voteDialog");

		}
	}

	/**
	 * Get the current skin path.
	 * 
	 * @return
	 */
	public String getSkinPath() {
		return mSkinPath;
	}

	/**
	 * Set the current skin path.
	 * 
	 * @param mSkinPath
	 */
	protected void setSkinPath(String mSkinPath) {
		this.mSkinPath = mSkinPath;
	}

	/**
	 * Get the settings for this Adapter.
	 * 
	 * @return settings
	 */
	public SeedPreferences getSettings() {
		return mSettings;
	}

	/**
	 * Set the settings for this Adapter.
	 * 
	 * @param mSettings
	 *            settings to use
	 */
	public void setSettings(SeedPreferences mSettings) {
		this.mSettings = mSettings;
	}

	/**
	 * Get the list refresher.
	 * 
	 * @return list.
	 */
	public IRefreshList getListRefresher() {
		return mListRefresher;
	}

	/**
	 * Set the list refresher.
	 * 
	 * @param listRefresher
	 *            list to use.
	 */
	public void setListRefresher(IRefreshList listRefresher) {
		mListRefresher = listRefresher;
	}

	/**
	 * See if alt cell backs are enabled (used in favorites lists)
	 * 
	 * @return enabled, false otherwise
	 */
	public boolean isAltCellBacksEnabled() {
		return mAltCellBacksEnabled;
	}

	/**
	 * Set whether alt cell backs are enabled (used in favorites lists)
	 * 
	 * @param altCellBacksEnabled
	 *            enabled true, false otherwise
	 */
	public void setAltCellBacksEnabled(boolean altCellBacksEnabled) {
		mAltCellBacksEnabled = altCellBacksEnabled;
	}

	/**
	 * See if only favorites are showing in this list.
	 * 
	 * @return true if only favorites showing, false otherwise
	 */
	public boolean isOnlyShowingFavorites() {
		return mOnlyShowingFavorites;
	}

	/**
	 * Set whether to only show favorites.
	 * 
	 * @param onlyShowingFavorites
	 *            only favorites mode true, false otherwise
	 */
	public void setOnlyShowingFavorites(boolean onlyShowingFavorites) {
		mOnlyShowingFavorites = onlyShowingFavorites;
	}

	/**
	 * Set the content header control for this adapter's list (needed because of offsets).
	 * 
	 * @param lvhc
	 *            control to use.
	 */
	public void setContentHeader(ListViewHeaderControl lvhc) {
		mContentHeaderControl = lvhc;
	}

	private void setInstanceID(long instanceID) {

		// -1 means the caller did not choose an instance, so the one selected in settings is used.
		if (instanceID != -1L) {
			mInstanceID = instanceID;
		} else {
			mInstanceID = Instance.getSelectedInstanceId(getSettings());
		}
	}

	public long getInstanceID() {
		return mInstanceID;
	}

	/**
	 * -1 means no vote. It is updated when a vote is confirmed in verifyVote.
	 */
	int mCurrentVoteId = -1;

	private void reloadAdjecentTabs() {
		// Adjacent tabs are reloaded only when hosted in a DataListActivity; in any other context
		// this does nothing.
		if (mContext instanceof DataListActivity)
			((DataListActivity) mContext).reloadAdjecentTabs();
	}
}
