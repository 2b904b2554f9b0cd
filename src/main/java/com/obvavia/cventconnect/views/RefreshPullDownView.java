package com.obvavia.cventconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pull-to-refresh indicator above a feed list (layout refresh_pull_down: arrow, label and progress)
 */
public class RefreshPullDownView extends LinearLayout {

	public RefreshPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
