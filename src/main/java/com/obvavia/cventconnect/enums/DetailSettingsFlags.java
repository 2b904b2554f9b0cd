/*
 * Names the single-bit options of a detail screen, one bit per constant from bit 0 to bit 12, so
 * several options combine into one int with OR and are tested with EnumUtil.hasFlag. fromInt
 * resolves only exact single values or 0; a combined mask such as 3 has no entry and gives null.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum DetailSettingsFlags implements ISeedEnum {

		None(0), 
		ShareStatus(1 << 0), 
		SharePhoto(1 << 1), 
		GoToTickets(1 << 2), 
		GoToSite(1 << 3), 
		DialPhone(1 << 4), 
		UseNotes(1 << 5),
		GetDirections(1 << 6),
		UseFourSquare(1 << 7),
		ShowNavigation(1 << 8),
		SwipeToNavigate(1 << 9),
		SendEmail(1 << 10),
		Audio(1 << 11),
		Video(1 << 12);

		private static final Map<Integer, DetailSettingsFlags> sIntToTypeMap = new HashMap<Integer, DetailSettingsFlags>();
		  static {
		    for (DetailSettingsFlags type : DetailSettingsFlags.values()) {
		      sIntToTypeMap.put(type.toInt(), type);
		    }
		  }
		   
		  private int mOrdinal;
		   
		  private DetailSettingsFlags(int ordinal) {
		    mOrdinal = ordinal;
		  }
		   
		  @Override
		  public int toInt() {
		    return mOrdinal;
		  }
		   
		  public static DetailSettingsFlags fromInt(int ordinal) {
		    return sIntToTypeMap.get(ordinal);
		  }
}
