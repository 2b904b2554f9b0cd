package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for the skin's logos and banner images
 */
public class LogoImageView extends ImageView {

	public LogoImageView(Context context) {
		super(context);
	}

	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
