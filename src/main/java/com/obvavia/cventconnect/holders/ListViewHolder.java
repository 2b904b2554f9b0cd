package com.obvavia.cventconnect.holders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a detail list row or a feed row, and the link it opens
 */
public class ListViewHolder {
	public TextView row1;
	public TextView row2;
	public TextView row3;
	public ImageView image;
	public String url;
}
