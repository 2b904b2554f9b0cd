/*
 * A panel that slides vertically on each toggle. Opening makes it visible and animates it up from
 * one layout height below into place. Closing animates it down by that height, and
 * collapseListener hides it when the animation ends. mSpeed is the animation duration in
 * milliseconds, 300 by default.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int mSpeed = 300;
	/**
	 * Starts as closed whatever the actual visibility is, so the first toggle always runs the
	 * opening branch.
	 */
	private boolean mIsOpen = false;

	public SlidingPanel(Context ctxt) {
		super(ctxt);

	}

	public SlidingPanel(Context ctxt, int speed) {
		super(ctxt);

		mSpeed = speed;

	}

	public void setSpeed(int value) {
		mSpeed = value;
	}

	public void toggle() {
		mIsOpen = !mIsOpen;
		TranslateAnimation anim;

		if (mIsOpen) {
			this.setVisibility(View.VISIBLE);
			// The slide distance is the pixel height from the layout params. For example, a height
			// of 200 starts the panel 200 px below its resting place.
			anim = new TranslateAnimation(0, 0, this.getLayoutParams().height,
					0);
		} else {
			anim = new TranslateAnimation(0, 0, 0,
					this.getLayoutParams().height);
			// Only the closing animation gets the listener, which sets the panel to GONE once the
			// slide finishes.
			anim.setAnimationListener(collapseListener);
		}
		anim.setDuration(mSpeed);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		this.startAnimation(anim);

	}

	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		/** {@inheritDoc} */
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}

		/** {@inheritDoc} */
		public void onAnimationRepeat(Animation animation) {
		}

		/** {@inheritDoc} */
		public void onAnimationStart(Animation animation) {
		}
	};

}
