/*
 * A white-texted button that opens the list of items of one data type linked to a parent record. A
 * cursor loader can also check whether that list has any rows. A click builds the projection from
 * the list settings plus user-data columns picked by per-type flags, then starts DataListActivity
 * by class name, with extras for type, index, sort, projection, title and parent. For the row
 * check, initLoader must be given a LoaderManager and a holder; the holder is made visible once
 * the query returns a row. getUri, getProjection and getSort serve both the launch and the loader
 * query, so both look at the same list.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ArrayUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class DetailListButton extends CTContainerClear implements LoaderManager.LoaderCallbacks<Cursor> {

	private DataType mDataType;
	private int mDataTypeIndex;
	private long mParentID;
	private DataType mParentDataType;
	private CTComponentButton mButton;
	private Context mContext;
	private String mListName;
	private SeedPreferences mSettings;
	private DetailContentHolderControl mParentHolder;

	public DetailListButton(Context context, long parentID, DataType parentDataType, DataType dataType,
			int dataTypeIndex, String listName) {
		super(context);
		mContext = context;
		mSettings = SeedPreferences.getSettings(context);
		mParentID = parentID;
		mParentDataType = parentDataType;
		mDataType = dataType;
		mDataTypeIndex = dataTypeIndex;
		mListName = listName;

		initButton(listName);
	}

	public void initButton(String buttonText) {
		mButton = new CTComponentButton(mContext, this);
		mButton.setText(buttonText);
		mButton.setTextColor(Color.WHITE);
		addView(mButton);

		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				launchDataListActivity();
			}
		});

	}

	/**
	 * The holder is stored before the loader starts so that onLoadFinished can reach it.
	 * restartLoader with the fixed ID 1 replaces any earlier loader with that ID in the same
	 * manager.
	 */
	public void initLoader(LoaderManager loaderManager, DetailContentHolderControl parentHolder) {
		mParentHolder = parentHolder;
		loaderManager.restartLoader(1, null, this);
	}

	public void launchDataListActivity() {

		// Stays null when no user-data flag is set, and it is handed to ArrayUtils.concat in that
		// state.
		String[] userDataProjection = null;
		boolean isUserDataEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex,
				UserDataFlags.FavoritesEnabled);
		boolean isRatingsEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex,
				UserDataFlags.RatingsEnabled);
		boolean isTotalFavoritesEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex,
				UserDataFlags.TotalFavoritesEnabled);
		boolean isTotalVotesEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex,
				UserDataFlags.TotalVotesEnabled);
		boolean isAvgRatingEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex,
				UserDataFlags.AvgRatingEnabled);
		boolean isVotesEnabled = SeedPreferences.hasFlag(mDataType, mDataTypeIndex,
				UserDataFlags.VotesEnabled);

		// Columns are appended in a fixed order: Favorite, Vote, Rating, then the five
		// UserDataTotals columns. The totals are added only once, even if several of the three
		// total flags are set. In SQLite, IFNULL(x > 0, 0) turns Favorite and Vote into 1 or 0,
		// with a missing UserData row giving 0.
		if (isUserDataEnabled)
			userDataProjection = new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite" };

		if (isVotesEnabled)
			userDataProjection = ArrayUtils.concat(userDataProjection, new String[] { "IFNULL(UserData.Vote > 0, 0) AS Vote" });

		if (isRatingsEnabled)
			userDataProjection = ArrayUtils.concat(userDataProjection, new String[] { "IFNULL(UserData.Rating, 0) AS Rating" });

		if (isTotalFavoritesEnabled || isAvgRatingEnabled || isTotalVotesEnabled)
			userDataProjection = ArrayUtils.concat(userDataProjection, new String[] {
					"UserDataTotals.ParentID AS ParentID", "UserDataTotals.ParentType AS ParentType",
					"UserDataTotals.TotalFavorites AS TotalFavorites",
					"UserDataTotals.TotalVotes AS TotalVotes", "UserDataTotals.AverageRating AS AverageRating" });

		Intent intent = new Intent();
		// The activity is found by name as the app package plus ".activities.DataListActivity", so
		// that class must sit under the app's own package.
		intent.setClassName(this.getContext().getPackageName(), this.getContext().getPackageName()
				+ ".activities.DataListActivity");
		intent.putExtra("com.seedlabs.list_type", mDataType.toInt());
		intent.putExtra("com.seedlabs.generic_list_number", mDataTypeIndex);
		intent.putExtra("com.seedlabs.show_myschedule", false);
		intent.putExtra("com.seedlabs.activity_layout", R.layout.data_list);
		intent.putExtra("com.seedlabs.sort", getSort());
		// The user-data columns go after the list's own projection columns, so those keep their
		// positions at the front.
		intent.putExtra("com.seedlabs.projection", ArrayUtils.concat(getProjection(), userDataProjection));
		intent.putExtra("com.seedlabs.pagetitle", mListName);
		intent.putExtra("com.seedlabs.parentDataType", mParentDataType.toInt());
		intent.putExtra("com.seedlabs.parentId", mParentID);
		getContext().startActivity(intent);
	}

	protected String[] getProjection() {
		return SeedUtils.getListProjectionForDataType(getResources(), mSettings, mDataType,
				mDataTypeIndex, true);
	}

	protected String getSort() {
		return SeedUtils.getListSortForDataType(mSettings, mDataType, mDataTypeIndex, true);
	}

	/**
	 * The string resource is a format filled with six arguments in this order: package name,
	 * selected instance id, data type int, list index, parent type int and parent id.
	 */
	protected Uri getUri() {
		String contentProviderPrefix = mContext.getPackageName();
		long instanceId = Instance.getSelectedInstanceId(mSettings);
		String uriFormat = getResources().getString(R.string.data_type_embedded_list_uri);
		String uriString = String.format(uriFormat, contentProviderPrefix, instanceId,
				mDataType.toInt(), mDataTypeIndex, mParentDataType.toInt(), mParentID);
		return Uri.parse(uriString);
	}

	/**
	 * Uses the same URI, projection and sort as the launched list, but without the user-data
	 * columns, since only the existence of rows matters here.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		// Limit the result set to the first 2 items, since we only care
		// that we get back something
		return new CursorLoader(mContext, getUri(), getProjection(), null, null, getSort() + " LIMIT 2");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Show the parent holder if the linked Embedded List has rows
		if (cursor.moveToFirst()) {
			if (mParentHolder != null)
				mParentHolder.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Do nothing
	}
}
