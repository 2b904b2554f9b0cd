/*
 * Sets how many lines the middle text row of a small timeline list cell may show. The cell's own
 * layout is inflated into the base view's cell container, and every change to the visibility of
 * row 1 or row 3 re-runs the line-count rule. Row 2 is then fixed to an exact height of 1, 2 or 3
 * lines.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.util.SeedPreferences;

public class ListCellTimelineSmallView extends ListCellTimelineBaseView
{	
	public static final int MINIMIZED_HEIGHT_DP = 78;
	
	public ListCellTimelineSmallView(Context context, SeedPreferences settings, String skinPath)
	{
		super(context, settings, skinPath);
	}
	
	@Override
	protected void onLayoutInflated()
	{
		ViewGroup CellLayoutContainer = (ViewGroup) findViewById(R.id.list_item_cell_layout);
		// The small layout is added to the container before super.onLayoutInflated() runs.
		View.inflate(getContext(), R.layout.cell_timeline_small, CellLayoutContainer);
		
		super.onLayoutInflated();
	}
	
	@Override
	protected CellLayoutType getCellLayoutType()
	{
		return CellLayoutType.Timeline_Small;
	}
	
	@Override
	public void setRow1Visibility(int visibility)
	{
		super.setRow1Visibility(visibility);
		// Recomputed after each visibility change so row 2 never keeps a line count meant for the
		// old row layout.
		adjustRow2LineCount();
	}
	
	@Override
	public void setRow3Visibility(int visibility)
	{
		super.setRow3Visibility(visibility);
		adjustRow2LineCount();
	}

	// Row 2 takes the lines left over by rows 1 and 3
	protected void adjustRow2LineCount()
	{
		if(mRow2View != null)
		{
			int row3Visibility;
			// A row whose view is null is treated as GONE.
			if(mRow3View == null)
			{
				row3Visibility = View.GONE;
			}
			else
			{
				row3Visibility = mRow3View.getVisibility();
			}
			
			// Only VISIBLE counts here, so an INVISIBLE row 3 still lets row 2 grow. Example: row
			// 3 visible gives 1 line; row 3 hidden and row 1 GONE gives 3; row 3 hidden and row 1
			// VISIBLE or INVISIBLE gives 2.
			if(row3Visibility == View.VISIBLE)
			{
				mRow2View.setMaxLines(1);
				// Min and max are set together so the row keeps a fixed height even when its text
				// is shorter.
				mRow2View.setMinLines(1);
			}
			else
			{
				int row1Visibility;
				if(mRow1View == null)
				{
					row1Visibility = View.GONE;
				}
				else
				{
					row1Visibility = mRow1View.getVisibility();
				}
				
				if(row1Visibility == View.GONE)
				{
					mRow2View.setMaxLines(3);
					mRow2View.setMinLines(3);
				}
				else
				{
					mRow2View.setMaxLines(2);
					mRow2View.setMinLines(2);
				}
			}
		}		
	}
	
}
