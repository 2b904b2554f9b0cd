/*
 * Hooks to update a list header's text, refresh the list, or redraw its cells.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface IRefreshList {
	
	public void updateListHeader(String s);
	
	public void refreshList();
	
	public void redrawListCells();

}
