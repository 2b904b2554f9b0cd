/*
 * Vertical block under a detail header: one centered text line per non-empty input string, plus
 * optional average rating and vote count labels, each with an icon on its right. The constructor
 * reads the detail text colour, adds the lines, then fills the rating and votes labels, which stay
 * hidden when their value is null or zero. setEasyReaderModeOn switches the colour of every line
 * and both labels between that colour and a fixed reader colour. The longer constructor calls it
 * once everything is built.
 */
package com.obvavia.cventconnect.controllers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

public class SubheaderControl extends LinearLayout {

	private static final int USERDATA_TEXT_IMAGE_PADDING = 5;// 5dp padding
																// between
																// text and
																// image

	
	private Context mContext;
	/**
	 * Settings source for the detail text colour.
	 */
	private SeedPreferences mSettings;
	private LinearLayout mTextLineContainer;
	private TextView mTextLine;
	private TextView mVotesTextView;
	private TextView mRatingsTextView;
	private String mSettingPrefix;
	/**
	 * Colour from the DetailTextColor setting, used for lines and labels when reader mode is off.
	 */
	private int mTextColor;
	/**
	 * Fixed colour applied to all text while easy reader mode is on.
	 */
	private int mReaderModeColor;

	public SubheaderControl(Context context, String lines[], Double aveRating, Integer totalVotes, SeedPreferences settings,
			String settingPrefix, boolean easyReaderModeIsOn) {
		this(context, lines, aveRating, totalVotes, settings, settingPrefix);
		// Runs after the main constructor so the line views it recolours already exist.
		setEasyReaderModeOn(easyReaderModeIsOn);
	}
	
public SubheaderControl(Context context, String lines[], Double aveRating, Integer totalVotes, SeedPreferences settings,
			String settingPrefix) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.subheading_control, this,
				true);
		this.setOrientation(LinearLayout.VERTICAL);
		this.mContext = context;
		this.mSettings = settings;
		mSettingPrefix = settingPrefix;
		mTextColor = ColorUtils.parseColorSetting(mSettings.getString(
				"DetailTextColor",
				"FF000000"));
		mReaderModeColor = ColorUtils.parseColorSetting("#50595f"); 
		mTextLineContainer = (LinearLayout) findViewById(R.id.lines_container);
		mVotesTextView = (TextView) findViewById(R.id.votes_textview);
		mRatingsTextView = (TextView) findViewById(R.id.ratings_textview);

		// A null array adds no lines; null or empty entries are skipped by setLine.
		if (lines != null) {
			for (String line : lines) {
				setLine(line);
			}
		}

		setUserData(aveRating, totalVotes);
	}

	private void setLine(String line) {

		if (!StringUtils.isNullOrEmpty(line)) {
			TextView textLine = new TextView(mContext);
			textLine.setGravity(Gravity.CENTER);// default
			textLine.setText(line);
			LinearLayout.LayoutParams lltemp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			textLine.setTextColor(mTextColor);
			textLine.setLayoutParams(lltemp);
			mTextLineContainer.addView(textLine);
		}
	}
	
	private void setUserData(Double aveRating, Integer totalVotes) {
		// set the user rating and total votes push drawables on the right side
		// of a text widget
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Rounds to one decimal for display, e.g. 4.26 becomes round(42.6) = 43, then 4.3; a null
		// rating gives 0.
		float mRating = aveRating != null ? (float) (Math.round(aveRating * 10.0) / 10.0) : 0F;
		// Only a positive rating shows the label; the context must then be a BaseFragmentActivity,
		// since its skin path is used as a format string taking the icon file name.
		if (aveRating != null && aveRating > 0) {
			BitmapDrawable drawable = new BitmapDrawable(
					mContext.getResources(), String.format(
							((BaseFragmentActivity) mContext).getSkinPath(),
							"icon_list_ratings.png"));
			// check to see if the image exists if it does then great apply it
			if (drawable.getBitmap() != null) {
				// The skin image loaded, so it is scaled to the screen density; otherwise the
				// bundled drawable is used.
				drawable.setTargetDensity(metrics);
			} else {
				// we could not load in image so lets get it from the default
				// location
				drawable = (BitmapDrawable) mContext.getResources().getDrawable(
						R.drawable.list_ratings);
			}
			mRatingsTextView.setVisibility(View.VISIBLE);
			mRatingsTextView.setText(String.valueOf(mRating));
			mRatingsTextView.setTextColor(mTextColor);
			mRatingsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
			// The gap between text and icon is the 5 dp padding converted to pixels for this
			// context.
			mRatingsTextView.setCompoundDrawablePadding(SeedUtils
					.getScaledPixels(USERDATA_TEXT_IMAGE_PADDING, getContext()));

		} else {
			mRatingsTextView.setVisibility(View.GONE);
		}

		// pretty much the same step as above but for votes
		if (totalVotes != null && totalVotes > 0) {
			// Same steps as for the rating, but with the voting icon; zero or null votes hide the
			// label.
			BitmapDrawable drawable = new BitmapDrawable(
					mContext.getResources(), String.format(
							((BaseFragmentActivity) mContext).getSkinPath(),
							"icon_list_voting.png"));
			// check to see if the image exists if it does then great apply it
			if (drawable.getBitmap() != null) {
				drawable.setTargetDensity(metrics);
			} else {
				// we could not load in image so lets get it from the default
				// location
				drawable = (BitmapDrawable) mContext.getResources().getDrawable(
						R.drawable.list_voting);
			}
			mVotesTextView.setVisibility(View.VISIBLE);
			mVotesTextView.setText(String.valueOf(totalVotes));
			mVotesTextView.setTextColor(mTextColor);
			mVotesTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
			mVotesTextView.setCompoundDrawablePadding(SeedUtils
					.getScaledPixels(USERDATA_TEXT_IMAGE_PADDING, getContext()));
		} else {
			mVotesTextView.setVisibility(View.GONE);
		}
	}

	
	public void setEasyReaderModeOn(Boolean easyReaderModeIsOn){
		if(easyReaderModeIsOn) {
			// Every child of the line container is cast to TextView, which holds for the views
			// added by setLine.
			for(int i=0; i<mTextLineContainer.getChildCount(); i++){
				TextView textLine = (TextView)mTextLineContainer.getChildAt(i);
				textLine.setTextColor(mReaderModeColor);
			}
			mVotesTextView.setTextColor(mReaderModeColor);
			mRatingsTextView.setTextColor(mReaderModeColor);
		} else {
			for(int i=0; i<mTextLineContainer.getChildCount(); i++){
				TextView textLine = (TextView)mTextLineContainer.getChildAt(i);
				textLine.setTextColor(mTextColor);
			}
			mVotesTextView.setTextColor(mTextColor);
			mRatingsTextView.setTextColor(mTextColor);
		}
	}
}
