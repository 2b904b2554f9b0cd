/*
 * Draws a thin horizontal rule: a plain View filled with the skin's DetailTextColor, black by
 * default. It spans the parent's width at a scaled height, one unit unless another is given. When
 * a parent container is given and the layout attribute is Padding, the rule is inset on both sides
 * by the parent's child x margin, scaled the same way.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTComponentSpacer extends View {
	SeedPreferences mSettings;
	int mSpacerHeight;

	public CTComponentSpacer(Context context) {
		// With no parent container, no side margins are applied.
		this(context, null, XLayoutAttribute.Padding, 1);
	}

	public CTComponentSpacer(Context context, ICTParentContainer parentContainer) {
		this(context, parentContainer, XLayoutAttribute.Padding, 1);
	}

	public CTComponentSpacer(Context context, ICTParentContainer parentContainer, XLayoutAttribute xLayoutAtt, int spacerHeight) {
		super(context);

		mSpacerHeight = spacerHeight;

		// Set Default Settings
		setSettings(SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context)));

		setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTextColor", "#000000")));

		// Height goes through scaledPixels, so a spacerHeight of 1 becomes one scaled unit rather
		// than one raw pixel.
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaledPixels(mSpacerHeight));

		if (parentContainer != null && xLayoutAtt == XLayoutAttribute.Padding)
			spacerParams.setMargins(scaledPixels(parentContainer.getXMarginForChildren()), 0, scaledPixels(parentContainer.getXMarginForChildren()), 0);

		setLayoutParams(spacerParams);
	}

	private void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	private SeedPreferences getSettings() {
		return mSettings;
	}

	protected int scaledPixels(int rawPixels) {
		return SeedUtils.getScaledPixels(rawPixels, getContext());
	}
}
