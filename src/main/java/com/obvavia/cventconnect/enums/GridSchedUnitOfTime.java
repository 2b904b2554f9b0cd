/*
 * Names the time step of a grid schedule and converts it to seconds, for example 1800 for HalfHour
 * and 0 for None.
 */
package com.obvavia.cventconnect.enums;

public enum GridSchedUnitOfTime implements ISeedEnum {
	None(0),
	FifteenMinutes(1),
	HalfHour(2),
	OneHour(3);
	
	private static final GridSchedUnitOfTime[] mEnumValues = values();
	
	private int mOrdinal;

	private GridSchedUnitOfTime(int ordinal) {
		mOrdinal = ordinal;

	}

	/**
	 * Indexes values() directly, relying on codes matching positions; anything outside 0 to 3
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static GridSchedUnitOfTime fromInt(int i) {
		return mEnumValues[i];
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}
	
	public int inSeconds(){
		return this == FifteenMinutes ? 60 * 15 : this == HalfHour ? 60 * 30
				: this == OneHour ? 60 * 60 : 0;
	}
}
