package com.obvavia.cventconnect.holders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a scavenger hunt list row (ScavengerCursorAdapter)
 */
public class ScavengerViewHolder {
	/**
	 * These are plain fields with no logic; whoever builds the row fills them.
	 */
	public TextView name;
	public TextView description;
	public TextView points;
	public ImageView completed;
}
