/*
 * Chooses how a list is split under headers, and reads that choice from stored settings.
 */
package com.obvavia.cventconnect.enums;

import com.obvavia.cventconnect.util.SeedPreferences;

public enum ListHeaderType implements ISeedEnum {
	None(0), Categories(1), TimeInterval(2);

	// This is actually named Header in the DB
	public static final String DB_COL = "Header";
	public static final ListHeaderType DEFAULT_HEADER_TYPE = None;

	private int mOrdinal;

	private static final ListHeaderType[] mEnumValues = values();

	private ListHeaderType(int ordinal) {
		mOrdinal = ordinal;
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}

	public static ListHeaderType fromInt(int ordinal) {
		ListHeaderType type;
		try {
			type = mEnumValues[ordinal];
		} catch (Exception e) {
			type = DEFAULT_HEADER_TYPE;
		}
		return type;
	}

	/**
	 * Builds the key from the DataType prefix plus "ListHeader", for example "EventListHeader" or
	 * "List2ListHeader". The -1 fallback, and any code outside 0 to 2, fail the array read in
	 * fromInt and become None. TimeInterval is kept only for Event; for any other type, or a null
	 * type, it is replaced by None.
	 */
	public static ListHeaderType getHeaderTypeFromSettings(
			SeedPreferences settings, DataType dataType, int dataTypeIndex) {
		String settingsPrefix = DataType.getSettingsPrefix(dataType,
				dataTypeIndex);
		String settingName = String.format("%1$sListHeader", settingsPrefix);
		int listHeaderInt = settings.getInt(settingName, -1);
		ListHeaderType result = fromInt(listHeaderInt);
		if (result == TimeInterval && dataType != DataType.Event) {
			result = ListHeaderType.DEFAULT_HEADER_TYPE;
		}
		return result;
	}

}
