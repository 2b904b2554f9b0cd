/*
 * Stacks one horizontally scrolling HListView per data cursor inside a vertical scroll view, with
 * a divider after each row. Every row and the three axis views are registered with a shared
 * HListScrollSyncer so they scroll together. setSyncScroller and setTimeInterval must come first,
 * because resetData and addDataToWorkspace use the syncer and copy the interval into each new
 * row's adapter. Row height comes from gs_data_row_height, the same dimension LocationAxisView
 * uses for its cells, and that view also adds a divider after each entry, so data rows line up
 * with location labels.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IRefreshList;
import com.obvavia.cventconnect.gridsched.widget.HListView;
import com.obvavia.cventconnect.util.SeedPreferences;

public class GridSchedWorkspace extends ObservableScrollView {

	protected float mPixelsPerSecond;
	protected LinearLayout mRowContainer;
	protected int mDataRowHeight;
	protected int mStartTime;
	protected int mEndTime;

	protected HListScrollSyncer mScrollSyncer;
	protected TimeAxisView mTimeAxis;
	protected CurrentTimeIndicatorView mCurrentTimeIndicator;
	protected VerticalGridLinesView mVerticalGridLines;

	// Convenience refs
	protected SeedPreferences mSettings;
	protected String mSkinPath;
	protected int mDataTypeIndex;
	protected IRefreshList mListRefresher;

	public GridSchedWorkspace(Context context, SeedPreferences settings, String skinPath, int dataTypeIndex,
			float pixelsPerSecond, IRefreshList listRefresher) {
		super(context);

		// Store prefs
		this.mSettings = settings;
		this.mSkinPath = skinPath;
		this.mDataTypeIndex = dataTypeIndex;
		this.mPixelsPerSecond = pixelsPerSecond;

		mRowContainer = new LinearLayout(context);
		mRowContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.mRowContainer.setLayoutParams(params);
		this.addView(mRowContainer);

		// Cache row height for fast access
		mDataRowHeight = Math.round(getResources().getDimension(R.dimen.gs_data_row_height));

		this.mListRefresher = listRefresher;
	}

	public void setTimeInterval(int start, int end) {
		mStartTime = start;
		mEndTime = end;
	}

	public void setSyncScroller(HListScrollSyncer scroller, TimeAxisView timeAxis,
			CurrentTimeIndicatorView currentTimeIndicator, VerticalGridLinesView verticalGridLines) {
		this.mScrollSyncer = scroller;
		this.mTimeAxis = timeAxis;
		this.mCurrentTimeIndicator = currentTimeIndicator;
		this.mVerticalGridLines = verticalGridLines;
	}

	/**
	 * Clears the rows and the syncer, then registers the axis views again so they follow the rows
	 * added next.
	 */
	public void resetData() {
		this.mRowContainer.removeAllViews();

		// Clear old list
		this.mScrollSyncer.clear();

		// Keep the axis views in sync
		this.mScrollSyncer.add(mTimeAxis);
		this.mScrollSyncer.add(mCurrentTimeIndicator);
		this.mScrollSyncer.add(mVerticalGridLines);

	}

	/**
	 * Each adapter made here receives the scale and interval current at this call, so later
	 * setTimeInterval calls do not change rows already added.
	 */
	public void addDataToWorkspace(Cursor data) {
		HListView rowList = new HListView(this.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mDataRowHeight);
		rowList.setLayoutParams(params);
		mRowContainer.addView(rowList);

		ListAdapter rowAdapter = null;

		// moveToFirst returns false for an empty cursor. Such a row gets a
		// GridSchedEmptyRowAdapter built from the same scale and interval instead of a
		// cursor-backed adapter.
		if (data.moveToFirst()) {
			// Data available -> Proceed with the normal cell display
			rowAdapter = new GridSchedRowAdapter(this.getContext(), this.mSettings, this.mSkinPath,
					this.mDataTypeIndex, this.mListRefresher);

			((GridSchedRowAdapter) rowAdapter).setPixelsPerSecond(mPixelsPerSecond);
			((GridSchedRowAdapter) rowAdapter).setTimeInterval(mStartTime, mEndTime);
			((GridSchedRowAdapter) rowAdapter).swapCursor(data);
		} else {
			// No data available -> Draw empty row via dummy row data
			rowAdapter = new GridSchedEmptyRowAdapter(this.getContext(), mPixelsPerSecond, mStartTime, mEndTime);
		}

		rowList.setAdapter(rowAdapter);
		this.mScrollSyncer.add(rowList);

		// The divider follows its row, so the container alternates rows and dividers; resetAll
		// relies on this when it skips children that are not lists.
		mRowContainer.addView(GridSchedLayout.getDivider(this.getContext(), mSettings, 0));
	}

	/**
	 * Detaches each row adapter's cursor, then removes all rows and empties the syncer. Unlike
	 * resetData, it does not register the axis views again, so they stay unsynced until resetData
	 * runs.
	 */
	public void resetAll() {

		View child = null;
		ListAdapter adapter = null;
		for (int i = 0; i < mRowContainer.getChildCount(); i++) {
			// Rows alternate with dividers; only data rows hold a cursor
			child = mRowContainer.getChildAt(i);
			if (!(child instanceof HListView))
				continue;
			adapter = ((HListView) child).getAdapter();
			if (adapter instanceof GridSchedRowAdapter)
				((GridSchedRowAdapter) adapter).swapCursor(null);
		}

		mRowContainer.removeAllViews();
		this.mScrollSyncer.clear();
	}
}
