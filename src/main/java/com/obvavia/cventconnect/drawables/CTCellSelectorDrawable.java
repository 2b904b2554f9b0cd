/*
 * Builds a list-cell background for pressed and selected states from two images, from skin files,
 * or from plain colors. When an on image is given, the five-argument constructor loads both images
 * through FileUtils. Otherwise it resolves the selected skin's cache directory, decodes the off
 * image from there and adds gray-tinted pressed variants, falling back to the off and on colors
 * when the name is empty or the file fails to decode. The three-argument constructor always takes
 * the second path, and the skin settings read there are kept for subclasses through the protected
 * accessors.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public class CTCellSelectorDrawable extends StateListDrawable {
	private SeedPreferences mSettings;
	private String mSkinPath;
	/**
	 * SRC_ATOP draws the filter color only over the image's existing pixels, so transparent areas
	 * of a skin image stay transparent when tinted.
	 */
	private PorterDuff.Mode mPortMode = PorterDuff.Mode.SRC_ATOP;

	public CTCellSelectorDrawable(Context context, String off, String on,
			int offColor, int onColor) {
		super();
		// With an "on" image, load both images through FileUtils.
		// Otherwise use the skin images, falling back to the colors provided.
		if (on != null) {
			final int attr_state_pressed = android.R.attr.state_pressed;
			final int attr_state_selected = android.R.attr.state_selected;

			Drawable selectedDrawable = FileUtils.getDrawable(context, on);
			Drawable unselectedDrawable = FileUtils.getDrawable(context, off);
			// Both images are replaced together, so a cell never mixes an image for one state with
			// a color for the other.
			if (selectedDrawable == null || unselectedDrawable == null) {

				selectedDrawable = new ColorDrawable(onColor);
				unselectedDrawable = new ColorDrawable(offColor);
			}

			// Pressed
			addState(new int[] { attr_state_pressed }, selectedDrawable);
			// Selected
			addState(new int[] { attr_state_selected }, selectedDrawable);
			// Other, Normal
			addState(new int[] { -attr_state_pressed, -attr_state_selected },
					unselectedDrawable);
		} else {

			// The selected skin's settings are stored for getSettings; the constructor itself does
			// not read them afterwards.
			setSettings(SeedPreferences.getSettings(context,
					SeedPreferences.getSelectedSkin(context)));
			// The third argument is the literal "%1$s", so the result is itself a format string
			// such as "<skins cache dir>/<skin>/%1$s". Each image name is later substituted into
			// it.
			mSkinPath = String.format("%1$s/%2$s/%3$s", FileUtils
					.getCacheDirectory(context, "skins", false, true)
					.getPath(), SeedPreferences.getSelectedSkin(context),
					"%1$s");

			final int attr_state_pressed = android.R.attr.state_pressed;
			final int attr_state_selected = android.R.attr.state_selected;

			Resources r = context.getResources();

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);

			if (!TextUtils.isEmpty(off)) {
				BitmapDrawable btnNormal = new BitmapDrawable(
						context.getResources(), String.format(mSkinPath, off) );
				// A file that is missing or cannot be decoded leaves getBitmap() null, which sends
				// the cell to the color fallback.
				if (btnNormal.getBitmap() != null) {
					btnNormal.setTargetDensity(metrics);
					addState(new int[] { -attr_state_pressed,
							-attr_state_selected }, btnNormal);
					// A second drawable is decoded instead of reusing the first because the color
					// filter belongs to the drawable instance; tinting the shared one would gray
					// the idle state as well.
					btnNormal = new BitmapDrawable(context.getResources(),
							String.format(mSkinPath, off));
					btnNormal.setColorFilter(r.getColor(R.color.selected_btn_gray), mPortMode);
					btnNormal.setTargetDensity(metrics);
					addState(new int[] { attr_state_pressed, -attr_state_selected }, btnNormal);

					if (!TextUtils.isEmpty(on)) {
						btnNormal = new BitmapDrawable(context.getResources(),
								String.format(mSkinPath, on));
						if (btnNormal.getBitmap() != null) {
							btnNormal.setTargetDensity(metrics);
							addState(new int[] { attr_state_selected,
									-attr_state_pressed }, btnNormal);
							btnNormal = new BitmapDrawable(context.getResources(),
									String.format(mSkinPath, on));
							btnNormal.setColorFilter(r.getColor(R.color.selected_btn_gray), mPortMode);
							btnNormal.setTargetDensity(metrics);
							addState(new int[] { attr_state_selected, attr_state_pressed }, btnNormal);
						}
					}
				} else {

					// The colors mirror the image layout: offColor when idle, offColor tinted with
					// selected_btn_gray when pressed, and onColor when selected.
					addState(new int[] { -attr_state_pressed,
							-attr_state_selected }, new ColorDrawable(offColor));
					ColorDrawable btnPressed = new ColorDrawable(offColor);
					btnPressed.setColorFilter(r.getColor(R.color.selected_btn_gray), mPortMode);
					addState(new int[] { attr_state_pressed, -attr_state_selected }, btnPressed);
					addState(new int[] { attr_state_selected }, new ColorDrawable(onColor));
					ColorDrawable btnSelectedPressed = new ColorDrawable(offColor);
					btnSelectedPressed.setColorFilter(r.getColor(R.color.selected_btn_gray), mPortMode);
					addState(new int[] { attr_state_pressed, attr_state_selected }, btnSelectedPressed);
				}
			} else {

				// Reached when off is empty; it registers the same color states as the
				// decode-failure fallback above.
				addState(new int[] { -attr_state_pressed, -attr_state_selected }, new ColorDrawable(offColor));
				ColorDrawable btnPressed = new ColorDrawable(offColor);
				btnPressed.setColorFilter(r.getColor(R.color.selected_btn_gray), mPortMode);
				addState(new int[] { attr_state_pressed, -attr_state_selected }, btnPressed);
				addState(new int[] { attr_state_selected }, new ColorDrawable(onColor));
				ColorDrawable btnSelectedPressed = new ColorDrawable(offColor);
				btnSelectedPressed.setColorFilter(r.getColor(R.color.selected_btn_gray), mPortMode);
				addState(new int[] { attr_state_pressed, attr_state_selected }, btnSelectedPressed);
			}
		}
	}

	/**
	 * Passes a null on image so the skin-file path is used, with white as the selected color for
	 * the color fallback.
	 */
	public CTCellSelectorDrawable(Context context, String image, int offColor)
	{
		this(context, image, null, offColor, Color.WHITE);
	}

	protected void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	protected SeedPreferences getSettings() {
		return mSettings;
	}

}
