/*
 * Builds a menu row background from a skin image when that image decodes. Otherwise it uses a
 * background color, with a darker shade of that color when pressed.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MenuListDrawable extends StateListDrawable {
	public MenuListDrawable(Context context, String skinPath, String locMenu,
			int iBackgroundColor) {
		super();
		int state_pressed = android.R.attr.state_pressed;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);



		// With a decoded image only the unpressed state gets an entry, and the return skips the
		// color entries.
		if (!TextUtils.isEmpty(locMenu)) {
			BitmapDrawable btnMenu = new BitmapDrawable(context.getResources(),
					String.format(skinPath, locMenu));
			if (btnMenu.getBitmap() != null) {
				btnMenu.setTargetDensity(metrics);
				addState(new int[] { -state_pressed }, btnMenu);

				return;
			}
		}

		// Normal
		addState(new int[] { -state_pressed }, new ColorDrawable(
				iBackgroundColor));

		// Pressed: the background color darkened by 10%
		float[] hsv = new float[3];
		// The pressed color keeps hue and saturation and scales the value channel by 0.9; for
		// example, a value of 0.80 becomes 0.72.
		Color.colorToHSV(iBackgroundColor, hsv);
		hsv[2] *= 0.9f;
		int color = Color.HSVToColor(hsv);
		addState(new int[] { state_pressed }, new ColorDrawable(color));
	}
}
