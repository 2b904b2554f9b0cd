/*
 * Builds a selectable menu cell: a full-width outer layout wraps a fixed-height inner container
 * that holds three bold text views. The container's background is built from skin images and the
 * normal and selected cell colors. Either the centered text or the left/right pair is visible,
 * depending on which setText overload ran last. setSelected switches all three text colors between
 * the normal and selected setting colors. Click listeners and tags are redirected to the inner
 * container, so clicks and tags belong to it rather than to this outer view.
 */
package com.obvavia.cventconnect.ctcontrols.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.CTCellSelectorDrawable;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTCellSelector extends LinearLayout {


	private com.obvavia.cventconnect.util.SeedPreferences mSettings;
	private PorterDuff.Mode mPortMode = PorterDuff.Mode.SRC_ATOP;
	private String mSkin;
	private TextView mLeftSideText;
	private TextView mCenterText;
	private TextView mRightSideText;

	LinearLayout mViewContainer;
	private int mTextColor;
	private int mCellColor;
	private int mSelectedTextColor;
	private int mSelectedCellColor;

	/**
	 * These values are in unscaled units converted by scaledPixels. They are read only in the
	 * constructor, so changing them afterwards does not change the layout.
	 */
	protected int mXMargin = 20;
	protected int mTopMargin = 10;
	protected int mBottomMargin = 0;
	protected int mXPadding = 15;
	protected int mTopPadding = 0;
	protected int mBottomPadding = 0;

	public CTCellSelector(Context context) {
		super(context);
	    setId(R.id.ct_container_toolbar);
		// The skin is resolved first because the settings, and so every color below, are loaded
		// for that skin.
		mSkin = SeedPreferences.getSelectedSkin(context);
		setSettings(SeedPreferences.getSettings(context, mSkin));
		mViewContainer = new LinearLayout(context);
        mViewContainer.setGravity(Gravity.CENTER);

        int xPadding = scaledPixels(mXPadding);
        mViewContainer.setPadding(xPadding, scaledPixels(mTopPadding), xPadding, scaledPixels(mBottomPadding));
		// The inner container has a fixed height of 44 scaled units, with the margins above
		// applied around it.
		android.widget.LinearLayout.LayoutParams cellSelectorLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,  scaledPixels(44));
		cellSelectorLayoutParams.setMargins(scaledPixels(mXMargin), scaledPixels(mTopMargin), scaledPixels(mXMargin), scaledPixels(mBottomMargin));
		mViewContainer.setLayoutParams(cellSelectorLayoutParams);
		this.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Each color is read from the skin settings with the given ARGB string as the default
		// value.
		mTextColor = ColorUtils.parseColorSetting(mSettings.getString(
				"MenuTextColor", "#ff444444"));
		mCellColor = ColorUtils.parseColorSetting(mSettings.getString(
				"MenuCellColor", "#ffffffff"));
		mSelectedTextColor = ColorUtils.parseColorSetting(mSettings
				.getString("MenuTextSelectedColor", "#ff666666"));
		mSelectedCellColor = ColorUtils.parseColorSetting(mSettings.getString(
				"MenuCellSelectedColor", "#ffffffff"));

		// The drawable receives both the off and on images together with the normal and selected
		// cell colors.
		mViewContainer.setBackgroundDrawable(new CTCellSelectorDrawable(context, "menu_cellback_off.png", "menu_cellback_on.png", mCellColor, mSelectedCellColor));

		mLeftSideText = new TextView(getContext());
        mLeftSideText.setTypeface(Typeface.DEFAULT_BOLD);
		// A zero width with weight 1 on both side texts splits the free width of the container
		// equally between them.
		LinearLayout.LayoutParams sideLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		mLeftSideText.setLayoutParams(sideLayoutParams);
		mLeftSideText.setGravity(Gravity.LEFT);
		// All three texts start hidden, so nothing shows until one of the setText overloads runs.
		mLeftSideText.setVisibility(View.GONE);
		mViewContainer.addView(mLeftSideText);


		mRightSideText = new TextView(getContext());
        mRightSideText.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams sideLayoutParamsRight = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		mRightSideText.setLayoutParams(sideLayoutParamsRight);
        mRightSideText.setGravity(Gravity.RIGHT);
		mRightSideText.setVisibility(View.GONE);
		mViewContainer.addView(mRightSideText);

		mCenterText = new TextView(getContext());
        mCenterText.setTypeface(Typeface.DEFAULT_BOLD);
        // Center text wraps to at most two lines and is cut with an ellipsis at the end beyond
        // that.
        mCenterText.setMaxLines(2);
        mCenterText.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams centerLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mCenterText.setLayoutParams(centerLayoutParams);
		mCenterText.setGravity(Gravity.CENTER);
		mCenterText.setVisibility(View.GONE);
		mViewContainer.addView(mCenterText);


		// Starts in the unselected color so the texts match the state before any selection.
		setTextColor(mTextColor);

		this.addView(mViewContainer);

	}

	/**
	 * The argument is an unscaled size that SeedUtils converts to pixels for this context.
	 */
	protected int scaledPixels(int density){
		return SeedUtils.getScaledPixels(density, getContext());
	}
	
	protected void setSettings(SeedPreferences pSettings) {
		mSettings = pSettings;
	}

	protected SeedPreferences getSettings() {
		return mSettings;
	}

    @Override
	public void setSelected(boolean selected) {
		if (selected) {
			setTextColor(mSelectedTextColor);
		} else {
			setTextColor(mTextColor);
		}
		// The colors are changed before the state is passed to the superclass.
		super.setSelected(selected);
	}

    private void setTextColor(int pColor){
        mLeftSideText.setTextColor(pColor);
        mCenterText.setTextColor(pColor);
        mRightSideText.setTextColor(pColor);
    }

	public void setText(String pText) {
		mLeftSideText.setVisibility(View.GONE);
		mRightSideText.setVisibility(View.GONE);
		mCenterText.setVisibility(View.VISIBLE);
		// A null argument keeps the previous center text but still switches to center mode.
		if(pText != null){
			mCenterText.setText(pText);
		}
	}

	public void setText(String pTextLeft, String pTextRight) {
		mLeftSideText.setVisibility(View.VISIBLE);
		mRightSideText.setVisibility(View.VISIBLE);
		mCenterText.setVisibility(View.GONE);
		// Null keeps that side's previous text while both sides are shown.
		if(pTextLeft != null){
			mLeftSideText.setText(pTextLeft);
		}
		if(pTextRight != null){
			mRightSideText.setText(pTextRight);
		}
	}

	/**
	 * Only the inner container receives the listener, so the outer margin area does not respond to
	 * clicks.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		mViewContainer.setOnClickListener(listener);
	}

    /**
     * Stored on the inner container; getTag reads it back from the same place, keeping the pair
     * consistent.
     */
    public void setTag(Object tag){
        mViewContainer.setTag(tag);
    }

    public Object getTag(){
        return mViewContainer.getTag();
    }

}
