/*
 * Fills a two-line list cell from the current cursor row. Row 1 shows the FestivalName column and
 * row 2 the ShowDate column, each looked up by name.
 */
package com.obvavia.cventconnect.ticketing;

import android.content.Context;
import android.database.Cursor;

import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.ListCellView;

public class BuyTicketsCellView extends ListCellView {
	public static final String DB_COL_NAME = "FestivalName";
	public static final String DB_COL_SHOW_DATE = "ShowDate";
	
	public BuyTicketsCellView(MyTicketsCellView copy) {
		super(copy);
	}
	
	public BuyTicketsCellView(Context context, SeedPreferences settings, String skinPath) {
		super(context, settings, skinPath, DataType.None, 0);
	}

	@Override
	protected void onLayoutInflated() {
		super.onLayoutInflated();
	}
	
	@Override
	public void populateImageAndInfo(Cursor cursor) {
		
		//Set title info
		int row1index = cursor.getColumnIndex(DB_COL_NAME);
		// getColumnIndex gives -1 when the cursor has no such column. The row is then set to an
		// empty string rather than read from column -1.
		if (row1index != -1)
			setRow1Info(cursor.getString(row1index));
		else 
			setRow1Info("");
		
		//Set show date
		int row2index = cursor.getColumnIndex(DB_COL_SHOW_DATE);
		if (row2index != -1){
			String date = cursor.getString(row2index);
			setRow2Info(date);

		}
		else 
			setRow2Info("");
	}
	
	@Override
	protected CellLayoutType getCellLayoutType() {
		// TwoLine matches the two rows that populateImageAndInfo fills.
		return CellLayoutType.TwoLine;
	}
	
}
