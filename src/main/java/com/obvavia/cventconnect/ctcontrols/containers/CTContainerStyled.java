/*
 * A CTContainerBase subclass that draws a bordered box, taking its background and border colors
 * from the selected skin's settings. The constructor chooses LinearLayout params: wrapped size for
 * Center, full width for other attributes, and full size when there is no parent. It then loads
 * the settings before reading any colors from them, stores margin and padding values, and ends
 * with init() so those values are applied. onDraw strokes a border one scaled pixel wide just
 * inside the view's bounds, then lets the base class draw.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * Container used to create "Boxes" of content. Default dark background with a
 * Border.
 */
public class CTContainerStyled extends CTContainerBase {

	/**
	 * Border color parsed from the skin's CustomStyleContainerBorderColor setting and used by
	 * onDraw.
	 */
	int mBorderColor;

	public CTContainerStyled(Context context) {
		this(context, null, XLayoutAttribute.Padding);
	}

	public CTContainerStyled(Context context, CTContainerBase containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding);
	}

	public CTContainerStyled(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt) {
		super(context, containerBase, xLayoutAtt);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		if (containerBase != null) {

			this.setParentContainer(containerBase);

			// Centered boxes wrap their content in both directions instead of filling the parent's
			// width.
			if (xLayoutAtt == XLayoutAttribute.Center)
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

			if (xLayoutAtt == XLayoutAttribute.Padding) {
				this.setXMarginFromParent(this.getParentContainer()
						.getXMarginForChildren());
			}
		} else
			lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

		this.setTopMargin(20);

		// With no parent container, the box fills its parent in both directions.
		if (containerBase == null) {
			lp = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}

		lp.gravity = Gravity.CENTER_HORIZONTAL;

		this.setLayoutParams(lp);

		// The settings must be loaded here, because the color lookups below read them through
		// getSettings().
		this.setSettings(SeedPreferences.getSettings(getContext(),
				SeedPreferences.getSelectedSkin(getContext())));

		this.setBottomPadding(10);
		this.setTopPadding(10);
		this.setXPaddingForChildren(10);
		this.setXPaddingOverride(1);
		this.setBackgroundColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailContainerBackgroundColor", "#000000")));

		mBorderColor = ColorUtils.parseColorSetting(this
				.getSettings()
				.getString("CustomStyleContainerBorderColor", "#00ffffff"));

		// ViewGroups skip onDraw unless this is cleared; without it, the border would never be
		// painted.
		this.setWillNotDraw(false);
		// Applies the margin and padding values set above; calling it earlier would apply the
		// inherited defaults instead.
		super.init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint myPaint = new Paint();
		myPaint.setColor(mBorderColor);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(SeedUtils.getScaledPixels(1, getContext()));
		// The rectangle is inset by one pixel. Example: a width of 200 gives left 1 and right 199,
		// so the stroke stays visible inside the bounds.
		Rect myrect = new Rect(1, 1, 1, 1);
		myrect.right = this.getWidth() - 1;
		myrect.bottom = this.getHeight() - 1;
		canvas.drawRect(myrect, myPaint);
		// The border is drawn first, so anything the base class paints in onDraw lands on top of
		// it.
		super.onDraw(canvas);
	}

}
