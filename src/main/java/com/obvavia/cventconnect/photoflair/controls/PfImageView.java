/*
 * An ImageView that can tint itself while pressed. DOWN applies the press color, and CANCEL or a
 * MOVE outside the bounds taken at DOWN restores the default. UP restores the default only if the
 * finger stayed inside. The listener is installed only by the (Context, boolean) constructor when
 * its flag is true, so views inflated from XML never react.
 */
package com.obvavia.cventconnect.photoflair.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PfImageView extends ImageView {

	private PorterDuff.Mode mPortMode = PorterDuff.Mode.SRC_ATOP;

	private Rect mRect;
	private boolean mInBounds;
	private String mPressColor = "#40000000";
	private String mDefaultColor = "#00000000";

	public PfImageView(Context context, boolean addPressFilter) {
		super(context);

		if (addPressFilter) {
			pressStateSetup();
		}
	}

	public PfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PfImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void pressStateSetup() {

		// Being clickable makes View's own touch handling consume DOWN, so MOVE and UP keep
		// arriving even though the listener returns false.
		setClickable(true);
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
					if (!mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						mInBounds = false;
						keyCancelled();
					}
				}
				return false;
			}
		});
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
		setColorFilter(Color.parseColor(getPressColor()), mPortMode);
	}

	private void keyUp() {

		// After the finger leaves the bounds, keyCancelled has already restored the default, so UP
		// does nothing more.
		if (mInBounds)
			this.setColorFilter(Color.parseColor(getDefaultColor()), mPortMode);
	}

	private void keyCancelled() {
		setColorFilter(Color.parseColor(getDefaultColor()), mPortMode);
	}
}
