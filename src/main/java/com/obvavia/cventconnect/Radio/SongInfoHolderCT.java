/*
 * Caches one song-info cell's three TextViews so binding skips repeated lookups.
 */
package com.obvavia.cventconnect.Radio;

import android.widget.TextView;

public class SongInfoHolderCT {
	public TextView track;
	public TextView artist;
	public TextView album;
}
