/*
 * Exposes a tab's view and a readable, writable title.
 */
package com.obvavia.cventconnect.activities.interfaces;

import android.view.View;

public interface ITabContainer {

	public View getTabView();

	public String getTabTitle();

	public void setTabTitle(String string);

}
