package com.obvavia.cventconnect.photoflair.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A PfImageView that takes the width it is given and a height that keeps its image's aspect ratio.
 */
public class PfScaledImageView extends PfImageView {

	public PfScaledImageView(Context context, boolean addPressFilter) {
		super(context, addPressFilter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
