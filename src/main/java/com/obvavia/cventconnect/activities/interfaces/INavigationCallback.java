/*
 * Navigation hooks for previous, next and a titled action.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface INavigationCallback {
	public void previous();
	public void next();
	public void action(String title);	
}
