/*
 * Contract for PhotoFlair fragments: report their PhotoFlairFragType and handle ActionBarSherlock
 * options menu creation and item selection.
 */
package com.obvavia.cventconnect.photoflair;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;

public interface IPhotoFlairFrag {

	public PhotoFlairFragType getFragType();
	public MenuItem onOptionsItemSelected(MenuItem item);	
	public Menu onCreateOptionsMenu(Menu menu);
	
}
