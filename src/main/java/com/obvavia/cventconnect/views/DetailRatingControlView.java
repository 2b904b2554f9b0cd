/*
 * A user-data editing control showing a five-star, whole-step rating bar for one item. When an
 * average above zero is given, it also shows an info row with that average and a label, inflated
 * from user_data_rating_control into this view. A user's change is sent through the inherited
 * submitUserData, and prepareContentValues supplies the value under "Rating". The rating bar is
 * made lazily on the first setRating call inside init and added to a container from the inflated
 * layout, so the inflate must come first. The text views are looked up lazily in the same way.
 */
package com.obvavia.cventconnect.views;

import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.UserDataEditControl;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public class DetailRatingControlView extends UserDataEditControl implements
		RatingBar.OnRatingBarChangeListener {

	/**
	 * One static params object is shared by every instance of this control.
	 */
	private static final LinearLayout.LayoutParams ROOT_PARAMS = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	private static final int ROOT_ORIENTATION = LinearLayout.VERTICAL;
	private static final int ROOT_GRAVITY = Gravity.CENTER_VERTICAL;
	private static final int ROOT_WIDTH = LinearLayout.LayoutParams.MATCH_PARENT;
	private static final int ROOT_HEIGHT = LinearLayout.LayoutParams.MATCH_PARENT;
	private static final String SETTING_AVG_RATING_LABEL = "UserDataAverageRatingLabel";
	private static final String SETTING_TEXT_COLOR = "DetailTextColor";

	private View mInfoLayout;

	private RatingBar mRatingBar;
	private TextView mAvgRatingView;
	private TextView mAvgRatingLabelView;

	private int mTextColor;

	public DetailRatingControlView(Context context, SeedPreferences settings,
			String skin, long dataID, DataType dataType, int dataTypeIndex) {
		this(context, settings, skin, dataID, dataType, dataTypeIndex, 0);
	}

	public DetailRatingControlView(Context context, SeedPreferences settings,
			String skin, long dataID, DataType dataType, int dataTypeIndex,
			int rating) {
		this(context, settings, skin, dataID, dataType, dataTypeIndex, rating,
				0D);
	}

	public DetailRatingControlView(Context context, SeedPreferences settings,
			String skin, long dataID, DataType dataType, int dataTypeIndex,
			int rating, double avgRating) {
		super(context, settings, skin, dataID, dataType, dataTypeIndex);

		init(rating, avgRating);
	}

	/**
	 * Shared initialization.
	 * 
	 * @param rating
	 *            The rating to display.
	 * @param avgRating
	 *            The average rating; a value of 0 or less hides the info layout
	 */
	protected void init(int rating, double avgRating) {
		this.setLayoutParams(ROOT_PARAMS);
		this.setOrientation(ROOT_ORIENTATION);
		this.setGravity(ROOT_GRAVITY);

		View.inflate(getContext(), R.layout.user_data_rating_control, this);

		setRating(rating, false); // Set the rating without submitting it

		// The colour is read before setAvgRating and setAvgRatingLabel run, because both apply it
		// to their text.
		mTextColor = ColorUtils.parseColorSetting(getSettings().getString(
				SETTING_TEXT_COLOR, "FF000000"));

		if (avgRating <= 0.0D)
			hideInfoLayout();
		else {
			showInfoLayout();

			// Set the info bar properties
			setAvgRating(avgRating);
			setAvgRatingLabel(getSettings().getString(SETTING_AVG_RATING_LABEL,
					getResources().getString(R.string.rating_control_default_avg_label)));
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Only touches by the user submit here. Changes made in code rely on the submit flag of
		// setRating, so one change is never sent twice.
		if (fromUser)
			submitUserData();
	}

	@Override
	public void prepareContentValues(ContentValues cv) {
		cv.put("Rating", getRating());
	}

	public void showInfoLayout() {
		if (mInfoLayout == null)
			mInfoLayout = findViewById(R.id.rating_control_info_layout);
		mInfoLayout.setVisibility(View.VISIBLE);
	}

	public void hideInfoLayout() {
		if (mInfoLayout == null)
			mInfoLayout = findViewById(R.id.rating_control_info_layout);
		mInfoLayout.setVisibility(View.GONE);
	}

	public int getRating() {
		// The cast drops any fraction, though with step size 1 the value is already whole. The
		// result is -1 before the bar exists.
		return mRatingBar != null ? (int) mRatingBar.getRating() : -1;
	}

	public void setRating(int rating) {
		setRating(rating, true); // Set rating & persist by default
	}

	public void setRating(int rating, boolean submit) {
		if (mRatingBar == null) {

			// Pre-Honeycomb devices use the scrollable rating bar variant
			if (AppConstants.SUPPORTS_HONEYCOMB)
				mRatingBar = new RatingBar(getContext());
			else
				mRatingBar = new ScrollableRatingBar(getContext());

			mRatingBar.setNumStars(5);
			// Five stars with step 1 limit ratings to the whole values 0 through 5.
			mRatingBar.setStepSize(1);

			mRatingBar.setOnRatingBarChangeListener(this);

			// This container must exist in the inflated layout, so setRating cannot create the bar
			// before init has inflated it.
			FrameLayout ratingBarContainer = (FrameLayout)findViewById(R.id.rating_control_ratingbar_container);
			ratingBarContainer.addView(mRatingBar);
		}

		// When the listener fires for a change made in code, fromUser is false. Only the submit
		// argument then decides whether the value is sent.
		mRatingBar.setRating(rating);

		if (submit)
			submitUserData();
	}

	public double getAvgRating() {
		// Parses the text that setAvgRating wrote with String.valueOf, so 3.5 goes to "3.5" and
		// back to 3.5. If the info row was hidden from the start, the view was never looked up and
		// 0 is returned.
		return mAvgRatingView != null ? Double.valueOf(mAvgRatingView.getText()
				.toString()) : 0;
	}

	public void setAvgRating(double rating) {
		if (mAvgRatingView == null)
			mAvgRatingView = (TextView) findViewById(R.id.rating_control_info_avg_text);
		mAvgRatingView.setTextColor(mTextColor);
		mAvgRatingView.setText(String.valueOf(rating));
	}

	public String getAvgRatingLabel() {
		// Returns "" when the label view was never looked up, which is the case when init hid the
		// info row.
		return mAvgRatingLabelView != null ? mAvgRatingLabelView.getText()
				.toString() : "";
	}

	public void setAvgRatingLabel(String avgRatingLabelText) {
		if (mAvgRatingLabelView == null)
			mAvgRatingLabelView = (TextView) findViewById(R.id.rating_control_info_avg_label);
		mAvgRatingLabelView.setTextColor(mTextColor);
		mAvgRatingLabelView.setText(avgRatingLabelText);
	}

}
