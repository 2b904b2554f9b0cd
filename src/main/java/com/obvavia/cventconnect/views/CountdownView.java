/*
 * Shows a days, hours and minutes countdown to a date read from preferences, with an optional skin
 * background image above it. initialize must run after the child views are inflated, because it
 * looks them up with findViewById. It then sizes and shows the skin image, colors the unit labels
 * and starts an EventCountdownTimer with this view as its callback. The timer then drives
 * onCountdownTick, which refreshes the numbers and their plural labels, and onCountdownFinish,
 * which hides the whole view.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICountDownTimer;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.EventCountdownTimer;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CountdownView extends LinearLayout implements ICountDownTimer {
	RelativeLayout mContainer;
	TextView mDays, mDaysLabel, mHours, mHoursLabel, mMins, mMinsLabel;
	Context mContext;
	LogoImageView mCDimage;
	int mCountdownDate;	
	EventCountdownTimer mCountdown;
	SeedPreferences mSettings;
	String mSkinPath;
	
	public CountdownView(Context context) {
		super(context);
		this.mContext = context;
	}

	public CountdownView(Context context, AttributeSet aSet) {
		super(context, aSet);
		this.mContext = context;
	}
	
	public void initialize(SeedPreferences settings, String skin)
	{		
		mSettings = settings;
		File cacheDir = FileUtils.getCacheDirectory(mContext, "skins", false, true);
		StringBuilder sb = new StringBuilder(cacheDir.getPath());
		sb.append("/");
		sb.append(skin);
		// The %1$s placeholder is filled later by String.format with a file name, e.g. skin "blue"
		// becomes "<cacheDir>/blue/back_countdown.png".
		sb.append("/%1$s");
		mSkinPath = sb.toString();
		
		// Falls back to 0 when no countdown date has been saved.
		mCountdownDate = mSettings.getInt("CountdownDate", 0);
		
		mCDimage = (LogoImageView) findViewById(R.id.countdown_timer_image);
		String logoPath = String.format(mSkinPath, "back_countdown.png");
		try {
			// Only the bounds are decoded, to size the image view
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds the call fills options.outHeight without building a bitmap.
			// A missing skin file throws FileNotFoundException here, before any layout change.
			BitmapFactory.decodeStream(new FileInputStream(logoPath), null, options);
			// Width fills the parent while height is the skin image's pixel height scaled by
			// SeedUtils.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SeedUtils.getScaledSkinDimension(options.outHeight, mContext));
			mCDimage.setLayoutParams(lp);
			mCDimage.setImageDrawable(new BitmapDrawable(this.getResources(),
					logoPath));
			mCDimage.setVisibility(VISIBLE);
		} catch (FileNotFoundException e) {
			// Without the skin file only the image is hidden; the text views are still set up and
			// the timer still starts.
			mCDimage.setVisibility(GONE);
		}
		
		
		mDays = (TextView) findViewById(R.id.countdown_timer_text_days);
		mDaysLabel = (TextView) findViewById(R.id.countdown_timer_text_days_label);
		// Only the three labels take the configured color; the number views keep the colors from
		// the layout.
		mDaysLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("CountdownTextColor", "FFFFFF")));
		mHours = (TextView) findViewById(R.id.countdown_timer_text_hours);
		mHoursLabel = (TextView) findViewById(R.id.countdown_timer_text_hours_label);
		mHoursLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("CountdownTextColor", "FFFFFF")));
		mMins = (TextView) findViewById(R.id.countdown_timer_text_mins);
		mMinsLabel = (TextView) findViewById(R.id.countdown_timer_text_mins_label);
		mMinsLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("CountdownTextColor", "FFFFFF")));
		
		// Passing this makes the timer report ticks and the finish back to this view.
		mCountdown = EventCountdownTimer.getEventCountdownTimer(mContext, mCountdownDate, this);
		mCountdown.start();
	}

	@Override
	public void onCountdownFinish() {
		// The whole countdown, image and text, disappears once the target date is reached.
		setVisibility(GONE);
		invalidate();
	}	

	@Override
	public void onCountdownTick(String[] countdownText, long millisUntilFinished) {

		// countdownText must hold at least three numeric strings in the order days, hours,
		// minutes. Each is parsed to choose the plural form, e.g. "1" picks the singular label.
		// Non-numeric text throws NumberFormatException.
		Resources res = mContext.getResources();
		mDays.setText(countdownText[0]);
		mDaysLabel.setText(res.getQuantityText(R.plurals.countdownDays, Integer.parseInt(countdownText[0])));
		mHours.setText(countdownText[1]);
		mHoursLabel.setText(res.getQuantityText(R.plurals.countdownHours, Integer.parseInt(countdownText[1])));
		mMins.setText(countdownText[2]);
		mMinsLabel.setText(res.getQuantityText(R.plurals.countdownMinutes, Integer.parseInt(countdownText[2])));
		
		
	}

	@Override
	public EventCountdownTimer getCountdownTimer(long countdownDate) {
		// Returns null; this view gets its timer in initialize instead.
		return null;
	}

}
