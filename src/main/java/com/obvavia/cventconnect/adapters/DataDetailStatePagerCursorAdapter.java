/*
 * Supplies one DataDetailFragment per cursor row to a fragment pager, setting each fragment's
 * instance id and data type, plus the row's TimeAssociationID for Event data. Each fragment
 * reports user data changes back to this adapter through the listener, and the adapter reloads the
 * current page and, for votes, every other held fragment.
 */
package com.obvavia.cventconnect.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.cventconnect.controllers.UserDataEditControl;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.DataDetailFragment;

public class DataDetailStatePagerCursorAdapter extends FragmentStatePagerCursorAdapter implements UserDataEditControl.OnUserDataChangeListener {
	
	private static final String DB_COL_TIMEASSOCIATION_ID = "TimeAssociationID";
	protected long mInstanceId;
	protected long mTimeAssociationId;
	protected DataType mDataType;
	protected int mDataTypeIndex;
	
	public DataDetailStatePagerCursorAdapter(FragmentManager fm, Cursor cursor, DataType dataType, int dataTypeInd, long timeAssociationId, long instanceId ){
		super( fm, cursor );
		mDataType = dataType;
		mDataTypeIndex = dataTypeInd;
		mInstanceId = instanceId;
		
		if ( mDataType == DataType.Event ) {
			// The time association id is stored only for Event data; for other types the field
			// keeps its default of 0.
			mTimeAssociationId = timeAssociationId;
		}
	}
	
	@Override
	public Fragment getItem(Cursor cursor) {
		DataDetailFragment f = DataDetailFragment.newInstance(cursor.getLong( cursor.getColumnIndex( "_id" )));
		f.setOnUserDataChangeListener(this);
		f.setInstanceId(mInstanceId);
		f.setType(mDataType, mDataTypeIndex);
		
		if ( mDataType == DataType.Event ) {
			int columnIndex = cursor.getColumnIndex( DB_COL_TIMEASSOCIATION_ID );
			f.setTimeAssociationID( cursor.getLong( columnIndex ) );
		}
		
		return f;
	}
	
	public Fragment getItem(int index) {
		
		// Returns a fragment already held in mFragments and never creates one; it gives null for
		// an index past the list or an empty slot.
		if ( mFragments.size() > index ) {
			Fragment f = mFragments.get( index );
			if ( f != null ) return f; 
		}
		
		return null;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public void onUserDataChange( ContentValues cv ) {
	    try {
	    	((DataDetailFragment)getCurrentItem()).reloadFragment();
			
			// Do this when voting
			if ( cv.containsKey( "Vote" ) ) {
				// A vote can change data shown on other pages, so every held fragment other than
				// the current one, which was reloaded above, is reloaded too.
				for ( int loop = 0; loop < mFragments.size(); loop++ ) {
					android.support.v4.app.Fragment f = mFragments.get(loop);
					if ( f != null && f != getCurrentItem() ) {
						((DataDetailFragment)f).reloadFragment();
					}
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
}
