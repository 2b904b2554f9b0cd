/*
 * Supplies the cells of a horizontal time axis, one cell per preformatted header string. Each cell
 * is inflated once, then sized and styled from dimension resources and color settings read at
 * construction, and after that only its text changes. Cells can't be selected, and setTimeHeaders
 * swaps the whole list and refreshes the attached view.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.gridsched.widget.AbsHListView;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.ArrayList;
import java.util.List;

public class TimeAxisAdapter extends BaseAdapter {

	/**
	 * One entry per axis cell in display order. getCount, getItem and getView all index this list,
	 * so valid positions run from 0 to size()-1.
	 */
	protected List<String> mTimeHeaders = new ArrayList<String>();

	protected Context mContext;

	protected SeedPreferences mSettings;

	protected int mCellWidth;

	protected int mLeftPadding;
	protected int mTopPadding;
	protected int mRightPadding;
	protected int mBottomPadding;

	protected float mTextSize;

	protected int mTextColor;
	protected int mDividerColor;

	public TimeAxisAdapter(Context context, SeedPreferences settings) {
		super();
		this.mContext = context;
		this.mSettings = settings;
		// Dimension resources come back as float pixels, and rounding gives whole-pixel sizes: for
		// example, 79.5 becomes 80.
		this.mCellWidth = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_cell_width));
		this.mLeftPadding = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingLeft));
		this.mTopPadding = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingTop));
		this.mRightPadding = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingRight));
		this.mBottomPadding = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingBottom));
		// Left unrounded because getView applies it with COMPLEX_UNIT_PX, which uses this pixel
		// value directly.
		this.mTextSize = context.getResources().getDimension(R.dimen.gs_timeaxis_textSize);
		// The resource string is passed as the default value for the settings lookup, and the
		// result is parsed into a color int.
		this.mTextColor = ColorUtils.parseColorSetting(settings.getString("GridAxisTextColor",
				context.getString(R.string.gs_timeaxis_text_color)));
		this.mDividerColor = ColorUtils.parseColorSetting(settings.getString("GridAxisTextColor",
				context.getString(R.string.gs_divider_color)));
	}

	@Override
	public int getCount() {
		return mTimeHeaders.size();
	}

	@Override
	public Object getItem(int position) {
		return mTimeHeaders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.gridsched_timeaxis_cell, null);
			// The width comes from the same dimension VerticalGridLinesAdapter uses, so header
			// cells and grid-line cells are equally wide. The height fills the axis.
			rowView.setLayoutParams(new AbsHListView.LayoutParams(mCellWidth, AbsHListView.LayoutParams.MATCH_PARENT));
			TextView tv = (TextView) rowView.findViewById(R.id.gs_timeaxis_cell_label);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(mTextColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			View divider = rowView.findViewById(R.id.gs_timeaxis_cell_rightdiv);
			divider.setBackgroundColor(mDividerColor);
			holder.textView = tv;
			// cache the view holder
			rowView.setTag(holder);
		} else {
			// Recycled views come back from this adapter, where the tag was set to a ViewHolder
			// when the view was first built.
			holder = (ViewHolder) rowView.getTag();
		}
		holder.textView.setText(mTimeHeaders.get(position));

		return rowView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled returning false for every position, this makes the axis cells
		// non-clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * The list is stored by reference, not copied. notifyDataSetChanged makes the attached list
	 * read the count and cells again.
	 */
	public void setTimeHeaders(List<String> timeHeaders) {
		this.mTimeHeaders = timeHeaders;
		this.notifyDataSetChanged();
	}

	/**
	 * Caches the label so recycled cells skip findViewById.
	 */
	protected class ViewHolder {

		TextView textView;
	}
}
