/*
 * Draws a thin horizontal progress bar, 5 dp tall, made of two colored child layouts. Each setter
 * stores its value and calls redraw, which resets the children's layout weights from the current
 * and maximum values. Colors come from the selected skin's settings, and side margins come from
 * the parent container only when a parent is given with the Padding attribute.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTComponentProgress extends LinearLayout {

	private SeedPreferences mSettings;

	private LinearLayout mProgressOn;
	private LinearLayout mProgressOff;

	private int mCurrentProgress;
	private int mMaxProgress;

	public CTComponentProgress(Context context) {
		// A null parent makes the main constructor skip the margin step.
		this(context, null, XLayoutAttribute.Padding);
	}

	public CTComponentProgress(Context context, ICTParentContainer parent) {
		this(context, parent, XLayoutAttribute.Padding);
	}

	public CTComponentProgress(Context context, ICTParentContainer parent, XLayoutAttribute att) {
		super(context);
		setSettings(SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context)));
		this.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("InfoParentTextColor", "#ffffffff")));

		// Height is 5 dp converted to pixels; width fills the parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaledPixels(5));
		if (parent != null && att == XLayoutAttribute.Padding){//null checking
			params.setMargins(scaledPixels(parent.getXMarginForChildren()), 0, scaledPixels(parent.getXMarginForChildren()), 0);
		}
		this.setLayoutParams(params);

		mProgressOn = new LinearLayout(context);
		mProgressOn.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("InfoParentCellColor", "#ff003300")));
		addView(mProgressOn);

		mProgressOff = new LinearLayout(context);
		mProgressOff.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("InfoParentTextColor", "#ffffffff")));
		addView(mProgressOff);

	}

	/**
	 * Replaces the layout params of both children with weights taken from the maximum minus the
	 * current progress and from the current progress itself; the bar changes on screen only when
	 * one of the setters runs.
	 */
	public void redraw() {

		int progressOff = mMaxProgress - mCurrentProgress;
		int progressOn = mCurrentProgress;

		LinearLayout.LayoutParams progressOnParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaledPixels(5), progressOff);
		mProgressOn.setLayoutParams(progressOnParams);

		LinearLayout.LayoutParams progressOffParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaledPixels(5), progressOn);
		mProgressOff.setLayoutParams(progressOffParams);

	}

	private void setSettings(SeedPreferences settings) {
		this.mSettings = settings;
	}

	private SeedPreferences getSettings() {
		return mSettings;
	}

	protected int scaledPixels(int raw) {
		return SeedUtils.getScaledPixels(raw, getContext());
	}

	public void setMax(int max) {
		this.mMaxProgress = max;
		redraw();
	}

	public void setProgress(int progress) {
		this.mCurrentProgress = progress;
		redraw();
	}

	/**
	 * Sets both values before one redraw, so no layout is built from a new progress paired with an
	 * old maximum, or the reverse.
	 */
	public void setProgressAndMax(int progress, int max) {
		this.mCurrentProgress = progress;
		this.mMaxProgress = max;
		redraw();
	}

}
