/*
 * Builds the bottom banner ad's view and its slide animations. createView wraps the stored ad
 * bitmap in a black-backed image view that fills its parent and starts hidden. The in and out
 * animations move that content vertically by the container's declared height. Tapping the view
 * runs the base click handling and then opens the ad URL, adding an http scheme when none is
 * given. The two setting methods return the keys "AdDuration" and "AdFrequency".
 */
package com.obvavia.cventconnect.advertisements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.util.SeedUtils;

public class BottomBannerAd extends Advertisement {

	public static final int SLIDE_UP_SPEED = 250; // number of milliseconds to
													// translate the ad view y
													// axis
	public static final int SLIDE_DOWN_SPEED = 250; // number of milliseconds
														// to translate the ad
														// view y axis
	public static final float ACCELERATOR_INTERPOLATOR_FACTOR = 1.0f;

	@Override
	public AdType getAdType() {
		return AdType.BANNER_BOTTOM;
	}

	@Override
	public View createView(Context context) {
		Bitmap image = getImageBitmap(context);

		// With no bitmap there is nothing to show, so the caller gets null instead of an empty
		// view.
		if (image == null) {
			return null;
		} else {
			ImageView bottomad = new ImageView(context);
			RelativeLayout.LayoutParams adplp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			bottomad.setLayoutParams(adplp);
			bottomad.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bottomad.setBackgroundColor(Color.BLACK);
			// Starts hidden, so the view is not drawn until its visibility is changed.
			bottomad.setVisibility(View.GONE);
			// This ad is its own click listener, so a tap reaches onClick below.
			bottomad.setOnClickListener(this);
			bottomad.setImageBitmap(getImageBitmap(context));
			return bottomad;
		}
	}

	@Override
	public Animation getInAnimation(Context context, ViewGroup layout) {
		// Slides up from one layout height below to rest. For a declared height of 100 px, content
		// moves from y=+100 to 0 over 250 ms; a negative MATCH_PARENT or WRAP_CONTENT value gives
		// no real offset.
		TranslateAnimation in = new TranslateAnimation(0, 0, layout
				.getLayoutParams().height, 0);
		in.setDuration(SLIDE_UP_SPEED);
		// A factor of 1.0 makes the motion start slowly and speed up, with progress equal to t
		// squared.
		in.setInterpolator(new AccelerateInterpolator(
				ACCELERATOR_INTERPOLATOR_FACTOR));

		return in;
	}

	@Override
	public Animation getOutAnimation(Context context, ViewGroup layout) {
		// Mirror of the in animation: moves from rest down by the declared layout height, e.g. 0
		// to +100 px.
		TranslateAnimation out = new TranslateAnimation(0, 0, 0, layout
				.getLayoutParams().height);
		out.setDuration(SLIDE_DOWN_SPEED);
		out.setInterpolator(new AccelerateInterpolator(
				ACCELERATOR_INTERPOLATOR_FACTOR));
		return out;
	}

	@Override
	public String getDurationSetting() {
		return "AdDuration";
	}

	@Override
	public String getFrequencySetting() {
		return "AdFrequency";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String url = getUrl();
		// A null or empty URL opens nothing; the base click handling above still runs.
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;

			SeedUtils.launchUrl(v.getContext(), url);
		}
	}
}
