package com.obvavia.cventconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the app's dialogs and modal controls, skinned by its owner
 */
public class GenericButton extends Button {

	public GenericButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
