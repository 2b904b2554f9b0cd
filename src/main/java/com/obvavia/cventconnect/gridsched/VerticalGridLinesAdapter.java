/*
 * Supplies a row of empty, fixed-width cells, each holding a divider aligned to its right edge, so
 * a horizontal list draws one vertical line per cell. Only the count varies: items carry no data
 * and can't be selected.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.gridsched.widget.AbsHListView;
import com.obvavia.cventconnect.util.SeedPreferences;

public class VerticalGridLinesAdapter extends BaseAdapter {

	protected Context mContext;

	protected SeedPreferences mSettings;

	protected int mCellWidth;

	/**
	 * Defaults to 0, so nothing shows until setLineCount is called.
	 */
	protected int mLineCount;

	public VerticalGridLinesAdapter(Context context, SeedPreferences settings) {
		super();
		this.mContext = context;
		this.mSettings = settings;

		this.mCellWidth = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_cell_width));
	}

	@Override
	public int getCount() {
		return mLineCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View lineView = convertView;
		// reuse views
		if (lineView == null) {
			lineView = new RelativeLayout(mContext);
			lineView.setLayoutParams(new AbsHListView.LayoutParams(mCellWidth, AbsHListView.LayoutParams.MATCH_PARENT));
			((RelativeLayout) lineView).setGravity(Gravity.RIGHT);
			((RelativeLayout) lineView).addView(GridSchedLayout.getDivider(mContext, mSettings, 1));

		}

		return lineView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Does not call notifyDataSetChanged, so the count must be set before the adapter is attached,
	 * as VerticalGridLinesView.setupLines does.
	 */
	public void setLineCount(int lineCount) {
		this.mLineCount = lineCount;
	}
}
