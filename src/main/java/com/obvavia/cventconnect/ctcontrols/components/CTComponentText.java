/*
 * Shows a centered, non-editable text styled from the selected skin, in DetailTextColor (black by
 * default) at 16sp. The weight decides its layout width, and Padding layouts inset it by the
 * parent's child x margin. The focus overrides make it report focus at all times and ignore any
 * loss of focus.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTComponentText extends TextView {
	// Instance Attributes
	private SeedPreferences mSettings;

	public CTComponentText(Context context, ICTParentContainer parentContainer) {
		this(context, parentContainer, XLayoutAttribute.Padding);
	}

	public CTComponentText(Context context, ICTParentContainer parentContainer, XLayoutAttribute xLayoutAtt) {
		this(context, parentContainer, xLayoutAtt, 0);
	}

	public CTComponentText(Context context, ICTParentContainer parentContainer, int weight) {
		this(context, parentContainer, XLayoutAttribute.Padding, weight);
	}

	public CTComponentText(Context context, ICTParentContainer parentContainer, XLayoutAttribute xLayoutAtt, int weight) {
		super(context);

		// Set Default Settings
		setSettings(SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context)));

		// Setup General Properties
		setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTextColor", "#000000")));
		// Centers the text inside the view; the layout gravity set below centers the view itself
		// in its parent.
		setGravity(Gravity.CENTER);

		// Setup Layout Parameters of Text Input
		LinearLayout.LayoutParams lp;

		// Determine Layout Weight
		if (weight > 0)
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		else
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.gravity = Gravity.CENTER;

		// Determine Layout/Padding of Text Input
		if (xLayoutAtt == XLayoutAttribute.Padding)
			lp.setMargins(SeedUtils.getScaledPixels(parentContainer.getXMarginForChildren(), getContext()), 0,
					SeedUtils.getScaledPixels(parentContainer.getXMarginForChildren(), getContext()), 0);

		// Apply Layout Parameters to Text Input
		setLayoutParams(lp);

		// Setup View
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	// Gets and Sets
	private void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	private SeedPreferences getSettings() {
		return mSettings;
	}

	// Overrides
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// A loss of focus never reaches TextView, so the focused state set by a gain is kept.
		if (gainFocus)
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Likewise, only window focus gains are passed on.
		if (hasWindowFocus)
			super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public boolean isFocused() {
		// Always report focus so the text keeps its focused state
		return true;
	}
}
