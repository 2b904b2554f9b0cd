/*
 * Reports a selected item by two ints, an id and two names.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface OnItemSelectedListener {
	public void onItemSelected(int rid, int pid1, long id1, String name1, String name2);
}
