package com.obvavia.cventconnect.sociallogin;

import com.obvavia.cventconnect.enums.ISeedEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of possible social-login API's.
 * 
 */
public enum SocialLoginApiType implements ISeedEnum {
	/**
	 * These integers are what get stored in bundles and intent extras through toInt and fromInt,
	 * so changing them breaks saved values. Each must be unique, because a duplicate would
	 * overwrite its map entry.
	 */
	None(0),
	DoStuff(1),
	Foursquare(2);

	public static final SocialLoginApiType DEFAULT_FORMAT_TYPE = None;
	private int mOrdinal;
	private static final Map<Integer, SocialLoginApiType> sIntToTypeMap = new HashMap<Integer, SocialLoginApiType>();

	static {
		for (SocialLoginApiType type : SocialLoginApiType.values()) {
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	SocialLoginApiType(int ordinal) {
		mOrdinal = ordinal;
	}

	public int toInt() {
		return mOrdinal;
	}

	/**
	 * Returns null for an integer with no constant, for example fromInt(-1).
	 */
	public static SocialLoginApiType fromInt(int ordinal) {
		return sIntToTypeMap.get(ordinal);
	}

	/**
	 * Yields the number, not the constant name, for example Foursquare gives "2".
	 */
	public String toString() {
		return String.valueOf(toInt());
	}

	/**
	 * Check whether a given {@link SocialLoginApiType} requires the use of OAuth
	 * authentication.
	 * 
	 * @return true if the given api requires OAuth, otherwise false.
	 */
	public boolean requiresOAuth() {
		boolean requiresOAuth = false;
		switch (this) {
		case Foursquare:
			requiresOAuth = true;
			break;
		default:
			requiresOAuth = false;
			break;
		}
		return requiresOAuth;
	}

}
