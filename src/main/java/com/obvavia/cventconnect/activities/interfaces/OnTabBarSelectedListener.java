/*
 * Reports which tab index was selected.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface OnTabBarSelectedListener {
	public void onTabBarSelected(int tabIndex);
}
