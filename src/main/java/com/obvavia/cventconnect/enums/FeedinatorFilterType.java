/*
 * Picks the feed filter style by code, each code matching the constant's position in values().
 */
package com.obvavia.cventconnect.enums;

public enum FeedinatorFilterType implements ISeedEnum {
	Standard(0), List(1);

	public static final FeedinatorFilterType DEFAULT_FORMAT_TYPE = Standard;

	private static final FeedinatorFilterType[] mEnumValues = values();
	private int mOrdinal;

	private FeedinatorFilterType(int ordinal) {
		mOrdinal = ordinal;
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}

	/**
	 * Codes other than 0 or 1 fail the array read and fall back to Standard.
	 */
	public static FeedinatorFilterType fromInt(int ordinal) {
		FeedinatorFilterType type;
		try {
			type = mEnumValues[ordinal];
		} catch (Exception e) {
			type = DEFAULT_FORMAT_TYPE;
		}
		return type;
	}

}
