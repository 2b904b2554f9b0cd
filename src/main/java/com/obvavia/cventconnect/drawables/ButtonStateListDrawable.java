/*
 * Builds a two-state button background from skin images: a shared pressed image, and an unpressed
 * image chosen by the selected instance id read from the app settings. Both are scaled to the
 * display's density.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

@SuppressWarnings("deprecation")
public class ButtonStateListDrawable extends StateListDrawable {
	public ButtonStateListDrawable(Context context, String skinPath) {
		super();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		BitmapDrawable btnNormal = new BitmapDrawable(context.getResources(),
				String.format(skinPath, "button_pressed.png"));
		btnNormal.setTargetDensity(metrics);
		// This variable holds the pressed image, button_pressed.png. The pressed and unpressed
		// entries are disjoint, so their order does not matter.
		addState(new int[] { android.R.attr.state_pressed }, btnNormal);
		// The id is cast to int and appended to the file name; for example, instance 42 loads
		// button_42.png.
		int defaultInstance =(int) Instance.getSelectedInstanceId(SeedPreferences.getSettings(context));

		// The unpressed image is specific to the selected instance
		BitmapDrawable btnSelected = new BitmapDrawable(
				context.getResources(), String.format(skinPath,
						"button_" + defaultInstance + ".png"));
		
		btnSelected.setTargetDensity(metrics);
		addState(new int[] { -android.R.attr.state_pressed }, btnSelected);
	}
}
