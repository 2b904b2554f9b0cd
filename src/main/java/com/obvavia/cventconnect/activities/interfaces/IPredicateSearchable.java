/*
 * Exposes the current search string.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface IPredicateSearchable {

	public String getSearchString();
	
}
