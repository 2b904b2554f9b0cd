/*
 * Maps ad placements to the integer codes stored in the Type column and builds the Advertisement
 * subclass for a placement.
 */
package com.obvavia.cventconnect.advertisements;

public enum AdType {

	ANY(0),
	BANNER_BOTTOM(1),
	INTERSTITIAL(2),
	BANNER_LEFT(3),
	LIST_ITEM(4);
	
	private int value;
	private AdType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Linear search over all values; an unknown code returns null.
	 */
	public static AdType getAdType(int adType) {
		for (int i = 0, c = values().length; i < c; i++) {
			if (values()[i].getValue() == adType)
				return values()[i];
		}
		return null;
	}
	
	protected static Advertisement createAdFromAdType(AdType type) {
		Advertisement ad = null;
		// Only INTERSTITIAL and BANNER_BOTTOM produce an ad; the other constants return null.
		switch(type) {
			case INTERSTITIAL:
				ad = new InterstitialAd();
				break;
			case BANNER_BOTTOM:
				ad = new BottomBannerAd();
				break;
		}
		return ad;
	}
	
}
