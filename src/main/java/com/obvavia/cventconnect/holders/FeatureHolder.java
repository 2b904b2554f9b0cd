package com.obvavia.cventconnect.holders;

import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.cventconnect.drawables.LogoImageView;

/**
 * The data behind a featured item, kept as the tag of its view, and the views of a featured list row
 */
public class FeatureHolder {
	public String custom;
	public String name;
	public long parentID;
	public int parentMenuType;
	public TextView title;
	public TextView description;
	public LogoImageView image;
	public ImageView indicator;
	public String descriptionString;
	public int position;
	public boolean isExpandable;
	public boolean isExpanded;
}
