/*
 * Names the sort order of a scavenger hunt list with sequential codes 0 to 4, not single bits.
 * Code 3 contains the bits of both 1 and 2, so EnumUtil.hasFlag(3, SortId) is true. fromInt
 * returns null for other codes.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum ScavOrderByFlags implements ISeedEnum {


	None(0), SortId(1),	PointsAscending(2),	PointsDescending(3), Alpha(4);
	
	private static final Map<Integer, ScavOrderByFlags> sIntToTypeMap = new HashMap<Integer, ScavOrderByFlags>();
	  static {
	    for (ScavOrderByFlags type : ScavOrderByFlags.values()) {
	      sIntToTypeMap.put(type.toInt(), type);
	    }
	  }
	   
	  private int mOrdinal;
	   
	  private ScavOrderByFlags(int ordinal) {
	    mOrdinal = ordinal;
	  }
	   
	  @Override
	  public int toInt() {
	    return mOrdinal;
	  }
	   
	  public static ScavOrderByFlags fromInt(int ordinal) {
	    return sIntToTypeMap.get(ordinal);
	  }

}
