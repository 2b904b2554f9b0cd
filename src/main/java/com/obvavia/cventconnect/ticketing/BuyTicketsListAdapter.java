/*
 * Binds cursor rows to CTCellList cells. newView builds a cell with no image, no gutter and one
 * start-date line. bindView then fills that cell's title from FestivalName and its one line from
 * ShowDate, and tags it with ShowIndex. The settings and skin path are kept from construction.
 */
package com.obvavia.cventconnect.ticketing;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.enums.CellLineType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class BuyTicketsListAdapter extends CursorAdapter
{
    public static final String DB_COL_NAME = "FestivalName";
    public static final String DB_COL_SHOW_DATE = "ShowDate";
    private SeedPreferences mSettings;
    private String mSkinPath;

    BuyTicketsListAdapter(Context context, Cursor JSONcursor, SeedPreferences settings, String skinPath, Boolean AutoQuery) {
    	super(context, JSONcursor, AutoQuery);
    	mSettings = settings;
    	mSkinPath = skinPath;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

		log("Binding view for item at position " + cursor.getPosition() + " cursor count " + cursor.getCount());

		CTCellList cellView;
		// A view that newView did not build is left unbound; the exception trace is printed and
		// the method returns.
		try {
			cellView = (CTCellList) view;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}
	
		//Set title text from the Event Name
		int nameIndex = cursor.getColumnIndex(DB_COL_NAME);
		if (nameIndex != -1)
			cellView.setTitleText(cursor.getString(nameIndex));
		else
			cellView.setTitleText("");

		// The builder starts empty, so a row without a ShowDate column writes an empty line
		// instead of leaving earlier text in place.
		StringBuilder timeText = new StringBuilder("");
 
		//Set cell line text from the show date
		int purchaseDateIndex = cursor.getColumnIndex(DB_COL_SHOW_DATE);
		if (purchaseDateIndex != -1){
			String date = cursor.getString(purchaseDateIndex);
			timeText.append(date);
		}
		
		// Index 0 is the only line, because newView gives each cell exactly one line type.
		cellView.getCellLines().get(0).setText(timeText.toString());
    	
		//Set Show Index to Column data
		cellView.setTag(cursor.getInt(cursor.getColumnIndex("ShowIndex")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	// Line types come as a one-row cursor of _id and LineType. That one row gives each cell a
    	// single line of StartDate type, the line that bindView writes at index 0.
    	MatrixCursor lines = new MatrixCursor(new String[]{"_id", "LineType"});
		lines.addRow(new Object[]{new Integer(1), new Integer(CellLineType.StartDate.toInt())});
	
		CTListObject listObject = new CTListObject(context, DataType.None, 0);
		listObject.setShowImage(false);
		listObject.setGutterEnabled(false);
		listObject.mTitleType = CellLineType.None;
		listObject.mCellLineTypesCursor = lines;
		listObject.mActionButtonTypesCursor = null;
    	
    	CTCellList cell = new CTCellList(context, listObject);
    	
    	//Add padding to make it look like it shrinks the width and sits inside the parent
        if(parent instanceof CTContainerList){
        	int cellPadding = SeedUtils.getScaledPixels(((CTContainerList)parent).getXMarginForChildren(), context);
        	cell.setPadding(cellPadding, 0, cellPadding, 0);
        }
    	
    	return cell;
    }

    /**
     * Writes each message at error level under a fixed tag.
     */
    public static void log(String message) {
        Log.e("TEST DataListCursorAdapter", message);
    }

    private static final boolean IS_LOGGING = true;

    private static final String LOG_TAG = BuyTicketsListAdapter.class.getSimpleName();

}
