/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu, the SlidingMenu widget library (not published).
 * A small view group that takes the activity's whole window content, keeps a menu view behind it,
 * and slides the content aside (leaving the behind offset of it in view) to show the menu.
 * The menu is opened and closed through showMenu/toggle; it does not follow swipe gestures.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlidingMenu extends ViewGroup {

	private static final int SLIDE_DURATION = 250;

	private View mMenu;
	private View mContent;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mMenuShowing;
	/** Where the content's left edge is now: 0 when closed, the menu's width when open. */
	private int mOffset;
	private final Scroller mScroller;
	private final Paint mFadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mFadePaint.setColor(Color.BLACK);
	}

	/** Accepted only: this stand-in has no swipe gestures, whatever the touch mode. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays in view when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark (0..1) the menu is drawn while it is covered. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/**
	 * Moves the activity's window content (action bar included) into this view, and puts this view
	 * in its place. The slide style is not looked at: the whole window content always slides.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		if (content.getBackground() == null) {
			// The content covers the menu while it slides, so it needs the window's background.
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundDrawable(a.getDrawable(0));
			a.recycle();
		}
		decor.removeView(content);
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mContent != null)
			removeView(mContent);
		mContent = content;
		addView(mContent);
	}

	/** Inflates the menu layout into this view, behind the content. */
	public void setMenu(int layoutResId) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		addView(mMenu, 0);
		mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
	}

	public void showMenu(boolean animate) {
		slide(true, animate);
	}

	public void toggle(boolean animate) {
		slide(!mMenuShowing, animate);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private int getMenuWidth(int width) {
		return Math.max(0, width - mBehindOffset);
	}

	private void slide(boolean showMenu, boolean animate) {
		mMenuShowing = showMenu;
		int target = showMenu ? getMenuWidth(getWidth()) : 0;
		mScroller.forceFinished(true);
		if (animate && target != mOffset) {
			mScroller.startScroll(mOffset, 0, target - mOffset, 0, SLIDE_DURATION);
			if (mMenu != null)
				mMenu.setVisibility(VISIBLE);
			invalidate();
		} else {
			setOffset(target);
		}
	}

	private void setOffset(int offset) {
		mOffset = offset;
		if (mContent != null)
			mContent.offsetLeftAndRight(offset - mContent.getLeft());
		if (mMenu != null)
			mMenu.setVisibility(offset > 0 || !mScroller.isFinished() ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset())
			setOffset(mScroller.getCurrX());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null)
			mMenu.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(width), MeasureSpec.EXACTLY), heightSpec);
		if (mContent != null)
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mScroller.isFinished())
			mOffset = mMenuShowing ? getMenuWidth(width) : 0;
		if (mMenu != null) {
			mMenu.layout(0, 0, getMenuWidth(width), height);
			mMenu.setVisibility(mOffset > 0 || !mScroller.isFinished() ? VISIBLE : INVISIBLE);
		}
		if (mContent != null)
			mContent.layout(mOffset, 0, mOffset + width, height);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mContent && mShadowDrawable != null && mShadowWidth > 0 && mOffset > 0) {
			mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mMenu && mFadeDegree > 0) {
			int menuWidth = getMenuWidth(getWidth());
			if (menuWidth > 0) {
				float covered = 1f - Math.min(1f, (float) mOffset / menuWidth);
				mFadePaint.setAlpha((int) (255 * mFadeDegree * covered));
				canvas.drawRect(0, 0, menuWidth, getHeight(), mFadePaint);
			}
		}
		return more;
	}
}
