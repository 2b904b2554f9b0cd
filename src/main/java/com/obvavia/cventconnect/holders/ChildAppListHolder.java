package com.obvavia.cventconnect.holders;

import android.widget.ImageView;

/**
 * The views of a child event's row
 */
public class ChildAppListHolder {
	public ImageView image;
}
