package com.obvavia.cventconnect.holders;

import android.widget.TextView;

/**
 * The views of a detail list row, and the link it opens
 */
public class ListViewHolder {
	public TextView row1;
	public String url;
}
