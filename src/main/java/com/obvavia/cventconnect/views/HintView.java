package com.obvavia.cventconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The hint of a screen (a setting's text), shown in a popup on the first visit; a tap on it closes it
 */
public class HintView extends TextView {

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(String content) {
		setText(content);
	}

	public void setListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
