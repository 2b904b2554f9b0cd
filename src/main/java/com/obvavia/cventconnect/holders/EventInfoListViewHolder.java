package com.obvavia.cventconnect.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of an event info row, and the data behind them
 */
public class EventInfoListViewHolder {
	public TextView title;
	public TextView description;
	public ImageView linkImage;
	public ImageView indicator;
	public View spacer;
	public View divider;
	public RelativeLayout background;
	public String descriptionString;
	public String url;
	public long parentID;
	public boolean isExpandable;
}
