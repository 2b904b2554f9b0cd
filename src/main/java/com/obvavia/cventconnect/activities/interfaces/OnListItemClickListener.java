/*
 * Reports a clicked list item by an int, an id and a name.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface OnListItemClickListener {
	public void onListItemClick(int pid1, long id1, String name1);
}//end OnListItemClickListener
