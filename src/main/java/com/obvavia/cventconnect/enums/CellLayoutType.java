/*
 * Cell layout formats for list rows. A stored integer setting is turned into a constant, which is
 * then mapped to a layout resource to inflate. Static checks report whether a format uses a second
 * line, a third line and an image. Out-of-range codes fall back to None, which uses the blank
 * layout.
 */
package com.obvavia.cventconnect.enums;

import android.view.LayoutInflater;
import android.view.View;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedPreferences;

public enum CellLayoutType implements ISeedEnum
{
	None(0),
	Image_OneLine(1), 
	Image_TwoLine(2), 
	Image_ThreeLine(3), 
	Image_ThreeLine_LineOneWrap(4), 
	OneLine(5),
	TwoLine(6), 
	ThreeLine(7), 
	ThreeLine_LineOneWrap(8),
	OneLine_Link(9),
	Timeline_Small(10),
	Timeline_Large(11),
	Feedinator(12);
	
	/**
	 * Fallback format for codes that do not resolve.
	 */
	public final static CellLayoutType DEFAULT_FORMAT_TYPE = None;

	private int mOrdinal = 0;
	
	/**
	 * Indexed by declaration position; positions equal codes only because the constants are
	 * declared 0 to 12 in order.
	 */
	private final static CellLayoutType[] mEnumValues = CellLayoutType.values();

	CellLayoutType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static CellLayoutType fromInt(int i)
	{
		CellLayoutType ret;
		try
		{
			// An index outside 0 to 12 throws here, and the catch turns that into the default.
			ret = mEnumValues[i];
		}
		catch (Exception e)
		{
			// Covers a missing setting too, since fromSettings passes -1 when the key is absent.
			ret = DEFAULT_FORMAT_TYPE;
		}
		
		return ret;
	}
	
	public static CellLayoutType fromSettings(SeedPreferences settings, DataType dataType, int dataTypeIndex) {
		// Builds the settings prefix from the data type and its index, then delegates.
		return fromSettings(settings, DataType.getSettingsPrefix(dataType, dataTypeIndex));
	}
	
	public static CellLayoutType fromSettings(SeedPreferences settings, String settingsPrefix) {
		// The key is the prefix followed by "CellFormat"; with no stored value, -1 flows through
		// fromInt to None.
		return CellLayoutType.fromInt(settings.getInt(String.format("%1$sCellFormat", settingsPrefix), -1));
	}
	
	public static View getLayout(CellLayoutType cellFormat, LayoutInflater inflater) {
		
		int layoutId = getLayoutID(cellFormat);
		
		// No parent is given, so the inflated view is not attached and its root layout parameters
		// are not applied.
		return inflater.inflate(layoutId, null);
	}
	
	/**
	 * Starts at -1, which is only returned when no layout is chosen.
	 */
	public static int getLayoutID(CellLayoutType cellFormat) {
		int layoutId = -1;
		
		switch (cellFormat) 
		{
		case Image_OneLine:
			layoutId = R.layout.cell_image_oneline;
			break;
		case Image_TwoLine:
			layoutId = R.layout.cell_image_twoline;
			break;
		case Image_ThreeLine:
			layoutId = R.layout.cell_image_threeline;
			break;
		case Image_ThreeLine_LineOneWrap:
			layoutId = R.layout.cell_image_threeline_lineonewrap;
			break;
		case OneLine:
			layoutId = R.layout.cell_oneline;
			break;
		case TwoLine:
			layoutId = R.layout.cell_twoline;
			break;
		case ThreeLine:
			layoutId = R.layout.cell_threeline;
			break;
		case ThreeLine_LineOneWrap:
			layoutId = R.layout.cell_threeline_lineonewrap;
			break;
		case OneLine_Link:
			layoutId = R.layout.cell_oneline_link;
			break;
		// Both timeline sizes share one base layout; they differ only in the line checks below.
		case Timeline_Small:
		case Timeline_Large:
			layoutId = R.layout.cell_timeline_base;
			break;
		case Feedinator:
			layoutId = R.layout.cell_feedinator_type;
			break;
		// None inflates the blank cell, so a bad setting still yields a view.
		case None:
			// We assume None means Custom Formatting
			layoutId = R.layout.cell_blank;
			break;
		default:
			if (cellFormat == DEFAULT_FORMAT_TYPE)
				layoutId = -1;
			else
				layoutId = getLayoutID(DEFAULT_FORMAT_TYPE);
		}
		
		return layoutId;
	}
	
	public static boolean firstLineEnabled(CellLayoutType cellFormat)
	{
		// Every format shows a first line, so the argument is not consulted.
		boolean enabled = true;
		
		return enabled;
	}
	
	public static boolean secondLineEnabled(CellLayoutType cellFormat)
	{
		boolean enabled = true;
		
		// Formats not listed keep a second line, for example TwoLine and both timeline sizes.
		switch (cellFormat)
		{
		case Image_OneLine:
		case OneLine:
		case OneLine_Link:
			enabled = false;
			break;
		}
		
		return enabled;
	}
	
	public static boolean thirdLineEnabled(CellLayoutType cellFormat)
	{
		boolean enabled = true;
		
		// Timeline_Large drops the third line, while Timeline_Small keeps it.
		switch (cellFormat)
		{
		case Image_OneLine:
		case Image_TwoLine:
		case OneLine:
		case TwoLine:
		case OneLine_Link:
		case Timeline_Large:
			enabled = false;
			break;
		}
		
		return enabled;
	}
	
	public static boolean imageEnabled(CellLayoutType cellFormat)
	{
		boolean enabled = true;
		
		// None and the Image_ and timeline formats report an image as shown.
		switch (cellFormat)
		{
		case OneLine:
		case TwoLine:
		case ThreeLine:
		case ThreeLine_LineOneWrap:
		case OneLine_Link:
			enabled = false;
			break;
		}
		
		return enabled;
	}

	// gets the translation of the feedinator action type to the corresponding timeline cell layout type
	public static CellLayoutType getTimelineCellForAction(FeedinatorActionType type){
		// video and slideshow feeds use the large cell, everything else the small one
		if (type == FeedinatorActionType.OpenVideo || type == FeedinatorActionType.OpenSlideshow)
			return Timeline_Large;
		// Any other action type, including null, gets the small timeline cell.
		return Timeline_Small;
	}
}
