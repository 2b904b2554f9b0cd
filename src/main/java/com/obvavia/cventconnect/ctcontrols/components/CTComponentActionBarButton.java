/*
 * Wraps one CTComponentIcon in a horizontal LinearLayout for use as an action-bar button. Each
 * constructor builds the icon from a drawable, from an image name or from nothing, and adds it as
 * the only child. The constructors then choose gravity, wrap-content params and padding scaled by
 * SeedUtils. Click listeners are handed to the icon, so the icon's own touch tinting and click
 * handling serve the whole button.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.util.SeedUtils;

public class CTComponentActionBarButton extends LinearLayout {
	private CTComponentIcon mIcon;
	
	private static final int SIDE_PADDING = 5;
	private static final int TOP_BOTTOM_PADDING = 10;

	public CTComponentActionBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The icon gets no image and a null select type, since CTComponentIcon(Context) passes
		// nulls to its base constructor; no gravity, layout params or padding are set here.
		mIcon = new CTComponentIcon(context);		

		this.setOrientation(LinearLayout.HORIZONTAL);
		addView(mIcon);		
	}

	public CTComponentActionBarButton(Context context, Drawable drawable) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		mIcon = new CTComponentIcon(context);
		mIcon.setImageDrawable(drawable);
		addView(mIcon);
		setGravity(Gravity.CENTER);
		setParams();
		this.setPadding(SeedUtils.getScaledPixels(SIDE_PADDING, context), SeedUtils.getScaledPixels(TOP_BOTTOM_PADDING, context), SeedUtils.getScaledPixels(SIDE_PADDING, context), SeedUtils.getScaledPixels(TOP_BOTTOM_PADDING, context));
	}
	
	/**
	 * addPadding is a boxed Boolean unboxed by the if, so it must be non-null; true gives 5 scaled
	 * units on each side and 10 on top and bottom, false keeps only the side padding.
	 */
	public CTComponentActionBarButton(Context context, String imageName, Boolean addPadding) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		mIcon = new CTComponentIcon(context, imageName);
		addView(mIcon);
		setGravity(Gravity.CENTER);
		setParams();
		if(addPadding)
			this.setPadding(SeedUtils.getScaledPixels(SIDE_PADDING, context), SeedUtils.getScaledPixels(TOP_BOTTOM_PADDING, context), SeedUtils.getScaledPixels(SIDE_PADDING, context), SeedUtils.getScaledPixels(TOP_BOTTOM_PADDING, context));
		else
			this.setPadding(SeedUtils.getScaledPixels(SIDE_PADDING, context), 0, SeedUtils.getScaledPixels(SIDE_PADDING, context), 0);
	}
	
	/**
	 * Unlike the three-argument form, this sets no gravity and no wrap-content params, only the
	 * side padding.
	 */
	public CTComponentActionBarButton(Context context, String imageName) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		mIcon = new CTComponentIcon(context, imageName);
		addView(mIcon);
		this.setPadding(SeedUtils.getScaledPixels(SIDE_PADDING, context), 0, SeedUtils.getScaledPixels(SIDE_PADDING, context), 0);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mIcon.setOnClickListener(l);
	}

	public CTComponentIcon getComponentIcon() {
		return mIcon;
	}

	private void setParams() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
	}
}
