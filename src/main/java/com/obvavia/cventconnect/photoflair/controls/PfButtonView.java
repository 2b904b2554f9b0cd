/*
 * A Button that darkens its background image while a finger is on it. The background drawable is
 * routed through a private ImageView. A touch listener, installed by both constructors, switches
 * that ImageView's color filter between the press color and the default color, each parsed from an
 * #AARRGGBB string at every change. A non-null background must be set before the first touch,
 * because every tint step goes through that ImageView.
 */
package com.obvavia.cventconnect.photoflair.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class PfButtonView extends Button {

	private ImageView mCurrentImageView;

	private PorterDuff.Mode mPortMode = PorterDuff.Mode.SRC_ATOP;

	private Rect mRect;
	private boolean mInBounds;
	private String mPressColor = "#40000000";
	private String mDefaultColor = "#00000000";

	public PfButtonView(Context context) {
		super(context);
		setClickable(true);
		registerListeners();
	}

	public PfButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		registerListeners();
	}

	// this you should call at constructors
	private void registerListeners() {
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int A = event.getAction();
				if (A == MotionEvent.ACTION_DOWN) {
					mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					mInBounds = true;
					keyDown();
				} else if (A == MotionEvent.ACTION_UP) {
					keyUp();
				} else if (A == MotionEvent.ACTION_CANCEL) {
					keyCancelled();
				} else if (A == MotionEvent.ACTION_MOVE) {
					// getLeft, getTop, getRight and getBottom are in parent coordinates, so the
					// view-relative touch point is shifted by getLeft and getTop before the test;
					// for example, left 100 and x 30 tests 130.
					if (!mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						mInBounds = false;
						keyCancelled();
					}
				}
				// Returning false lets Button's own touch handling still run, so clicks fire as
				// usual.
				return false;
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable drawable) {

		if (drawable != null) {

			if (mCurrentImageView == null)
				mCurrentImageView = new ImageView(getContext());

			mCurrentImageView.setImageDrawable(drawable);

			// The background is the ImageView's own drawable, so color filters set on the
			// ImageView show on the button; a null drawable is ignored and the old background
			// stays.
			super.setBackgroundDrawable(mCurrentImageView.getDrawable());
		}
	}

	public void setPressColor(String color) {
		mPressColor = color;
	}

	public void setDefaultColor(String color) {
		mDefaultColor = color;
	}

	public String getPressColor() {
		return mPressColor;
	}

	public String getDefaultColor() {
		return mDefaultColor;
	}

	private void keyDown() {
		mCurrentImageView.setColorFilter(Color.parseColor(getPressColor()), mPortMode);
	}

	private void keyUp() {

		if (mInBounds)
			mCurrentImageView.setColorFilter(Color.parseColor(getDefaultColor()), mPortMode);
	}

	private void keyCancelled() {
		mCurrentImageView.setColorFilter(Color.parseColor(getDefaultColor()), mPortMode);
	}
}
