/*
 * A header view placed in a FrameLayout above a ListView, with a top container and a bottom
 * container for an optional pinned view and section header. It installs itself as the list's
 * scroll listener. On each scroll it moves its own top margin to follow the first row. That margin
 * stops at minus (own height minus bottom container height), which keeps the bottom container
 * visible as a pinned strip. Scroll events are forwarded to a delegate, whose reported first
 * visible item may be shifted by one. initialize must run after inflation has located the
 * containers.
 */
package com.obvavia.cventconnect.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvavia.cventconnect.R;

public class ListViewHeaderControl extends LinearLayout {

	private Context mCtx;
	private FrameLayout mTopContainer;
	private FrameLayout mBottomContainer;
	private LinearLayout mBottomView = null;
	private View mSectionHeaderView;
	private View mPinnedView;
	private ListView mParentListView;
	/**
	 * Receives every scroll callback after this view has repositioned itself.
	 */
	private AbsListView.OnScrollListener mDelegate;
	/**
	 * Last top margin applied; moveHeader skips updates that repeat it.
	 */
	private int mLastHeadPosition;

	private AbsListView.OnScrollListener listViewScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegate != null)
				mDelegate.onScrollStateChanged(view, scrollState);
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (mParentListView.getChildCount() > 0) {
				// With a 300 px header and an 80 px bottom container, the limit is -220. A
				// first-row top of -100 gives a margin of -100, and anything further clamps to
				// -220.
				if (mParentListView.getFirstVisiblePosition() == 0 && mParentListView.getChildAt(0).getTop() >= -getHeight() + mBottomContainer.getHeight()) {

					moveHeader(mParentListView.getChildAt(0).getTop());

				} else if (mParentListView.getFirstVisiblePosition() >= 0) {
					moveHeader(-getHeight() + mBottomContainer.getHeight());
				}

				// Sychronize highlighted header location when pinned header control expanded/collapsed.
				if (mDelegate != null && mDelegate instanceof AbsListView.OnScrollListener && mBottomView != null) {

					int updateToFirstVisibleItem = firstVisibleItem;
					float heightOfPinnedHeaders = 0;

					// Section header height is added when present: it is child 0 of mBottomView
					// without a pinned view, and child 1 after the pinned view otherwise.
					if (mSectionHeaderView == null) {
						heightOfPinnedHeaders = mParentListView.getChildAt(0).getHeight() - mBottomContainer.getHeight();
						
					} else if (mPinnedView == null) {
						heightOfPinnedHeaders = mParentListView.getChildAt(0).getHeight() - mBottomContainer.getHeight() + mBottomView.getChildAt(0).getHeight();
						
					} else {
						heightOfPinnedHeaders = mParentListView.getChildAt(0).getHeight() - mBottomContainer.getHeight() + mBottomView.getChildAt(1).getHeight();
					}

					// Once the first row has scrolled past the pinned area, the next item is
					// reported as first visible, clamped to the last index. For example, 0 becomes
					// 1 when there are 10 items, and stays 0 when there is 1 item.
					if (Math.abs(mParentListView.getChildAt(0).getTop()) > heightOfPinnedHeaders) {
						if ((firstVisibleItem + 1) <= (totalItemCount - 1)) {
							updateToFirstVisibleItem = firstVisibleItem + 1;
						} else {
							updateToFirstVisibleItem = totalItemCount - 1;
						}
					}
					
					mDelegate.onScroll(view, updateToFirstVisibleItem, visibleItemCount, totalItemCount);
				} else if (mDelegate != null) {
					mDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			} else if (mDelegate != null) {
				mDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	public ListViewHeaderControl(Context context) {
		super(context);
		mCtx = context;

	}

	public ListViewHeaderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Looks up both containers from the inflated XML; initialize depends on them being non-null.
	 */
	private void initViews() {
		mTopContainer = (FrameLayout) findViewById(R.id.top_container);
		mBottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
	}

	public void initialize(ViewGroup topView, ViewGroup pinnedView, View sectionHeaderView, ListView parentListView, AbsListView.OnScrollListener delegateListener) {
		initialize(topView, pinnedView, sectionHeaderView, parentListView, delegateListener, 0);
	}

	/**
	 * Stores the delegate before installing the scroll listener so forwarded events have a target;
	 * the default bgColor of 0 is fully transparent.
	 */
	public void initialize(ViewGroup topView, ViewGroup pinnedView, View sectionHeaderView, ListView parentListView, AbsListView.OnScrollListener delegateListener, int bgColor) {
		mDelegate = delegateListener;
		setTopView(topView);
		setBottomView(pinnedView, sectionHeaderView);
		setParentListView(parentListView);
		setBackgroundColor(bgColor);
	}

	private void setTopView(ViewGroup v) {
		if (v != null) {
			mTopContainer.addView(v);
			// A clickable container consumes touches instead of letting them reach views beneath
			// the header.
			mTopContainer.setClickable(true);
		}
	}

	private void setBottomView(ViewGroup pv, View sv) {
		mPinnedView = pv;
		mSectionHeaderView = sv;

		if (pv != null || sv != null) {
			mBottomView = new LinearLayout(mCtx);
			mBottomView.setOrientation(LinearLayout.VERTICAL);
			if (pv != null)
				mBottomView.addView(pv);
			if (sv != null) {
				// A view can have only one parent, so the section header must already have a
				// ViewGroup parent and is detached before being re-added here.
				ViewGroup vg = (ViewGroup) sv.getParent();
				vg.removeView(sv);
				mBottomView.addView(sv);
			}
			mBottomContainer.addView(mBottomView);
			mBottomContainer.setClickable(true);
		}
	}

	private void setParentListView(ListView list) {
		mParentListView = list;
		mParentListView.setOnScrollListener(listViewScrollListener);
	}

	/**
	 * Positions the header by its top margin; the cast requires the parent to be a FrameLayout,
	 * and a negative deltaY slides it upward.
	 */
	private void moveHeader(int deltaY) {
		if (mLastHeadPosition != deltaY) {
			mLastHeadPosition = deltaY;
		} else {
			return;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.setMargins(0, deltaY, 0, 0);
		setLayoutParams(layoutParams);
	}

	public void setTopContainerVisibility(int visibility) {
		mTopContainer.setVisibility(visibility);
	}

}
