package com.obvavia.cventconnect.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.cventconnect.activities.interfaces.IListQueryParams;
import com.obvavia.cventconnect.fragments.DataListFragment;

/**
 * CursorAdapter for paging through the Data List Fragments
 * 
 */
public class DataListPagerCursorAdapter extends FragmentStatePagerCursorAdapter {

	private IListQueryParams mQueryParams;
	/**
	 * Updated by both getItem overloads but not by getItemAtPosition, so it holds the last
	 * position built or fetched rather than strictly the page on screen.
	 */
	private int mCurrentPos = 0;
	private String mSearchString;
	private FragmentManager mFragmentManager;
	/**
	 * Static, so the flag is shared by every instance of this adapter; calling setShowingFavorites
	 * on one adapter changes the fragments that all other instances create afterwards.
	 */
	private static boolean mShowingFavorites = false;
	private int mComingUpPreDuration;
	private int mComingUpPostDuration;
	
	public DataListPagerCursorAdapter(FragmentManager fm, 
			Cursor data, IListQueryParams queryParams) {
		super(fm, data);
		mQueryParams = queryParams;
		mFragmentManager = fm;
	}

	@Override
	public Fragment getItem(Cursor c) {
		DataListFragment dataListFrag = new DataListFragment();
		if (c.getColumnIndex("Name") != -1)
			dataListFrag.setTabTitle(c.getString(c
					.getColumnIndex("Name")));

		// The "coming up" time interval uses the id -2
		if (c.getColumnIndex("_id") != -1) {
			// Only the row with _id -2 gets the coming up durations, so setComingUpPreDuration and
			// setComingUpPostDuration must be called before that page's fragment is created.
			if (c.getInt(c.getColumnIndex("_id")) == -2) {
				dataListFrag.setComingUpPreDuration(mComingUpPreDuration);
				dataListFrag.setComingUpPostDuration(mComingUpPostDuration);
			}
		}

		// If there is a time interval id and date set it for the fragment
		if (c.getColumnIndex("_id") != -1
				&& c.getColumnIndex("StartDate") != -1
				&& c.getColumnIndex("EndDate") != -1)
			dataListFrag.setTimeIntervalInfo(c
					.getInt(c.getColumnIndex("_id")), c
					.getLong(c.getColumnIndex("StartDate")),
					c.getLong(c.getColumnIndex("EndDate")));

		// Set the Specific settings for this fragment
		// ie: Data Type, Data Type Index, Sort, projection and parent vars
		dataListFrag.setType(mQueryParams.getDataType(), mQueryParams
				.getDataTypeIndex(), mQueryParams.getSort(), mQueryParams.getProjection(),
				mQueryParams.getParentDataType(), mQueryParams.getParentId());
		// The search string is copied into each fragment as it is created, so fragments built
		// before setSearchString keep the old value.
		dataListFrag.setSearchString(mSearchString);

		// Set Showing Favorites manually
		dataListFrag.setShowingFavorites(mShowingFavorites);

		// Set the time interval id for the fragment
		dataListFrag.setTimeIntervalID(c.getInt(c.getColumnIndex("_id")));

		// save the current position
		mCurrentPos = c.getPosition();
		return dataListFrag;
	}

	/**
	 * This override of getItem uses our local array storage of the fragments
	 * and updates the current position
	 */
	public Fragment getItem(int position) {
		// Returns null when nothing is stored at this position, either because the index is past
		// the stored fragments or because the slot is empty.
		if (mFragments.size() > position) {
			Fragment f = mFragments.get(position);
			if (f != null) {
				mCurrentPos = position;
				return f;
			}
		}
		return null;
	}

	/**
	 * Method to get an item at a given position without updating the
	 * cached current position
	 */
	public Fragment getItemAtPosition(int position) {
		// Negative positions are rejected here, so out-of-range input gives null instead of an
		// exception.
		if (mFragments.size() > position && position >= 0) {
			Fragment f = mFragments.get(position);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Override the getCount() method of cursorPagerAdapter
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * Return the current shown data list fragment position
	 * 
	 * @return The position of the current displayed fragment
	 */
	public int getCurrentPos() {
		return mCurrentPos;
	}

	/**
	 * Sets the search string value for the next fragment
	 * @param searchString
	 */
	public void setSearchString(String searchString) {
		mSearchString = searchString;
	}

	/**
	 * Override the Save State method so that we only save down the
	 * SavedStates in the Saved State Array. Also, only save fragments that have
	 * been added.
	 */
	@Override
	public Parcelable saveState() {
		Bundle state = null;
		// Returns null when there are no saved states and no added fragments, so an empty adapter
		// saves nothing.
		if (mSavedState.size() > 0) {
			// Write down the saved fragment states
			state = new Bundle();
			Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
			mSavedState.toArray(fss);
			state.putParcelableArray("states", fss);
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.get(i);
			if (f != null && f.isAdded()) {
				if (state == null) {
					state = new Bundle();
				}
				// Each fragment is stored under "f" plus its index, for example "f3" for position
				// 3, so restoring must read the same keys.
				String key = "f" + i;
				mFragmentManager.putFragment(state, key, f);
			}
		}
		return state;
	}
	
	public void setComingUpPreDuration(int preDuration){
		mComingUpPreDuration = preDuration;
	}
	
	public void setComingUpPostDuration(int postDuration){
		mComingUpPostDuration = postDuration;
	}
	
	/**
	 * Used to set if the app is showing favorites or not
	 * 
	 * @param showingFavorites
	 */
	public void setShowingFavorites(boolean showingFavorites) {
		mShowingFavorites = showingFavorites;
	}
}
