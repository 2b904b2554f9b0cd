/*
 * Gets and sets a tab's text color as an int.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface ISearchableTab {

	public void setTabTextColor(int color);
	
	public int getTabTextColor();
	
	
}
