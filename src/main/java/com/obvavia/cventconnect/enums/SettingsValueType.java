/*
 * Names the type of a stored setting value. fromInt indexes values() by position, so only codes 0
 * to 5 are valid, and other codes throw ArrayIndexOutOfBoundsException.
 */
package com.obvavia.cventconnect.enums;

public enum SettingsValueType {
	NONE(0), 
	STRING(1), 
	NUMBER(2), 
	FLOAT(3), 
	DATETIME(4), 
	LONGSTRING(5);
	
	private static final SettingsValueType[] mEnumValues = values();

	private int mOrdinal;

	private SettingsValueType(int ordinal) {
		mOrdinal = ordinal;

	}

	public int toInt() {
		return mOrdinal;
	}

	public static SettingsValueType fromInt(int i) {
		return mEnumValues[i];
	}
}
