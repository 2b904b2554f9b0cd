/*
 * Pages detail fragments, one per cursor row id. The adapter registers itself as each fragment's
 * data-change listener, so a change on one page refreshes the current page and, for votes, all
 * other cached pages.
 */
package com.obvavia.cventconnect.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.StaticDataDetailFragment;

/**
 * 
 * Class to allow for paging through {@link StaticDataDetailFragment}
 * 
 */
public class StaticDataDetailStatePagerCursorAdapter extends DataDetailStatePagerCursorAdapter {
	public StaticDataDetailStatePagerCursorAdapter(FragmentManager manager, Cursor cursor, DataType type, int typeId, long timeAssocId, long instanceId) {
		super(manager, cursor, type, typeId, timeAssocId, instanceId);
	}

	@Override
	public Fragment getItem(Cursor cursor) {
		StaticDataDetailFragment f = StaticDataDetailFragment.newInstance(cursor.getLong(cursor.getColumnIndex("_id")));
		f.setOnUserDataChangeListener(this);
		// Type and index come from the values given to the constructor; only Event pages get the
		// time association id.
		f.setType(mDataType, mDataTypeIndex);
		if (mDataType == DataType.Event)
			f.setTimeAssociationID(mTimeAssociationId);

		return f;
	}

	@Override
	public Fragment getItem(int position) {
		if (mFragments.size() > position) {
			Fragment f = mFragments.get(position);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public void onUserDataChange(ContentValues cv) {
		try {
			((StaticDataDetailFragment) getCurrentItem()).reloadFragment();
			// A vote can change what other pages show, so every other non-null cached fragment
			// reloads too.
			if (cv.containsKey("Vote")) {
				for (int i = 0; i < mFragments.size(); i++) {
					Fragment f = mFragments.get(i);
					if (f != null) {
						if (f != getCurrentItem())
							((StaticDataDetailFragment) f).reloadFragment();
					}
				}
			}
		} catch (Exception e) {
			// A failure here, such as a null current item, is printed and that refresh is skipped.
			e.printStackTrace();
		}
	}
}
