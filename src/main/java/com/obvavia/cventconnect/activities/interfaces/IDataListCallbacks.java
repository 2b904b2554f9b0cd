/*
 * Data list hooks to hand over a cursor, open or reset filtering, read filter settings, and get or
 * set a time interval id.
 */
package com.obvavia.cventconnect.activities.interfaces;

import android.database.Cursor;

import com.obvavia.cventconnect.models.FilterSettingsObject;

public interface IDataListCallbacks {
	public void setDataCursor(Cursor c);	
	public void filterOpen();
	public int getTimeIntervalId();	
	public FilterSettingsObject getCurrentFilterSettingObject();
	public void setTimeIntervalId(int i);
	public void filterReset();
}
