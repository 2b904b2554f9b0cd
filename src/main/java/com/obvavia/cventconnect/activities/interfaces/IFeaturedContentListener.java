/*
 * Reports a selected featured item by data type, page, id, task name and title.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface IFeaturedContentListener {
	
	public void onFeatureSelected(int dataType, int page, long id, String taskName, String title);

}
