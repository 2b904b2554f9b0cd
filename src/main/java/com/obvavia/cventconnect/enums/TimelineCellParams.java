/*
 * Flags which parts of a timeline cell are drawn, one bit each from bit 0 to bit 6, so a cell's
 * options travel as one OR-ed int. fromInt resolves only a single exact value or 0, and returns
 * null for a mask such as 3.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum TimelineCellParams implements ISeedEnum {
	
	None(0), 
	ShowImage(1<<0), 
	ShowDescription(1<<1), 
	ShowLocation(1<<2), 
	ShowLargeImage(1<<3), 
	ShowPlayButton(1<<4), 
	IsFirstOnTimeline(1 << 5), 
	ShowGutter(1 << 6);
	
	private static final Map<Integer, TimelineCellParams> sIntToTypeMap = new HashMap<Integer, TimelineCellParams>();
	  static {
	    for (TimelineCellParams type : TimelineCellParams.values()) {
	      sIntToTypeMap.put(type.toInt(), type);
	    }
	  }
	   
	  private int mOrdinal;
	   
	  private TimelineCellParams(int ordinal) {
	    mOrdinal = ordinal;
	  }
	   
	  @Override
	  public int toInt() {
	    return mOrdinal;
	  }
	   
	  public static TimelineCellParams fromInt(int ordinal) {
	    return sIntToTypeMap.get(ordinal);
	  }

}
