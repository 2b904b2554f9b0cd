/*
 * Builds the vertical location axis. For each cursor row it adds a label one data row high plus a
 * divider, and it records the location ids in cursor order. setupLocationAxis always resets first,
 * so calling it again replaces the previous labels and ids.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.ArrayList;
import java.util.List;

public class LocationAxisView extends ObservableScrollView {

	public static final String DB_COL_LOCATION_ID = BaseColumns._ID;
	public static final String DB_COL_LOCATION_NAME = "Name";
	public static final int MAX_LINES_PER_CELL = 4;

	protected SeedPreferences mSettings;
	protected int mCellHeight;
	protected LinearLayout mLocationAxisLayout;
	protected List<Integer> mLocations;
	protected int mTextColor;
	protected float mTextSize;
	protected int mNormalPadding;

	public LocationAxisView(Context context, SeedPreferences settings) {
		super(context);

		this.mSettings = settings;

		// Mark location ids in order of appearance
		this.mLocations = new ArrayList<Integer>();

		mCellHeight = Math.round(getResources().getDimension(R.dimen.gs_data_row_height));
		mNormalPadding = Math.round(getResources().getDimension(R.dimen.gs_locationaxis_cell_padding));
		// The label text color reads GridAxisTextColor, the same key GridSchedRowAdapter uses for
		// its cell border color.
		mTextColor = ColorUtils.parseColorSetting(settings.getString("GridAxisTextColor",
				getResources().getString(R.string.gs_locationaxis_text_color)));
		// getDimension returns pixels, which is why setTextSize is later given COMPLEX_UNIT_PX.
		mTextSize = getResources().getDimension(R.dimen.gs_locationaxis_textSize);
		this.mLocationAxisLayout = new LinearLayout(this.getContext());
		this.mLocationAxisLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		this.mLocationAxisLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(this.mLocationAxisLayout);

		// The background comes from GridScheduleAxisColor, with a resource color as the default.
		setBackgroundColor(ColorUtils.parseColorSetting(settings.getString("GridScheduleAxisColor",
				context.getString(R.string.gs_locationaxis_bg_color))));
	}

	/**
	 * Returns null when the cursor is empty or lacks the _id or Name column. Otherwise it returns
	 * mLocations itself, so a later reset or setupLocationAxis clears the list the caller holds.
	 */
	public List<Integer> setupLocationAxis(Cursor data) {
		List<Integer> result = null;
		this.reset();

		if (data.moveToFirst()) {
			// Set up the location axis contents.
			int idCol = data.getColumnIndex(LocationAxisView.DB_COL_LOCATION_ID);
			int nameCol = data.getColumnIndex(LocationAxisView.DB_COL_LOCATION_NAME);

			if (idCol != -1 && nameCol != -1) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						mCellHeight);

				do {
					// Mark ids
					int id = data.getInt(idCol);
					String name = data.getString(nameCol);

					mLocations.add(id);

					TextView txt = new TextView(this.getContext());
					txt.setLayoutParams(params);

					txt.setText(name);
					txt.setTextColor(mTextColor);
					txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
					txt.setGravity(Gravity.CENTER);
					txt.setPadding(mNormalPadding, mNormalPadding, mNormalPadding, mNormalPadding);
					txt.setMaxLines(MAX_LINES_PER_CELL);
					txt.setEllipsize(TextUtils.TruncateAt.END);
					this.mLocationAxisLayout.addView(txt);

					mLocationAxisLayout.addView(GridSchedLayout.getDivider(this.getContext(), mSettings, 0));

				} while (data.moveToNext());
				result = this.mLocations;
			}
		}

		return result;
	}

	/**
	 * Returns the same list that setupLocationAxis fills; it is empty after reset.
	 */
	public List<Integer> getLocationData() {
		return this.mLocations;
	}

	public void reset() {

		this.mLocationAxisLayout.removeAllViews();
		this.mLocations.clear();
	}
}
