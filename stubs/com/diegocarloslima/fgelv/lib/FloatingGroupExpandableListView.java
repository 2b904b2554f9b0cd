/*
 * Stand-in for com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView, the FloatingGroupExpandableListView
 * library (not published). An ExpandableListView that keeps the header of the group being scrolled through
 * drawn ("floating") over the top of the list while its children scroll under it.
 */
package com.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class FloatingGroupExpandableListView extends ExpandableListView {

	private WrapperExpandableListAdapter mAdapter;
	private View mFloatingGroupView;
	private int mFloatingGroupPosition = -1;

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WrapperExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		long position = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(position);
		// Float the group's header once its own row has scrolled off, while its children are in view
		if (getPackedPositionType(position) != PACKED_POSITION_TYPE_CHILD || group < 0) {
			mFloatingGroupPosition = -1;
			return;
		}
		if (group != mFloatingGroupPosition || mFloatingGroupView == null) {
			mFloatingGroupView = mAdapter.getGroupView(group, true, mFloatingGroupView, this);
			mFloatingGroupPosition = group;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mFloatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mFloatingGroupView.layout(0, 0, width, mFloatingGroupView.getMeasuredHeight());

		// The next group's header pushes the floating one up as it reaches it
		int top = getPaddingTop();
		int nextGroupRow = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
		if (group + 1 < mAdapter.getGroupCount() && nextGroupRow >= 0 && nextGroupRow < getChildCount()) {
			top = Math.min(top, getChildAt(nextGroupRow).getTop() - mFloatingGroupView.getMeasuredHeight());
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mFloatingGroupView.draw(canvas);
		canvas.restore();
	}
}
