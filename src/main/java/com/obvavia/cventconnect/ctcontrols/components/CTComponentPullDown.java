/*
 * Reveals a panel above a scroll view by dragging down. A touch listener on the scroll view acts
 * only while it is scrolled to the top: as the finger drags down it moves the scroll view and the
 * panel down by a damped distance, and it animates both back on release or cancel. Holding the
 * drag deeper than 90 dp starts a Timer that, after a set delay, calls the subclass's
 * onAdminActivate on the UI thread; release, or a drag back to 90 dp or less, cancels it.
 * Subclasses supply mPullDownLayout and onAdminActivate.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.util.SeedUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CTComponentPullDown extends FrameLayout {
	
	/**
	 * Must be assigned by the subclass before the first touch at the top, since the touch handler
	 * reads its size and sets its margins.
	 */
	protected LinearLayout mPullDownLayout;

	protected Context mContext;

	/**
	 * True while a Timer is pending; keeps a second timer from being scheduled during the same
	 * drag.
	 */
	private Boolean mInAdminMode = false;
	private int mAdminPullDownTime = 10000;

	/**
	 * Y of the drag start, with 0 meaning not yet set; reset on release and cancel.
	 */
	private float mTouchStartingY;

	private Timer mTestModeTimer;

	private RelativeLayout.LayoutParams mScrollViewLayoutParams;

	private LayoutParams mPullDownLayoutParams;

	private ViewGroup mScrollView;

	public CTComponentPullDown(Context context, ViewGroup scrollView) {
		super(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, SeedUtils.getScaledPixels(300, context));
		this.setLayoutParams(params);

		mContext = context;
		mScrollView = scrollView;
		
		// The listener field is initialized before this body runs, so it is non-null here; it
		// replaces any touch listener the scroll view already had.
		mScrollView.setOnTouchListener(scrollTouchListener);

	}// end CTComponentPullDown constructor

	private OnTouchListener scrollTouchListener = new OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			boolean result = true;
			int message = event.getAction();
			if (mScrollView.getScrollY() == 0) {

				// Created once, sized from the views at the first touch, then reused by every
				// later margin change.
				if (mScrollViewLayoutParams == null) {
					mScrollViewLayoutParams = new RelativeLayout.LayoutParams(mScrollView.getWidth(), mScrollView.getHeight());
				}
				if (mPullDownLayoutParams == null) {
					mPullDownLayoutParams = new FrameLayout.LayoutParams(mPullDownLayout.getWidth(), mPullDownLayout.getHeight());
				}

				if (message == MotionEvent.ACTION_DOWN) {

					int paddingTop = 0;

					// A negative top margin equal to the panel's height places it just above the
					// visible area before dragging starts.
					mPullDownLayoutParams.setMargins(0, -mPullDownLayout.getHeight() + paddingTop, 0, 0);
					mPullDownLayout.setLayoutParams(mPullDownLayoutParams);
					mPullDownLayout.setVisibility(View.VISIBLE);
					mPullDownLayout.invalidate();

					mTouchStartingY = (event.getY() - paddingTop);
				} else if (message == MotionEvent.ACTION_UP) {
					closeRefresh(0);
					mTouchStartingY = 0;
					if (mInAdminMode && mTestModeTimer != null) {
						mInAdminMode = false;
						mTestModeTimer.cancel();

					}
				} else if (message == MotionEvent.ACTION_CANCEL) {
					mTouchStartingY = 0;
					closeRefresh(0);

				} else if (message == MotionEvent.ACTION_MOVE) {

					float test = event.getY() - mScrollView.getTop();

					if (mTouchStartingY == 0) {
						mTouchStartingY = event.getY();
					}

					// Positive diff means the finger moved up from the start. With scrollY at 0,
					// the test below holds only for upward movement, which closes the panel; a
					// downward or zero move slides the views and consumes the event.
					int diff = (int) (mTouchStartingY - event.getY());

					if (mScrollView.getScrollY() - diff < 0) {
						closeRefresh(0);
					} else {
						refreshPullDownLogic(diff);
						return result;
					}
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mTouchStartingY = 0;
			}

			// Returning false lets the scroll view handle the event normally.
			return false;
		}
	};

	/**
	 * Both animations move their views up by the scroll view's current top minus closeAmount over
	 * 350 ms. A TranslateAnimation does not move the layout, so each end listener sets margins to
	 * make the final position stick. Every call here passes 0, which closes the panel fully.
	 */
	private void closeRefresh(final int closeAmount) {
		long aniDuration = 350;
		AccelerateDecelerateInterpolator aniInterpolator = new AccelerateDecelerateInterpolator();

		TranslateAnimation conTrans = new TranslateAnimation(0, 0, 0, -(mScrollView.getTop()-closeAmount));
		conTrans.setDuration(aniDuration);
		conTrans.setInterpolator(aniInterpolator);
		conTrans.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mScrollView.clearAnimation();
				mScrollViewLayoutParams.setMargins(0, closeAmount, 0, closeAmount);
				mScrollView.setLayoutParams(mScrollViewLayoutParams);
			}
		});
		TranslateAnimation scrollTrans = new TranslateAnimation(0, 0, 0, -(mScrollView.getTop()-closeAmount));
		scrollTrans.setDuration(aniDuration);
		scrollTrans.setInterpolator(aniInterpolator);
		scrollTrans.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mPullDownLayout.clearAnimation();
				mPullDownLayoutParams.setMargins(0, -(mPullDownLayout.getHeight()-closeAmount), 0, closeAmount);
				mPullDownLayout.setLayoutParams(mPullDownLayoutParams);
			}
		});

		mScrollView.startAnimation(conTrans);
		mPullDownLayout.startAnimation(scrollTrans);
	}

	private void refreshPullDownLogic(int diff) {
		// pullDown is the scroll view's top before this move's margins apply, and it is the value
		// the 42 and 90 dp thresholds test.
		double pullDown = mScrollView.getTop();
		double slideAmount = mScrollView.getTop() - diff;

		double percent = -.15;
		// Multiplying by slideAmount^-0.15 gives slideAmount^0.85, a damped pull: 100 px becomes
		// about 50 px. A negative base gives NaN, and 0 gives 0 times infinity, also NaN; both
		// reset to 0.
		slideAmount = (slideAmount * Math.pow(slideAmount, percent));
		if (Double.isNaN(slideAmount)) {
			slideAmount = 0;
		}

		// Equal and opposite top and bottom margins shift the scroll view down without shrinking
		// it, and the panel's top margin moves by the same slideAmount, so the panel follows.
		mScrollViewLayoutParams.setMargins(0, (int) slideAmount, 0, (int) -slideAmount);
		mScrollView.setLayoutParams(mScrollViewLayoutParams);

		mPullDownLayoutParams.setMargins(0, (int) (-mPullDownLayout.getHeight() + slideAmount), 0, (int) (-mPullDownLayout.getHeight() + (2 * slideAmount)));
		mPullDownLayout.setLayoutParams(mPullDownLayoutParams);
		mPullDownLayout.setVisibility(View.VISIBLE);
		mPullDownLayout.invalidate();

		// At 90 dp or less, any pending timer is cancelled; deeper than that, a single timer is
		// started for mAdminPullDownTime ms, 10000 by default.
		if (pullDown > SeedUtils.getScaledPixels(42, mContext) && pullDown <= SeedUtils.getScaledPixels(90, mContext)) {

			if (mInAdminMode && mTestModeTimer != null) {
				mTestModeTimer.cancel();
				mInAdminMode = false;
			}

		} else if (pullDown <= SeedUtils.getScaledPixels(42, mContext)) {
			if (mInAdminMode && mTestModeTimer != null) {
				mTestModeTimer.cancel();
				mInAdminMode = false;
			}

		} else {

			if (!mInAdminMode) {
				EnableTestMode Task = new EnableTestMode(this);
				mTestModeTimer = new Timer();
				mTestModeTimer.schedule(Task, mAdminPullDownTime);
				mInAdminMode = true;

			}
		}
	}
	
	/**
	 * Runs on the Timer thread, so the callback is posted to the UI thread; mContext must be an
	 * Activity for the cast to succeed.
	 */
	class EnableTestMode extends TimerTask {
		   CTComponentPullDown mCallback;
		   public EnableTestMode(CTComponentPullDown c) {
			   mCallback=c;
		   }
		    public void run() { 
		    
		    	((Activity)mContext).runOnUiThread(new Runnable(){
		    		
					public void run() {
						mCallback.onAdminActivate();
					}
		    	});
		    	
		    }
	}
	
	public abstract void onAdminActivate();
	
	public void setScrollViewBottomPadding(int bottom) {
		mScrollView.setPadding(	mScrollView.getPaddingLeft(), 
								mScrollView.getPaddingTop(), 
								mScrollView.getPaddingRight(), 
								bottom);
	}
	
	public int getPullDownTime(){
		return mAdminPullDownTime;
	}
	
	/**
	 * Affects only timers scheduled after this call.
	 */
	public void setPullDownTime(int milliseconds){
		mAdminPullDownTime=milliseconds;
	}

}// end CTComponentPullDown class
