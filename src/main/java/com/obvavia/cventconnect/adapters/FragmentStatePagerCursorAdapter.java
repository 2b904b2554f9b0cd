/*
 * Feeds a pager with one fragment per cursor row, building each fragment through getItem once the
 * cursor stands on that page's row. When a page leaves, its fragment state is saved by position in
 * mSavedState and applied again when the page is rebuilt. mFragments holds the live fragments by
 * position, with nulls in the gaps. instantiateItem and destroyItem queue their adds and removes
 * on one shared transaction, which finishUpdate commits. saveState and restoreState carry both
 * lists through a bundle, and setPrimaryItem makes the current page's menu the only one visible.
 */
package com.obvavia.cventconnect.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter with a fragment for each row of a cursor; the fragments' states are kept when they leave the pager
 */
public abstract class FragmentStatePagerCursorAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;
	private Cursor mCursor;
	private String[] mTabTitles;
	/**
	 * Positions that were never set read as false.
	 */
	private final SparseBooleanArray mTabHasContent = new SparseBooleanArray();

	protected ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
	protected ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public FragmentStatePagerCursorAdapter(FragmentManager fm, Cursor cursor) {
		mFragmentManager = fm;
		mCursor = cursor;
	}

	/**
	 * @return the fragment for the row the cursor is on
	 */
	public abstract Fragment getItem(Cursor cursor);

	@Override
	public int getCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}

	/**
	 * Changes the rows, moving the new cursor to the given position
	 * 
	 * @return the old cursor
	 */
	public Cursor swapCursor(Cursor cursor, int position) {
		Cursor old = mCursor;
		mCursor = cursor;
		if (mCursor != null) {
			// instantiateItem moves the cursor again for each page it builds, so this position
			// only matters to callers that read the cursor directly.
			mCursor.moveToPosition(position);
		}
		return old;
	}

	/**
	 * @return the fragment the pager shows, or null before it shows one
	 */
	public Fragment getCurrentItem() {
		return mCurrentPrimaryItem;
	}

	/**
	 * Sets the pages' titles, each "Name|ShortName"
	 */
	public void setTabTitles(String[] tabTitles) {
		mTabTitles = tabTitles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mTabTitles == null || position >= mTabTitles.length) {
			return null;
		}
		// Only the text before the first '|' is shown. "Sessions|Sess" gives "Sessions", and a
		// title with no '|' is returned whole.
		return mTabTitles[position].split("\\|")[0];
	}

	/**
	 * Marks whether the page's query has rows (a search shows which tabs hold hits)
	 */
	public void setTabHasContent(int position, boolean hasContent) {
		mTabHasContent.put(position, hasContent);
	}

	public boolean getTabHasContent(int position) {
		return mTabHasContent.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fragment already live at this position is returned as it is, and nothing is added to
		// the transaction.
		if (mFragments.size() > position) {
			Fragment f = mFragments.get(position);
			if (f != null) {
				return f;
			}
		}

		// All adds and removes of one pager update gather on this transaction until finishUpdate
		// commits it.
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}

		// getItem builds the page from the cursor's current row, so the cursor must first be moved
		// to this position.
		mCursor.moveToPosition(position);
		Fragment fragment = getItem(mCursor);
		// State saved when this page was destroyed is set before the fragment is added, so the
		// page comes back as it was.
		if (mSavedState.size() > position) {
			Fragment.SavedState fss = mSavedState.get(position);
			if (fss != null) {
				fragment.setInitialSavedState(fss);
			}
		}
		// Pads the list with nulls so the set below is in range. With size 1 and position 3, three
		// nulls are added.
		while (mFragments.size() <= position) {
			mFragments.add(null);
		}
		// The menu stays hidden until setPrimaryItem makes this page the current one.
		fragment.setMenuVisibility(false);
		mFragments.set(position, fragment);
		mCurTransaction.add(container.getId(), fragment);

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;

		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		while (mSavedState.size() <= position) {
			mSavedState.add(null);
		}
		// The state is saved while the manager still holds the fragment, before its removal is
		// queued.
		mSavedState.set(position, mFragmentManager.saveFragmentInstanceState(fragment));
		if (mFragments.size() > position) {
			// Clearing the slot makes the next instantiateItem build a fresh fragment, which then
			// takes this saved state.
			mFragments.set(position, null);
		}

		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Menus change only when the current page changes. A null object leaves no page current.
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Allowing state loss lets the commit go through even after the activity saved its
			// state. Executing pending transactions at once attaches the added fragments before
			// the pager checks their views.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		// A bundle is made only when there is something to keep. With no saved states and no live
		// fragments, null is returned.
		if (mSavedState.size() > 0) {
			state = new Bundle();
			Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
			mSavedState.toArray(fss);
			state.putParcelableArray("states", fss);
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.get(i);
			if (f != null) {
				if (state == null) {
					state = new Bundle();
				}
				// Each live fragment is stored under "f" plus its position, such as "f2", which
				// restoreState parses back into the index.
				mFragmentManager.putFragment(state, "f" + i, f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state != null) {
			Bundle bundle = (Bundle) state;
			// The class loader must be set before the array is read, so the saved states can be
			// unparcelled.
			bundle.setClassLoader(loader);
			Parcelable[] fss = bundle.getParcelableArray("states");
			mSavedState.clear();
			mFragments.clear();
			if (fss != null) {
				for (int i = 0; i < fss.length; i++) {
					mSavedState.add((Fragment.SavedState) fss[i]);
				}
			}
			for (String key : bundle.keySet()) {
				// Only keys starting with "f" hold fragments; the "states" key is skipped.
				if (key.startsWith("f")) {
					int index = Integer.parseInt(key.substring(1));
					Fragment f = mFragmentManager.getFragment(bundle, key);
					// A null fragment leaves its slot empty, so instantiateItem builds that page
					// again when it is needed.
					if (f != null) {
						while (mFragments.size() <= index) {
							mFragments.add(null);
						}
						f.setMenuVisibility(false);
						mFragments.set(index, f);
					}
				}
			}
		}
	}
}
