/*
 * Lays out a horizontally scrolling row of adapter items and creates views only for the items that
 * overlap the visible width. Each item's width is measured once and cached in an array. The sum of
 * those widths bounds the scroll offset mXPos. layoutChildren detaches every child and drops it
 * into a scrap bin keyed by view type. It then walks the items from position 0, gets a view for
 * each overlapping one (offering a scrap view as convert view), and removes the children it did
 * not reuse. A data change, a size change or a new adapter clears the cached widths, so the next
 * layout measures every item again.
 */
package com.obvavia.cventconnect.gridsched.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A horizontal list: the adapter's items side by side from left to right, each as wide as its
 * layout params say (or measures), as high as the list. Only the visible items are views; views
 * that scroll out are handed back to the adapter as convert views of the same view type.
 */
public class HListView extends AbsHListView {

	private ListAdapter mAdapter;
	/**
	 * Any data change or invalidation drops the widths, so the next layout re-measures every item,
	 * since the count or the content may differ.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemWidths = null;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/** Views for reuse, by view type */
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
	/** Each item's width, measured once per data change; null when unknown */
	private int[] mItemWidths;
	/**
	 * Sum of all item widths, set by measureItems; less the list's width, it is the furthest the
	 * list can scroll.
	 */
	private int mContentWidth;
	/**
	 * Item to bring into view on the next layout, or -1 for none; mPendingLeft is its wanted
	 * offset from the left edge.
	 */
	private int mPendingPosition = -1;
	private int mPendingLeft;

	public HListView(Context context) {
		super(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		mScrap.clear();
		mItemWidths = null;
		mXPos = 0;
		mFirstPosition = 0;
		mPendingPosition = -1;
		requestLayout();
		invalidate();
	}

	/** Scrolls so that the item at position starts x pixels from the list's left edge. */
	public void setSelectionFromLeft(int position, int x) {
		mPendingPosition = position;
		mPendingLeft = x;
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromLeft(position, 0);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The list takes the size its parent allows, not the width of its content.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mItemWidths = null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	@Override
	protected int getMaxXPos() {
		return Math.max(0, mContentWidth - getWidth());
	}

	@Override
	protected void layoutChildren() {
		// Like AbsListView, the views are detached and re-attached rather than removed and added: a view that
		// stays keeps its window state (a tap's pending click, its pressed state)
		ArrayList<View> detached = new ArrayList<View>();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			recycle(getChildAt(i));
			detached.add(getChildAt(i));
		}
		detachAllViewsFromParent();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// A changed count also forces re-measuring, so the width array always has one entry per
		// item.
		if (mItemWidths == null || mItemWidths.length != count) {
			measureItems(count);
		}
		if (mPendingPosition >= 0) {
			// E.g. widths 100, 150, 120 and setSelectionFromLeft(2, 30) give left = 250 and mXPos
			// = 220. In a 200-pixel list the content of 370 allows at most 170, so the clamp below
			// gives 170.
			int left = 0;
			for (int i = 0; i < Math.min(mPendingPosition, count); i++) {
				left += mItemWidths[i];
			}
			mXPos = left - mPendingLeft;
			mPendingPosition = -1;
		}
		mXPos = Math.max(0, Math.min(mXPos, getMaxXPos()));

		mFirstPosition = 0;
		int left = -mXPos;
		// Continuing with mXPos 170: item 0 spans -170..-70 and is skipped (mFirstPosition becomes
		// 1). Item 1 spans -70..80 and item 2 spans 80..200, so both are laid out. The loop stops
		// once left reaches the width of 200.
		for (int position = 0; position < count && left < getWidth(); position++) {
			int right = left + mItemWidths[position];
			if (right <= 0) {
				mFirstPosition = position + 1;
			} else {
				View child = obtainView(position);
				measureItem(child);
				// A view the adapter returned from the scrap was a child before this pass, so it
				// is re-attached rather than added.
				if (detached.remove(child)) {
					attachViewToParent(child, -1, child.getLayoutParams());
				} else {
					addViewInLayout(child, -1, child.getLayoutParams(), true);
				}
				child.layout(left, 0, right, child.getMeasuredHeight());
			}
			left = right;
		}
		// Children not reused in this pass leave the list but stay in the scrap for later items.
		for (View gone : detached) {
			removeDetachedView(gone, false);
		}
		invokeOnItemScrollListener();
	}

	/**
	 * Each item needs a view once. Recycling the view right after measuring lets the next position
	 * get it back as a convert view.
	 */
	private void measureItems(int count) {
		mItemWidths = new int[count];
		mContentWidth = 0;
		for (int position = 0; position < count; position++) {
			View child = obtainView(position);
			measureItem(child);
			mItemWidths[position] = child.getMeasuredWidth();
			mContentWidth += mItemWidths[position];
			recycle(child);
		}
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		// Views of the ignored type never enter the scrap, so they always get a null convert view.
		ArrayList<View> scrap = type == Adapter.IGNORE_ITEM_VIEW_TYPE ? null : mScrap.get(type);
		if (scrap != null && !scrap.isEmpty()) {
			convertView = scrap.remove(scrap.size() - 1);
		}
		View child = mAdapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// The view type goes into the list's own layout params so recycle can find the right bin;
		// other params are wrapped and missing ones replaced by defaults.
		LayoutParams lp = params == null ? (LayoutParams) generateDefaultLayoutParams()
				: params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
		lp.viewType = type;
		if (lp != params) {
			child.setLayoutParams(lp);
		}
		return child;
	}

	private void recycle(View child) {
		// Assumes the child came through obtainView, which set these params.
		int type = ((LayoutParams) child.getLayoutParams()).viewType;
		if (type == Adapter.IGNORE_ITEM_VIEW_TYPE) {
			return;
		}
		ArrayList<View> scrap = mScrap.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrap.put(type, scrap);
		}
		scrap.add(child);
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A fixed width is exact, MATCH_PARENT takes the list's width, and anything else is
		// measured unconstrained.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// A fixed height is exact, MATCH_PARENT is exactly the list's height, and anything else is
		// at most the list's height.
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), lp.height == ViewGroup.LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}
}
