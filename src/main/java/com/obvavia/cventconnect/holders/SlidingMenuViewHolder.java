package com.obvavia.cventconnect.holders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;

/**
 * The views of a sliding menu row
 */
public class SlidingMenuViewHolder {
	public TextView name;
	public RelativeLayout itemLayout;
	/**
	 * The icon is the project's CTComponentIcon, not a plain ImageView.
	 */
	public CTComponentIcon image;
}
