/*
 * Turns task rows from a cursor into list cells for the scavenger hunt home list. newView builds
 * each cell with a single description line and a completion indicator, and bindView fills in the
 * title, the point text, the indicator and the tag for each row. The cursor arrives later through
 * swapCursor, and the host sets gutter numbering and the header control before that. Each row's
 * _id is stored as its view tag, which the fragment's item-click handler reads back as the task
 * id.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.ListViewHeaderControl;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellLine;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.enums.CellLineType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 *This class is responsible for filling each row
 * of the listview (as well as header) on the scavenger hunt list
 */
public class ScavHuntHomeListAdapter extends CursorAdapter 
{
	private static final String LOG_TAG = ScavHuntHomeListAdapter.class.getSimpleName();
	/**
	 * While this is false, log() writes nothing.
	 */
	public static final boolean IS_LOGGING = false;

	// DB column names
	public static final String DB_COL_ID 				= "_id";
	/**
	 * bindView looks up _id, Name and PointValue with literal strings equal to these constants, so
	 * renaming a column means changing both places.
	 */
	public static final String DB_COL_NAME 				= "Name";
	
	public static final String DB_COL_COMPLETED 		= "Completed";
	public static final String DB_COL_IMAGE 			= "Image";
	public static final String DB_COL_POINT_VALUE 		= "PointValue";	
		
	//constants
	public static final String IMAGE_IND_COMPLETED = "ind_completed.png";

	private SeedPreferences mSettings;	
    private String mSkinPath;
	/**
	 * When true, bindView puts "#<_id>" in front of each title.
	 */
	private boolean mGutterEnabled;
	private boolean mAltCellBacksEnabled;
	private String mUnitText;
	private String mUnitsText;
	
	/**
	 * Null until setContentHeader is called; once set, its height becomes the top padding of the
	 * first row so the list content starts below the header.
	 */
	private ListViewHeaderControl mContentHeaderControl;
	
	public ScavHuntHomeListAdapter(Context context, SeedPreferences settings, String skinPath, String unitText, String unitsText) 
	{
		// The cursor starts as null and flags are 0, so the loader must supply rows through
		// swapCursor.
		super(context, null, 0);
		init(settings, skinPath, unitText, unitsText);
	}
	
	protected void init(SeedPreferences settings, String skinPath, String unitText, String unitsText)
	{
		setSettings(settings);
		setSkinPath(skinPath);
		
		mUnitText = unitText;
		mUnitsText = unitsText;
		
		// A null or empty unit word falls back to a string resource, so getPointValueText never
		// appends an empty unit.
		if(TextUtils.isEmpty(mUnitText))
			mUnitText = mContext.getResources().getString(R.string.scavhunt_default_point_unit);
		
		if(TextUtils.isEmpty(mUnitsText))
			mUnitsText = mContext.getResources().getString(R.string.scavhunt_default_point_units);
	}
		
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{		
		log("Binding view for item at position " + cursor.getPosition() + " cursor count " + cursor.getCount());
		
		CTCellList cellView;
		// A view that is not a CTCellList is left unbound instead of crashing the list.
		try 
		{
			cellView = (CTCellList) view;
		} 
		catch (ClassCastException e) 
		{
			e.printStackTrace();
			return;
		}
		
		//Set padding for the header
		if(mContentHeaderControl != null && cursor.isFirst())
			view.setPadding(view.getPaddingLeft(), mContentHeaderControl.getHeight(), view.getPaddingRight(), 0);
		else
			view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
			
		//Set the name (prepend the item number if we have one and if ScavTaskNumbering is on) 
		StringBuilder cellName = new StringBuilder("");		
		// Example: with the gutter on, _id 7 and Name "Fountain" give "#7 - Fountain". Without a
		// Name column the title is just "#7", and with the gutter off it is just "Fountain".
		boolean prependNumbers = isGutterEnabled();
		if(prependNumbers)
		{
			int posId = cursor.getColumnIndex("_id");
			if(posId != -1)
			{
				cellName.append('#').append(cursor.getInt(posId));
			}
		}		
		int posName = cursor.getColumnIndex("Name");
		if (posName != -1)
		{
			if(prependNumbers)
				cellName.append(" - ");
			cellName.append(cursor.getString(posName));
		}
		cellView.setTitleText(cellName.toString());
		
		//Set the point text in the first cell line
		int posValue = cursor.getColumnIndex("PointValue");
		// Recycled cells keep their old text, so the else branch blanks the point line rather than
		// leaving a stale value.
		if(posValue != -1 && cellView.getCellLines() != null)
		{
			int pointValue = cursor.getInt(posValue);
			CTCellLine firstCellLine = cellView.getCellLines().get(0);
			firstCellLine.setText(getPointValueText(pointValue));			
		}
		else
		{
			CTCellLine firstCellLine = cellView.getCellLines().get(0);
			firstCellLine.setText("");	
		}
		
		// Hide/show completed indicator.
		int posComplete = cursor.getColumnIndex(DB_COL_COMPLETED);
		// Completed column exists.
		if (posComplete != -1)
		{
			// Any Completed value above 0 counts as done. The favorites icon slot serves as the
			// completion indicator.
			boolean showFav = cursor.getInt(posComplete) > 0;
			// Show completed indicator.
			if (showFav)
				cellView.showFavoritesIcon();
			else
				cellView.hideFavoritesIcon();
		}
		// Without a completed column, hide the indicator.
		else
			cellView.hideFavoritesIcon();		
		
		// The fragment's onItemClick casts this Integer tag back to int as the task id, so it must
		// stay an Integer _id.
		cellView.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
	}	
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{			
		// A one-row cursor declares one cell line of type Description. bindView writes the point
		// text into that line through getCellLines().get(0).
		MatrixCursor d2Cursor = new MatrixCursor(new String[]{"_id","LineType"});
		d2Cursor.addRow(new Object[]{new Integer(1), new Integer(CellLineType.Description.toInt())});		
				
		CTListObject viewObject = new CTListObject(mContext, DataType.None, 0);
		viewObject.setShowImage(false);
		viewObject.setGutterEnabled(false);
		viewObject.setShowFavoritesList(true);
		
		viewObject.mTitleType = CellLineType.None;
		viewObject.mCellLineTypesCursor = d2Cursor;
		viewObject.mActionButtonTypesCursor = null;
				
		CTCellList cell = new CTCellList(mContext, viewObject);
		// Swaps the favorites image for the completion image. Select type None keeps it a plain
		// indicator.
		cell.getFavoritesIcon().setImageName(IMAGE_IND_COMPLETED);
		cell.getFavoritesIcon().setIconType(CTComponentIcon.IconSelectType.None);
		
		//apply left/right padding from the list's child margin
		if(parent instanceof CTContainerList)
		{
			CTContainerList ctList= (CTContainerList) parent; 
			// Left and right padding come from the list's child margin, scaled to pixels. Top and
			// bottom stay 0 because bindView sets the top padding per row.
			int bleedPix = SeedUtils.getScaledPixels(ctList.getXMarginForChildren(), context);
			int topPix = 0;
			int bottomPix = 0;
			cell.setPadding(bleedPix, topPix, bleedPix, bottomPix);
		}		
			
		// The view type is computed only for the log message.
		int type = getItemViewType(cursor.getPosition());
		log("Creating NEW view of type " + type);		
		
		return cell;
	}
	
	protected String getPointValueText(int pointValue)
	{
		StringBuffer pointValueText = new StringBuffer();
		pointValueText.append(pointValue);
		pointValueText.append(" ");
		// Example: 1 gives "1 " plus the singular unit, and 5 gives "5 " plus the plural. Zero and
		// negative values also take the plural.
		if(pointValue == 1)
			pointValueText.append(mUnitText);
		else
			pointValueText.append(mUnitsText);
		
		return pointValueText.toString();
	}

	public static void log(String message)
	{
		if (IS_LOGGING)
			Log.i(LOG_TAG, message);
	}
	
	// getters and setters
	public String getSkinPath() 
	{
		return mSkinPath;
	}

	protected void setSkinPath(String mSkinPath) 
	{
		this.mSkinPath = mSkinPath;
	}

	public SeedPreferences getSettings() 
	{
		return mSettings;
	}

	public void setSettings(SeedPreferences settings) 
	{
		this.mSettings = settings;
		
	}
	
	public boolean isGutterEnabled()
	{
		return mGutterEnabled;
	}
	
	public void setGutterEnabled(boolean enabled)
	{
		mGutterEnabled = enabled;
	}
	
	public boolean isAltCellBacksEnabled()
	{
		return mAltCellBacksEnabled;
	}
	
	public void setAltCellBacksEnabled(boolean enabled)
	{
		mAltCellBacksEnabled = enabled;
	}
	
	public void setContentHeader(ListViewHeaderControl lvhc)
	{
		mContentHeaderControl = lvhc;
	}
}
