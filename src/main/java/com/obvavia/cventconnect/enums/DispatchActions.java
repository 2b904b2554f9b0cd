/*
 * Assigns each dispatchable action a fixed integer code, including negative codes below None, and
 * resolves a code back to its constant through a map. Codes are not contiguous: -2 and 38 to 40
 * have no constant, and fromInt returns null for those and any other unlisted value.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum DispatchActions implements ISeedEnum {

	ContactCapture (-4),            
	TermsOfUse (-3),          
	SocialLogin (-1),           
	None (0),            
	List (1),            
	Detail (2),            
	CachedHTML (3),            
	ChangeInstance (4),            
	Custom (5),            
	DialPhone (6),            
	Directions (7),            
	EventInfoList (8),            
	EventInfoDetail (9),            
	FeaturedContentList (10),            
	MothershipHome (11),            
	MothershipChildApp (12),            
	MothershipChildEventList (13),            
	Map (14),            
	PhotoEditor (15),            
	PlayVideo (16),            
	ScavengerHunt (17),            
	SendEmail (18),            
	SendSMS (19),            
	Settings (20),            
	SharePhoto (21),            
	ShareStatus (22),            
	ShowLighter (23),            
	SlackerRadio (24),            
	Slideshow (25),            
	Trailer (26),            
	OpenURL (27),            
	Weather (28),            
	Trivia (29),            
	Feed (30),            
	FeedGroup (31),            
	SubMenu (32),            
	OpenStoryView (33),            
	Timeline (34),            
	CardSlider (35),            
	StaticDetail (36),            
	SendMyLocationSMS (37),
	Visualizer(41),
	MusicPlayer(42),
	Ticketing(43),
	Collage(44),
	CTMaps(45);

    private int mOrdinal;
    /**
     * Filled in a static block rather than in the constructor, because an enum constructor cannot
     * refer to this static field. The block runs after every constant has been built, so the map
     * sees them all.
     */
    private static final Map<Integer, DispatchActions> sIntToTypeMap = new HashMap<Integer, DispatchActions>();
	  static {
	    for (DispatchActions type : DispatchActions.values()) {
	      sIntToTypeMap.put(type.toInt(), type);
	    }
	  }
	   
	  private DispatchActions(int ordinal) {
	    mOrdinal = ordinal;
	  }
	   
	  @Override
	  public int toInt() {
	    return mOrdinal;
	  }
	   
	  public static DispatchActions fromInt(int ordinal) {
	    return sIntToTypeMap.get(ordinal);
	  }
}
