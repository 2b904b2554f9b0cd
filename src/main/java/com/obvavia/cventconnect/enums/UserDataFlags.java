/*
 * Flags which user data features are on, using bits 0, 1 and 4 to 7, with bits 2 and 3 unassigned.
 * Features combine into one int, and fromInt resolves only a single exact value, returning null
 * for a mask such as 3.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum UserDataFlags implements ISeedEnum {

	None(0), 
	FavoritesEnabled(1<<0), 
	TotalFavoritesEnabled(1<<1), 
	VotesEnabled(1<<4), 
	TotalVotesEnabled(1<<5), 
	RatingsEnabled(1<<6), 
	AvgRatingEnabled(1<<7);
	
	private static final Map<Integer, UserDataFlags> sIntToTypeMap = new HashMap<Integer, UserDataFlags>();
	  static {
	    for (UserDataFlags type : UserDataFlags.values()) {
	      sIntToTypeMap.put(type.toInt(), type);
	    }
	  }
	   
	  private int mOrdinal;
	   
	  private UserDataFlags(int ordinal) {
	    mOrdinal = ordinal;
	  }
	   
	  @Override
	  public int toInt() {
	    return mOrdinal;
	  }
	   
	  public static UserDataFlags fromInt(int ordinal) {
	    return sIntToTypeMap.get(ordinal);
	  }
}
