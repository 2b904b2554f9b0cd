/*
 * Names app-wide feature switches as single bits of one int, so one settings value holds many
 * switches at once and each is tested with EnumUtil.hasFlag. Bits 0 through 22 and bit 24 are
 * used, and bit 23 has no constant. The highest value, bit 24, stays well inside int range, so
 * every flag is positive.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum GeneralSettingsFlags implements ISeedEnum {

		None(0), 
		SettingsEnabled(1), 					// 2^0 - 1
		WeatherEnabled(1<<1), 					// 2^1 - 2
		HideTitles(1<<2), 						// 2^2 - 4
		TickerEnabled(1<<3), 					// 2^3 - 8
		CountDownEnabled(1<<4), 				// 2^4 - 16  
		StatusEnabled(1<<5), 					// 2^5 - 32  
		PhotoEnabled(1<<6), 					// 2^6 - 64  
		SyncEnabled(1<<7), 						// 2^7 - 128
		MenuFeatureEnabled(1<<8), 				// 2^8 - 256
		FeaturedHideShadow(1<<9), 				// 2^9 - 512
		DontCacheHtml(1<<10), 					// 2^10 - 1024
		OverlayRequiresBorder(1<<11), 			// 2^11 - 2048
		AutoHideSeedwebNavBar(1<<12), 			// 2^12 - 4096
		GeoPushNotification(1<<13),				// 2^13 - 8192
		ContactCaptureEnabled(1<<14), 			// 2^14 - 16384
		HideMySchedule(1<<15), 					// 2^15 - 32768
		MultipleInstanceSchedules(1<<16), 		// 2^16 - 65536
		ShowInstanceSelector(1<<17), 			// 2^17 - 131072
		PFStoreEnabled(1<<18), 					// 2^18 - 262144
		PFStockPhotosEnabled(1<<19), 			// 2^19 - 524288
		ShowTermsOfUse(1<<20), 					// 2^20 - 1048576
		HideSettingsBanner(1<<21), 				// 2^21 - 2097152
		HideSettingsFeedback(1<<22), 			// 2^22 - 4194304
		MapDropShadowsEnabled(1<<24);			// 2^24 - 16777216
		
		/**
		 * Maps exact single-bit values and 0 back to their constants. A combined value such as 3
		 * (SettingsEnabled plus WeatherEnabled) is not a key, so fromInt returns null for it.
		 */
		private static final Map<Integer, GeneralSettingsFlags> sIntToTypeMap = new HashMap<Integer, GeneralSettingsFlags>();
		  static {
		    for (GeneralSettingsFlags type : GeneralSettingsFlags.values()) {
		      sIntToTypeMap.put(type.toInt(), type);
		    }
		  }
		   
		  private int mOrdinal;
		   
		  private GeneralSettingsFlags(int ordinal) {
		    mOrdinal = ordinal;
		  }
		   
		  @Override
		  public int toInt() {
		    return mOrdinal;
		  }
		   
		  public static GeneralSettingsFlags fromInt(int ordinal) {
		    return sIntToTypeMap.get(ordinal);
		  }
}
