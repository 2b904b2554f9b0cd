/*
 * Builds a pressed/unpressed cell background from two skin images scaled to the display's density.
 * When either name is empty or either file fails to decode, it uses the two colors instead.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class CellStateListDrawable extends StateListDrawable {
	public CellStateListDrawable(Context context, String skinPath,
			String locUnselected, String locSelected, int iUnselectedColor,
			int iSelectedColor) {
		super();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		if (!TextUtils.isEmpty(locUnselected)
				&& !TextUtils.isEmpty(locSelected)) {
			BitmapDrawable btnNormal = new BitmapDrawable(
					context.getResources(), String
							.format(skinPath, locUnselected));

			// The pressed image is decoded only after the unselected one has decoded successfully.
			if (btnNormal.getBitmap() != null) {
				BitmapDrawable btnPressed = new BitmapDrawable(context
						.getResources(), String.format(skinPath, locSelected));

				if (btnPressed.getBitmap() != null) {
					btnNormal.setTargetDensity(metrics);
					addState(new int[] { -android.R.attr.state_pressed },
							btnNormal);
					btnPressed.setTargetDensity(metrics);
					addState(new int[] { android.R.attr.state_pressed },
							btnPressed);
					// Returning here keeps the color entries below from being added alongside the
					// images.
					return;
				}
			}
		} 

		// Fall back to the colors when either image is missing
		addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(iSelectedColor));
		addState(new int[] { -android.R.attr.state_pressed },
				new ColorDrawable(iUnselectedColor));

	}
}
