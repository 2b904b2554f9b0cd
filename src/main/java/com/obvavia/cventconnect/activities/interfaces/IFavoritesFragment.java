/*
 * Sets favorites access, optionally animating the change.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface IFavoritesFragment {
	public void setFavorites(boolean access, boolean animate);
}
