/*
 * Names list and schedule display options as single bits of one int, combined with OR and tested
 * with EnumUtil.hasFlag. Bits 0 and 2 are unassigned, and bits 1 and 3 through 21 carry options,
 * so the largest value is bit 21. The static block maps each exact value to its constant after all
 * constants are built.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum OptionSettingsFlags implements ISeedEnum {

	// Constants
	
	None(0), 
	SearchTitle(1<<1), 						 // 2^1 - 2
	ShowGridHorizontal(1<<3), 				 // 2^3 - 8
	ShowGridVertical(1<<4),                  // 2^4 - 16  
	RemindersEnabled(1<<5),                  // 2^5 - 32  
	CalendarItemsEnabled(1<<6),              // 2^6 - 64   
	DateSliderEnabled(1<<7),                 // 2^7 - 128  
	FeatureContentEnabled(1<<8),             // 2^8 - 256  
	FilterEnabled(1<<9),                     // 2^9 - 512  
	GutterEnabled(1<<10),                    // 2^10 - 1024 
	FilterByLocationEnabled(1<<11),          // 2^11 - 2048 
	FilterByCategoriesEnabled(1<<12),        // 2^12 - 4096
	HideComingUp(1<<13),                     // 2^13 - 8192
	HideShowAll(1<<14),                      // 2^14 - 16384
	SearchDescription(1<<15),                 // 2^15 - 32768
	ShowFavoritesList(1<<16),                // 2^16 - 65536
    ShowTotalFavoritesList(1<<17),           // 2^17 - 131072
    ImageFillList(1<<18),                    // 2^18 - 262144
    ShowImageList(1<<19),                    // 2^19 - 524288
    MapListToggleEnabled(1<<20),             // 2^20 - 1048576
    UseLocationAnnotations(1<<21);			 // 2^21 - 2097152
   
			  		  
    /**
     * Lookup covers only single values and 0, so a mask such as 24 (both grid lines) is absent and
     * fromInt returns null. A new constant whose value equals an existing one would replace that
     * entry.
     */
    private static final Map<Integer, OptionSettingsFlags> sIntToTypeMap = new HashMap<Integer, OptionSettingsFlags>();
	  static {
	    for (OptionSettingsFlags type : OptionSettingsFlags.values()) {
	      sIntToTypeMap.put(type.toInt(), type);
	    }
	  }
	   
	  private int mOrdinal;
	  
	  private OptionSettingsFlags(int ordinal) {
		  
	    mOrdinal = ordinal;
	  }
	   
	  @Override
	  public int toInt() {
		  
	    return mOrdinal;
	  }
	   
	  public static OptionSettingsFlags fromInt(int ordinal) {
	    return sIntToTypeMap.get(ordinal);
	  }
}
