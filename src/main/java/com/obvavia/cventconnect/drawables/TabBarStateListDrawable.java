/*
 * Builds a three-state tab background from PNG files in a skin folder. The path is a format
 * pattern whose %s takes each file name, and each bitmap is scaled to the default display's
 * density.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class TabBarStateListDrawable extends StateListDrawable {
	public TabBarStateListDrawable(Context context, String path) {
		super();

		int st_pressed = android.R.attr.state_pressed;
		int st_selected = android.R.attr.state_selected;

		// The default display's metrics are read once and applied to all three bitmaps, so they
		// scale alike.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Load each image from skin path into bitmap and set target density 
		String bitmapURI = String.format(path, "button_tab_filter_pressed.png");
		BitmapDrawable pressed = new BitmapDrawable(context.getResources(), bitmapURI);
		pressed.setTargetDensity( metrics );
		// StateListDrawable picks the first added state set that matches, so pressed is tested
		// first and a tab that is both pressed and selected shows the pressed image.
		addState( new int[] {st_pressed}, pressed);

		bitmapURI = String.format(path, "button_tab_filter_selected.png");
		BitmapDrawable selected = new BitmapDrawable(context.getResources(), bitmapURI);
		selected.setTargetDensity( metrics );
		addState( new int[] {-st_pressed, st_selected}, selected);

		bitmapURI = String.format(path, "button_tab_filter.png");
		BitmapDrawable normal = new BitmapDrawable(context.getResources(), bitmapURI);
		normal.setTargetDensity( metrics );
		// Negated attributes require the state to be absent, so this entry catches a tab that is
		// neither pressed nor selected.
		addState( new int[] {-st_pressed, -st_selected}, normal );
	}
}
