/*
 * Shows one line of body text in a horizontal row, with an optional icon chosen by CellLineType
 * placed before it, or a row of star icons placed after it for average ratings. Construction adds
 * the text view, then setCellLineType picks a default image for the type and hands it to setIcon.
 * setIcon first detaches any earlier icon or rating container and then adds the new one. For
 * AverageRatings it adds an empty container instead of an icon, which setRating later fills with
 * stars before writing the rating text. So setRating needs that type set first with a non-empty
 * icon name, because it uses the container directly.
 */
package com.obvavia.cventconnect.ctcontrols.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.enums.CellLineType;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

public class CTCellLine extends CTContainerHorizontal {

	private CTComponentIcon icon;
	private CTComponentText mLineText;
	private LinearLayout mRatingIconContainer;
	public String mLabel;
	public String mIcon;
	public String mStartDateFormat;
	public String mEndDateFormat;
	public CellLineType mCellLineType;
	public int mMaxLines;

	private static final String IMAGE_ICON_LIST_RATINGS = "icon_list_ratings.png";
	private static final String DEFAULT_RATINGS_TEXT = "Average Rating: ";
	private static final String SETTINGS_CELL_BODY_TEXT_COLOR = "CellBodyTextColor";

	private static final String IMAGE_ICON_LIST_TIME = "icon_list_time.png";

	private static final String IMAGE_ICON_LIST_LOCATION = "icon_list_location.png";


	/**
	 * Defaults to CellLineType.None, which has no default image, so the line starts with text
	 * only.
	 */
	public CTCellLine(Context pContext, ICTParentContainer pParent) {
		this(pContext, pParent, CellLineType.None);
	}

	public CTCellLine(Context pContext, ICTParentContainer pParent,
			CellLineType pCellLineType) {
		super(pContext, pParent);

		init(pCellLineType);
	}

	private void init(CellLineType pCellLineType) {
		setTopMargin(10);
		setGravity(Gravity.LEFT);

		SeedPreferences mSettings = SeedPreferences.getSettings(getContext());

		mLineText = new CTComponentText(getContext(), this);
		mLineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The color comes from the CellBodyTextColor setting, falling back to white.
		// Color.parseColor throws IllegalArgumentException if the stored value cannot be parsed.
		mLineText.setTextColor(Color.parseColor(mSettings.getString(
				SETTINGS_CELL_BODY_TEXT_COLOR, "#FFFFFF")));
		mLineText.setGravity(Gravity.LEFT);
		mLineText.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

		// The text is added first so that an icon inserted later at index 0 lands left of it,
		// while the rating container is appended to its right.
		this.addView(mLineText);

		// Passing a null icon name makes each typed line use its default image.
		setCellLineType(pCellLineType, null);
	}

	public void setCellLineType(CellLineType pCellLineType, String iconName) {
		// A repeat call with the same type is ignored even if iconName differs, so changing only
		// the image needs a direct setIcon call.
		if (pCellLineType != mCellLineType) {
			mCellLineType = pCellLineType;

			switch (pCellLineType) {
			case StartDate:
			case EndDate:
			case DateRange:
				setIcon(StringUtils.isNullOrEmpty(iconName) ? IMAGE_ICON_LIST_TIME
						: iconName);
				break;
			case Location:
				setIcon(StringUtils.isNullOrEmpty(iconName) ? IMAGE_ICON_LIST_LOCATION
						: iconName);
				break;
			case AverageRatings:
				setIcon(StringUtils.isNullOrEmpty(iconName) ? IMAGE_ICON_LIST_RATINGS
						: iconName);
				break;
			// Types without a default, None included, use iconName as given; a null or empty name
			// leaves the row without an icon.
			default:
				setIcon(iconName);
				break;
			}
		}
	}

	/**
	 * Only views still attached are removed; the fields keep their old references until they are
	 * replaced.
	 */
	private void removeIcon() {
		if (mRatingIconContainer != null
				&& mRatingIconContainer.getParent() != null) {
			this.removeView(mRatingIconContainer);
		}
		if (icon != null && icon.getParent() != null) {
			this.removeView(icon);
		}
	}

	public void setIcon(String pIconName) {

		removeIcon();

		if (!StringUtils.isNullOrEmpty(pIconName)) {

			// This checks the type already stored, which is why setCellLineType assigns
			// mCellLineType before calling here.
			if (mCellLineType != CellLineType.AverageRatings) {
				icon = new CTComponentIcon(getContext(), this, pIconName, 0);

				icon.setOnTouchListener(null);
				icon.setPadding(
						0,
						0,
						SeedUtils
								.getScaledPixels(5, getContext()), 0);

				// Index 0 puts the icon before the text, with 5 scaled units of right padding
				// separating them.
				this.addView(icon, 0);
			} else {
				mRatingIconContainer = new LinearLayout(getContext());
				mRatingIconContainer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The container stays empty until setRating adds stars to it.
				this.addView(mRatingIconContainer);
			}
		}
	}

	public void setRating(double pRating) {

		mRatingIconContainer.removeAllViews();

		// The cast truncates, so a rating of 3.5 gives 3 whole stars and a fraction of 0.5 for one
		// extra partial star.
		int numWholeStars = (int) pRating;
		double percentFirstStar = pRating - numWholeStars;

		CTComponentIcon star = null;
		LinearLayout.LayoutParams params = null;

		int margin = SeedUtils
				.getScaledPixels(4, getContext());

		for (int i = 0; i < numWholeStars; i++) {
			star = new CTComponentIcon(getContext(), this,
					IMAGE_ICON_LIST_RATINGS, 0);
			star.setOnTouchListener(null);
			params = ((LinearLayout.LayoutParams) star.getLayoutParams());
			params.leftMargin = margin;
			mRatingIconContainer.addView(star);
		}

		// Add partial star
		if (percentFirstStar > 0.0) {
			star = new CTComponentIcon(getContext(), this,
					IMAGE_ICON_LIST_RATINGS, 0);
			star.setOnTouchListener(null);
			params = ((LinearLayout.LayoutParams) star.getLayoutParams());
			params.leftMargin = margin;

			// Clip off the portion of the star that is unrated
			int unratedPortion = (int) ((star.getLayoutParams().width * percentFirstStar) - star
					.getLayoutParams().width);
			params.rightMargin = unratedPortion;

			mRatingIconContainer.addView(star);
		}

		// The raw double is appended, so 3.5 shows as "Average Rating: 3.5".
		setText(DEFAULT_RATINGS_TEXT + pRating);
	}

	public void setText(String pText) {
		mLineText.setText(pText);
	}

	/**
	 * Exposes the inner text view so callers can adjust its styling directly.
	 */
	public TextView getTextView() {
		return mLineText;
	}

	public CellLineType getCellLineType() {
		return mCellLineType;
	}

}
