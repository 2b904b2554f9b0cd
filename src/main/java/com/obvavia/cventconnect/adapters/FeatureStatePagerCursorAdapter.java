package com.obvavia.cventconnect.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.cventconnect.fragments.FeatureFragment;

/**
 * CursorAdapter for paging through the Feature Fragments
 * 
 */
public class FeatureStatePagerCursorAdapter extends
FragmentStatePagerCursorAdapter {


	public FeatureStatePagerCursorAdapter(FragmentManager fm, 
			Cursor data) {
		super(fm, data);
	}

	@Override
	public Fragment getItem(Cursor c) {
	
		FeatureFragment f;
		
		// The cursor row must contain _id, ParentID, ParentType, Name, Custom and Image, because
		// each column index is used without a check.
		f = FeatureFragment.newInstance(c.getLong(c.getColumnIndex("_id")), 
				c.getLong(c.getColumnIndex("ParentID")), c.getInt(c.getColumnIndex("ParentType")),
				c.getString(c.getColumnIndex("Name")), c.getString(c.getColumnIndex("Custom")), 
				c.getString(c.getColumnIndex("Image")));

		return f;
	}	
	
	/**This override of getItem uses our local array storage
	 * of the fragments
	 */
	public Fragment getItem(int position) {
		// Returns null when no fragment is stored for this position. Unlike the data list adapter,
		// it does not track a current position.
		if (mFragments.size() > position) {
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
	
	
}
