/*
 * Names tab alignment codes 0 to 3, resolved by array position; other codes throw
 * ArrayIndexOutOfBoundsException.
 */
package com.obvavia.cventconnect.enums;

public enum TabAlignment {
	None(0),	
	Left(1),	
	Center(2),
	Right(3);
	
	private static final TabAlignment[] mEnumValues = values();
	
	private int mOrdinal;

	private TabAlignment(int ordinal) {
		mOrdinal = ordinal;

	}

	public int toInt() {
		return mOrdinal;
	}

	public static TabAlignment fromInt(int i) {
		return mEnumValues[i];
	}
}
