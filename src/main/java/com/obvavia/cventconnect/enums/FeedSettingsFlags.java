/*
 * Lists feed options as bits 0 through 6, so a feed's settings fit in one int built with OR and
 * read with EnumUtil.hasFlag. fromInt maps only exact single values or 0; any combined mask
 * returns null.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum FeedSettingsFlags implements ISeedEnum {

		None(0), 
		NewsSearchEnabled(1 << 0), 
		SocialNewsSearchEnabled(1 << 1), 
		VideoSearchEnabled(1 << 2), 
		PhotosSearchEnabled(1 << 3), 
		ShareStatus(1 << 4), 
		ShowNavigationButtons(1 << 5),
		SwipeTo(1 << 6);

		private static final Map<Integer, FeedSettingsFlags> sIntToTypeMap = new HashMap<Integer, FeedSettingsFlags>();
		  static {
		    for (FeedSettingsFlags type : FeedSettingsFlags.values()) {
		      sIntToTypeMap.put(type.toInt(), type);
		    }
		  }
		   
		  private int mOrdinal;
		   
		  private FeedSettingsFlags(int ordinal) {
		    mOrdinal = ordinal;
		  }
		   
		  @Override
		  public int toInt() {
		    return mOrdinal;
		  }
		   
		  public static FeedSettingsFlags fromInt(int ordinal) {
		    return sIntToTypeMap.get(ordinal);
		  }
}
