/*
 * A ScrollView that can act as a tab page and as a parent container. Once a finger moves more than
 * 10 pixels vertically from where it went down, it takes that touch gesture for itself, so child
 * views stop receiving it. It also returns itself as the tab view, holds a tab title, and reports
 * the horizontal child margin that callers set beforehand.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.ITabContainer;

public class CTContainerScrollView extends ScrollView implements ITabContainer, ICTParentContainer {

	protected String mTabTitle;
	private float mStartingY;
	protected int mXPaddingForChildren = 0;

	/**
	 * Overrides the base Scrollview behavior by listening for vertical scrolls
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Records where the finger went down so that later moves are measured from this point.
			mStartingY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			float currentYPosition = ev.getY();

			// Example: down at y=100 and a move to y=112 gives a distance of 12, which is more
			// than 10, so the gesture is intercepted. A move to y=105 falls through to the base
			// ScrollView decision.
			if (Math.abs(mStartingY - currentYPosition) > 10) {
				return true;
			}

		}

		return super.onInterceptTouchEvent(ev);
	}

	public CTContainerScrollView(Context context) {
		super(context);
	}

	public CTContainerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getTabTitle() {
		return mTabTitle;
	}

	@Override
	public void setTabTitle(String title) {
		this.mTabTitle = title;

	}

	@Override
	public View getTabView() {
		return this;
	}

	@Override
	public int getXMarginForChildren() {
		// Returns the stored padding value, which is 0 unless setXPaddingForChildren was called.
		return mXPaddingForChildren;
	}

	public void setXPaddingForChildren(int xPaddingForChildren) {
		this.mXPaddingForChildren = xPaddingForChildren;
	}

}
