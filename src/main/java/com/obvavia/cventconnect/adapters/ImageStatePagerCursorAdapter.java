/*
 * Pages image fragments, one per cursor row, each built by getItem(Cursor) from the row's "url"
 * column.
 */
package com.obvavia.cventconnect.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.cventconnect.fragments.ImageFragment;

/**
 * 
 * Adapted version of {@link FragmentStatePagerCursorAdapter} that will allow
 * for paging through {@link ImageFragment}
 * 
 */
public class ImageStatePagerCursorAdapter extends FragmentStatePagerCursorAdapter {

	public ImageStatePagerCursorAdapter(FragmentManager manager, Cursor cursor) {
		super(manager, cursor);
	}

	@Override
	public Fragment getItem(Cursor cursor) {
		return ImageFragment.newInstance(cursor.getString(cursor.getColumnIndex("url")));
	}

	/**
	 * Returns the fragment already held in mFragments at this position, or null when the position
	 * is past the list's end or the slot is empty; it never creates one.
	 */
	public Fragment getItem(int position) {
		if (this.mFragments.size() > position) {
			Fragment f = this.mFragments.get(position);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
