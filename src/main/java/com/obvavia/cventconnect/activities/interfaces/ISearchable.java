/*
 * A single hook that triggers a list search.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface ISearchable {
	public void searchList();
}
