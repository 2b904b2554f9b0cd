/*
 * Names the kinds of user data totals as single-bit codes 1, 2 and 4, with 0 for none. This enum
 * does not implement ISeedEnum, so it cannot be passed to EnumUtil.hasFlag; fromInt returns null
 * for any other code.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum UserDataTotalsType {

	NONE(0), 
	FAVORITES(1), 
	VOTES(1<<1), 
	AVERAGERATING(1<<2);
	
	private static final Map<Integer, UserDataTotalsType> sIntToTypeMap = new HashMap<Integer, UserDataTotalsType>();
	  static {
	    for (UserDataTotalsType type : UserDataTotalsType.values()) {
	      sIntToTypeMap.put(type.toInt(), type);
	    }
	  }
	   
	  private int mOrdinal;
	   
	  private UserDataTotalsType(int ordinal) {
	    mOrdinal = ordinal;
	  }
	   
	  public int toInt() {
	    return mOrdinal;
	  }
	   
	  public static UserDataTotalsType fromInt(int ordinal) {
	    return sIntToTypeMap.get(ordinal);
	  }

}
