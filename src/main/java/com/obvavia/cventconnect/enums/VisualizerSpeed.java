/*
 * Maps visualizer speeds to integer codes 0 to 2 and back, falling back to Medium for any other
 * code.
 */
package com.obvavia.cventconnect.enums;

public enum VisualizerSpeed implements ISeedEnum {

	Slow(0),
	Medium(1),
	Fast(2);

	private int mOrdinal;
	private static final VisualizerSpeed[] mEnumValues = VisualizerSpeed.values();
	public static final VisualizerSpeed DEFAULT_TYPE = Medium;

	VisualizerSpeed(int value) {
		mOrdinal = value;
	}

	public int toInt() {
		return mOrdinal;
	}

	/**
	 * Indexes by declaration position, which matches the constructor codes.
	 */
	public static VisualizerSpeed fromInt(int enumInt) {
		try {
			VisualizerSpeed result = mEnumValues[enumInt];
			return result;
		} catch (Exception e) {
			return VisualizerSpeed.DEFAULT_TYPE;
		}
	}
}
