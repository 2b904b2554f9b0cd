/*
 * A RelativeLayout button with a text label and, to its right, an oval count badge that stays
 * hidden unless setUpdateNum gets a nonzero value. Pressing tints the background through a private
 * ImageView. DOWN applies the press color, and CANCEL or moving outside the bounds taken at DOWN
 * restores the default. UP restores the default only while the finger is still inside. A non-null
 * background must be set before the first touch, since every tint goes through that ImageView.
 */
package com.obvavia.cventconnect.photoflair.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PfStoreButtonView extends RelativeLayout {

	private ImageView mCurrentImageView;
	/**
	 * Fixed ids let the badge's RIGHT_OF rule point at the label; the label's id must be set
	 * before that rule reads it.
	 */
	private static final int TEXT_ID = 111111;
	private static final int UPDATE_ID = 222222;

	private TextView mButtonText;
	public TextView mUpdateNum;
	private PorterDuff.Mode mPortMode = PorterDuff.Mode.SRC_ATOP;

	private Rect mRect;
	private boolean mInBounds;
	private String mPressColor = "#40000000";
	private String mDefaultColor = "#00000000";

	public PfStoreButtonView(Context context) {
		super(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		setPadding(getDP(16), 0, getDP(16), 0);
		setLayoutParams(lp);
		initialize();
	}

	private void initialize() {

		mButtonText = new TextView(getContext());
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mButtonText.setId(TEXT_ID);
		mButtonText.setBackgroundColor(Color.TRANSPARENT);
		mButtonText.setPadding(getDP(8), 0, getDP(8), 0);
		this.addView(mButtonText, bp);

		GradientDrawable bgShape = new GradientDrawable();
		bgShape.setColor(Color.BLACK);
		// Alpha 85 out of 255 makes the black oval about one third opaque.
		bgShape.setAlpha(85);
		bgShape.setShape(GradientDrawable.OVAL);

		mUpdateNum = new TextView(getContext());
		mUpdateNum.setBackgroundDrawable(bgShape);
		RelativeLayout.LayoutParams up = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		up.addRule(RelativeLayout.RIGHT_OF, mButtonText.getId());
		mUpdateNum.setId(UPDATE_ID);
		mUpdateNum.setPadding(8, 0, 8, 0);
		mUpdateNum.setMinWidth(getDP(20));
		mUpdateNum.setMinHeight(getDP(20));
		mUpdateNum.setText("");
		mUpdateNum.setGravity(Gravity.CENTER);
		this.addView(mUpdateNum, up);
		// The badge starts hidden; only setUpdateNum makes it visible.
		mUpdateNum.setVisibility(View.GONE);

		// Being clickable makes the layout consume DOWN in its own touch handling, so MOVE and UP
		// keep coming even though the listener returns false.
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
					// Bounds are in parent coordinates, so the view-relative touch point is
					// shifted by getLeft and getTop before the test.
					if (!mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						mInBounds = false;
						keyCancelled();
					}
				}
				return false;
			}
		});
	}

	private int getDP(int desiredDP) {

		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		int dpSize = (int) ((desiredDP * scale) + 0.5f);
		return dpSize;
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {

		if (drawable != null) {

			if (mCurrentImageView == null)
				mCurrentImageView = new ImageView(getContext());

			mCurrentImageView.setImageDrawable(drawable);

			// The background is the ImageView's own drawable, so its color filter shows on the
			// layout; a null drawable is ignored.
			super.setBackgroundDrawable(mCurrentImageView.getDrawable());
		}
	}

	public void setPressColor(String color) {
		mPressColor = color;
	}

	public void setDefaultColor(String color) {
		mDefaultColor = color;
	}

	public void setUpdateNum(String num) {

		// null, "" and "0" hide the badge and keep its old text; "3" shows the badge with 3.
		if (num == null || num.length() == 0 || num.equals("0")) {
			mUpdateNum.setVisibility(View.GONE);
		} else {
			mUpdateNum.setVisibility(View.VISIBLE);
			mUpdateNum.setText(num);
		}
	}

	public String getPressColor() {
		return mPressColor;
	}

	public String getDefaultColor() {
		return mDefaultColor;
	}

	public void setText(String string) {
		mButtonText.setText(string);
	}

	public void setTextMainColor(int color) {
		mButtonText.setTextColor(color);
	}

	public void setTextCountColor(int color) {
		mUpdateNum.setTextColor(color);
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
