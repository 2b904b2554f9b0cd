/*
 * Builds the grid schedule screen in code as a RelativeLayout placed by id-based rules. It holds a
 * coloured corner cell, a time axis across the top, a location axis down the left, vertical grid
 * lines, two divider lines, an empty-state message, the event workspace and a current-time
 * overlay. One pixels-per-second scale, derived from a cell-width dimension and the configured
 * unit of time, is shared by the workspace and the overlay. Callers feed it cursors:
 * setLocationInfo fills the location axis, setTimeInfo derives a whole-hour interval for the time
 * axis, grid lines, workspace and overlay, and addDataToWorkspace passes event rows on.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IRefreshList;
import com.obvavia.cventconnect.enums.GridSchedUnitOfTime;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.List;

/**
 * Main Layout for Grid Schedule event data display
 */
public class GridSchedLayout extends RelativeLayout {

	public static final String TAG = "GridSchedLayout.java";

	protected TableLayout mTopLeftCorner;
	protected LocationAxisView mLocationAxis;
	protected TimeAxisView mTimeAxis;
	protected GridSchedWorkspace mDataWorkspace;
	protected ScrollViewSyncer mYScroller;
	protected HListScrollSyncer mXScroller;
	protected CurrentTimeIndicatorView mCurrentTimeIndicatorView;
	protected VerticalGridLinesView mVerticalGridLines;
	protected TextView mEmptyText;

	// view IDs for relative layout positioning
	public static final int TOP_LEFT_CORNER_ID = 1;
	public static final int TIME_AXIS_ID = 2;
	public static final int LOCATION_AXIS_ID = 3;
	public static final int DATA_WORKSPACE_ID = 4;
	public static final int FILTER_BAR_ID = 5;

	public static final String DB_COL_START_TIME = "Start";
	public static final String DB_COL_END_TIME = "End";

	public static final String DB_COL_LOCATION_ID = "_id";
	public static final String DB_COL_LOCATION_NAME = "Name";


	public static final int ONE_HOUR_IN_SECONDS = 60 * 60;
	public static final int ONE_DAY_IN_SECONDS = ONE_HOUR_IN_SECONDS * 24;

	public GridSchedLayout(Context context, SeedPreferences settings, String skinPath, int dataTypeIndex, IRefreshList listRefresher) {
		super(context);

		// The axis colour comes from the GridScheduleAxisColor setting, with a string resource as
		// the default.
		int scheduleAxisColor = ColorUtils.parseColorSetting(settings.getString("GridScheduleAxisColor", context.getString(R.string.gs_axis_bg_color)));

		final int LOCATION_AXIS_WIDTH_IN_PIXELS = Math.round(getResources().getDimension(R.dimen.gs_locationaxis_width));
		final int TIME_AXIS_HEIGHT_IN_PIXELS = Math.round(getResources().getDimension(R.dimen.gs_timeaxis_height));
		int unitOfTimeInDIPixels = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_cell_width));
		int unitOfTimeInSeconds = GridSchedUnitOfTime.fromInt(settings.getInt("EventGridScheduleTimeInterval", getResources().getInteger(R.integer.gs_unit_of_time))).inSeconds();
		// Cell width divided by unit length: a 120 px cell for a 3600 s unit gives 1/30 px per
		// second, so two hours span 240 px.
		float pixelsPerSecond = ((float)unitOfTimeInDIPixels) / unitOfTimeInSeconds;

		// top left corner of the layout. The TableLayout is just used to create a one-row one-column frame for the top left corner.   

		mTopLeftCorner = new TableLayout(context);
		// The RelativeLayout rules below refer to these ids, so each must stay distinct among the
		// children.
		mTopLeftCorner.setId(TOP_LEFT_CORNER_ID);
		mTopLeftCorner.setBackgroundColor(scheduleAxisColor);

		RelativeLayout.LayoutParams topLeftCornerLayout = new RelativeLayout.LayoutParams(LOCATION_AXIS_WIDTH_IN_PIXELS, TIME_AXIS_HEIGHT_IN_PIXELS);
		topLeftCornerLayout.addRule(RelativeLayout.BELOW, FILTER_BAR_ID);
		addView(mTopLeftCorner, topLeftCornerLayout);

		// time axis, which displays the time headers for the schedule data

		mTimeAxis = new TimeAxisView(context, settings, unitOfTimeInSeconds);
		mTimeAxis.setId(TIME_AXIS_ID);
		RelativeLayout.LayoutParams timeAxisLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TIME_AXIS_HEIGHT_IN_PIXELS);
		timeAxisLayout.addRule(RelativeLayout.BELOW, FILTER_BAR_ID);
		timeAxisLayout.addRule(RelativeLayout.RIGHT_OF, TOP_LEFT_CORNER_ID);
		addView(mTimeAxis, timeAxisLayout);

		// location axis, which displays the location names
		// along the left side of the data

		mLocationAxis = new LocationAxisView(context, settings);
		mLocationAxis.setId(LOCATION_AXIS_ID);
		RelativeLayout.LayoutParams locationAxisLayout = new RelativeLayout.LayoutParams(LOCATION_AXIS_WIDTH_IN_PIXELS, LayoutParams.MATCH_PARENT);
		locationAxisLayout.addRule(RelativeLayout.BELOW, TOP_LEFT_CORNER_ID);
		addView(mLocationAxis, locationAxisLayout);


		// Added before the workspace, so the lines are drawn beneath it. They fill the same area,
		// below the time axis and right of the location axis.
		mVerticalGridLines = new VerticalGridLinesView(context, settings, unitOfTimeInSeconds);
		mVerticalGridLines.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams verticalLineLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		verticalLineLayout.addRule(RelativeLayout.BELOW, TIME_AXIS_ID);
		verticalLineLayout.addRule(RelativeLayout.RIGHT_OF, LOCATION_AXIS_ID);
		addView(mVerticalGridLines, verticalLineLayout);


		// Horizontal Divider

		View dividingDiv = getDivider(context, settings, LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams dividingDivLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.gs_divider_width)));
		// Aligned to the bottom of the corner cell, this line separates the time axis row from the
		// area below it.
		dividingDivLayout.addRule(RelativeLayout.ALIGN_BOTTOM, TOP_LEFT_CORNER_ID);
		addView(dividingDiv, dividingDivLayout);

		// Vertical Divider

		dividingDiv = getDivider(context, settings, LinearLayout.VERTICAL);
		dividingDivLayout = new RelativeLayout.LayoutParams(Math.round(getResources().getDimension(R.dimen.gs_divider_width)), LayoutParams.MATCH_PARENT);
		// Aligned to the corner's right edge, this line separates the location axis from the data
		// columns.
		dividingDivLayout.addRule(RelativeLayout.ALIGN_RIGHT, TOP_LEFT_CORNER_ID);
		dividingDivLayout.addRule(RelativeLayout.BELOW, FILTER_BAR_ID);
		addView(dividingDiv, dividingDivLayout);

		mEmptyText = new TextView(context);
		RelativeLayout.LayoutParams emptyTextLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		
		mEmptyText.setTextAppearance(context, R.style.data_list_empty_text);
		mEmptyText.setTextColor(ColorUtils.parseColorSetting(settings.getString("TextColor", "000000")));
		mEmptyText.setBackgroundResource(android.R.color.transparent);
		// Padding is in raw pixels, and the message stays hidden until showEmptyText.
		mEmptyText.setPadding(25, 25, 25, 25);
		mEmptyText.setGravity(Gravity.CENTER);
		mEmptyText.setVisibility(View.GONE);
		emptyTextLayout.addRule(RelativeLayout.RIGHT_OF, LOCATION_AXIS_ID);
		emptyTextLayout.addRule(RelativeLayout.BELOW, TIME_AXIS_ID);
		addView(mEmptyText, emptyTextLayout);

		// data area that sits to the right of the location axis and below the time axis, 
		// filling the rest of the space.

		mDataWorkspace = new GridSchedWorkspace(context, settings, skinPath, dataTypeIndex, pixelsPerSecond, listRefresher);
		mDataWorkspace.setId(DATA_WORKSPACE_ID);
		RelativeLayout.LayoutParams dataWorkspaceLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dataWorkspaceLayout.addRule(RelativeLayout.RIGHT_OF, LOCATION_AXIS_ID);
		dataWorkspaceLayout.addRule(RelativeLayout.BELOW, TIME_AXIS_ID);
		addView(mDataWorkspace, dataWorkspaceLayout);

		// Added last, so it is drawn over the workspace. It starts below the filter bar rather
		// than below the time axis, so it also covers the time axis row.
		mCurrentTimeIndicatorView = new CurrentTimeIndicatorView(context, settings, skinPath, pixelsPerSecond);
		RelativeLayout.LayoutParams currentTimeIndicatorViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		currentTimeIndicatorViewLayout.addRule(RelativeLayout.BELOW, FILTER_BAR_ID);
		currentTimeIndicatorViewLayout.addRule(RelativeLayout.RIGHT_OF, LOCATION_AXIS_ID);
		addView(mCurrentTimeIndicatorView, currentTimeIndicatorViewLayout);

		mYScroller = new ScrollViewSyncer();
		// The location axis and the workspace share one vertical syncer.
		mYScroller.add(mLocationAxis);
		mYScroller.add(mDataWorkspace);

		mXScroller = new HListScrollSyncer();
		// The horizontal syncer is handed to the workspace together with the time axis, the
		// overlay and the grid lines, the views laid out along the time columns.
		mDataWorkspace.setSyncScroller(mXScroller, mTimeAxis, mCurrentTimeIndicatorView, mVerticalGridLines);
	}

	public void resetData() {
		mDataWorkspace.resetData();
		// Dropping the overlay's adapter means it is built again on the next setTimeInfo.
		mCurrentTimeIndicatorView.reset();
	}

	public void setLocationInfo(Cursor data) {

		// An empty cursor, or one lacking either column, leaves the location axis as it was.
		// Otherwise the axis receives the cursor already moved to its first row.
		if (data.moveToFirst()) {
			final int DB_COL_LOCATION_ID_INDEX = data.getColumnIndex(DB_COL_LOCATION_ID);
			final int DB_COL_LOCATION_NAME_INDEX = data.getColumnIndex(DB_COL_LOCATION_NAME);

			// checking each field
			if (DB_COL_LOCATION_ID_INDEX != -1 && DB_COL_LOCATION_NAME_INDEX != -1) {
				mLocationAxis.setupLocationAxis(data);
			}
		}
	}

	public boolean setTimeInfo(Cursor data) {

		boolean isTimeInfoSetup = false;

		// Unlike setLocationInfo, this does not move the cursor, so it reads whatever row the
		// caller left it on.
		final int EARLIEST_EVENT_START_TIME_INDEX = data.getColumnIndex(DB_COL_START_TIME);
		final int LATEST_EVENT_END_TIME_INDEX = data.getColumnIndex(DB_COL_END_TIME);

		if (EARLIEST_EVENT_START_TIME_INDEX != -1 && LATEST_EVENT_END_TIME_INDEX != -1) {
			// A value of 0 in either column is taken as no results: nothing is updated and the
			// method returns false.
			int earliestEventStartTime = data.getInt(EARLIEST_EVENT_START_TIME_INDEX);
			int latestEventEndTime = data.getInt(LATEST_EVENT_END_TIME_INDEX);

			// only set up the time axis if there are results
			if (earliestEventStartTime != 0 && latestEventEndTime != 0) {
				// round the start time down and the end time up to the nearest hour, limiting the span to one day

				int timeIntervalStart = earliestEventStartTime - (earliestEventStartTime % ONE_HOUR_IN_SECONDS);
				// Start is rounded down and end rounded up to the hour: start 33300 becomes 33300
				// - 900 = 32400, and end 40000 becomes 40000 + 3200 = 43200. An end already on the
				// hour, such as 39600, still gains a full hour, to 43200.
				int timeIntervalEnd = latestEventEndTime + (ONE_HOUR_IN_SECONDS - (latestEventEndTime % ONE_HOUR_IN_SECONDS));
				// The span is capped at one day, so with start 32400 the end is at most 118800.
				timeIntervalEnd = Math.min(timeIntervalEnd, timeIntervalStart + ONE_DAY_IN_SECONDS);

				mTimeAxis.setupTimeAxis(timeIntervalStart, timeIntervalEnd);

				mVerticalGridLines.setupLines(timeIntervalStart, timeIntervalEnd);

				mDataWorkspace.setTimeInterval(timeIntervalStart, timeIntervalEnd);

				// The same interval goes to all four views so their columns line up.
				mCurrentTimeIndicatorView.setTimeInterval(timeIntervalStart, timeIntervalEnd);

				isTimeInfoSetup = true;
			}
		}

		return isTimeInfoSetup;
	}

	public void addDataToWorkspace(Cursor data) {	
		mDataWorkspace.addDataToWorkspace(data);
	}

	public void updateCurrentTimeIndicator()
	{
		mCurrentTimeIndicatorView.updateIndicator();
	}

	public void reset()
	{
		mCurrentTimeIndicatorView.reset();
		mLocationAxis.reset();
		mTimeAxis.reset();
		// Goes further than resetData: both axes are cleared as well, and the workspace gets
		// resetAll instead of resetData.
		mDataWorkspace.resetAll();
	}

	public void showEmptyText(String text) {
		// The location axis stays visible; only the time side is cleared and hidden.
		mTimeAxis.reset();
		mCurrentTimeIndicatorView.setVisibility(GONE);
		mDataWorkspace.setVisibility(GONE);
		mVerticalGridLines.setVisibility(GONE);
		mEmptyText.setText(text);
		mEmptyText.setVisibility(VISIBLE);
	}

	public void hideEmptyText() {
		// Visibility is restored, but the time axis cleared by showEmptyText is refilled only by a
		// later setTimeInfo.
		mEmptyText.setVisibility(GONE);
		mCurrentTimeIndicatorView.setVisibility(VISIBLE);
		mDataWorkspace.setVisibility(VISIBLE);
		mVerticalGridLines.setVisibility(VISIBLE);
	}

	public static View getDivider(Context context, SeedPreferences settings, int orientation) {
		int DIVIDER_SIZE_IN_PIXELS = Math.round(context.getResources().getDimension(R.dimen.gs_divider_width));

		View v = new View(context);

		// A vertical divider is thin and full height, and a horizontal one is full width and thin.
		// When the constructor adds it, its RelativeLayout params replace these LinearLayout ones.
		if (orientation == LinearLayout.VERTICAL)
			v.setLayoutParams(new LinearLayout.LayoutParams(DIVIDER_SIZE_IN_PIXELS, LayoutParams.MATCH_PARENT));
		else
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DIVIDER_SIZE_IN_PIXELS));

		// Coloured from the GridAxisTextColor setting, with the divider colour resource as the
		// default.
		v.setBackgroundColor(ColorUtils.parseColorSetting(settings.getString("GridAxisTextColor", context.getString(R.string.gs_divider_color)))); 

		return v;
	}

	public List<Integer> getLocationData()
	{
		return mLocationAxis.getLocationData();
	}

	public int getTimeIntervalStart()
	{
		// The interval bounds are read back from the time axis rather than stored in this layout.
		return mTimeAxis.getStartTime();
	}

	public int getTimeIntervalEnd()
	{
		return mTimeAxis.getEndTime();
	}
}
