package com.obvavia.cventconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The landscape hint image of the grid schedule's first-time hint (layout schedule_hint_dialog)
 */
public class HorizontalHintImageView extends ImageView {

	public HorizontalHintImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
