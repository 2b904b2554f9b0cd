/*
 * Renders one three-line list row from a cursor: festival name, purchase date and ticket count. It
 * reads them by the same column names that MyTicketsFragment.getMyTicketsCursor writes. A missing
 * column gives an empty row instead of an error.
 */
package com.obvavia.cventconnect.ticketing;

import android.content.Context;
import android.database.Cursor;

import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.ListCellView;

public class MyTicketsCellView extends ListCellView {
    public static final String DB_COL_NAME = "FestivalName";
    public static final String DB_COL_PURCHASE_DATE = "PurchaseDate";
    public static final String DB_COL_NUM_TICKETS = "NumTickets";
	
	public MyTicketsCellView(MyTicketsCellView copy) {
		super(copy);
	}
	
	public MyTicketsCellView(Context context, SeedPreferences settings, String skinPath){
		this(context, settings, skinPath, "", "");
	}

	/**
	 * unitText and unitsText are accepted but not passed on; the base cell always gets
	 * DataType.None and 0.
	 */
	public MyTicketsCellView(Context context, SeedPreferences settings,
			String skinPath, String unitText, String unitsText) {
		super(context, settings, skinPath, DataType.None, 0);
	}

	@Override
	protected void onLayoutInflated() {
		super.onLayoutInflated();
	}

	@Override
	public void populateImageAndInfo(Cursor cursor) {
			// getColumnIndex returns -1 for an absent column, so each row checks the index before
			// reading and falls back to an empty string.
			int row1index = cursor.getColumnIndex(DB_COL_NAME);
			if (row1index != -1) {
				String name= cursor.getString(row1index);
				setRow1Info(name);
			} else {
				setRow1Info("");
			}
			int row2index = cursor.getColumnIndex(DB_COL_PURCHASE_DATE);
			if (row2index != -1) {
				String date = cursor.getString(row2index);
				setRow2Info(date);
			} else {
				setRow2Info("");
			}
			int row3index = cursor.getColumnIndex(DB_COL_NUM_TICKETS);
			if (row3index != -1) {
				String num = cursor.getString(row3index);
				setRow3Info(num);
			} else {
				setRow3Info("");
			}
		
		
	}

	/**
	 * ThreeLine matches the three rows filled in populateImageAndInfo.
	 */
	@Override
	protected CellLayoutType getCellLayoutType() {
		return CellLayoutType.ThreeLine;
	}
}
