/*
 * Maps visualizer styles to integer codes 0 to 3 and back; any other code, such as 7 or -1, yields
 * Lighter.
 */
package com.obvavia.cventconnect.enums;

public enum VisualizerType implements ISeedEnum {

	Lighter(0),
	Wave(1),
	Particles(2),
	SpikeyBall(3);

	private int mOrdinal;
	private static final VisualizerType[] mEnumValues = VisualizerType.values();
	public static final VisualizerType DEFAULT_TYPE = Lighter;

	VisualizerType(int value) {
		mOrdinal = value;
	}

	public int toInt() {
		return mOrdinal;
	}

	/**
	 * The caught exception is the out-of-bounds array access.
	 */
	public static VisualizerType fromInt(int enumInt) {
		try {
			VisualizerType result = mEnumValues[enumInt];
			return result;
		} catch (Exception e) {
			return VisualizerType.DEFAULT_TYPE;
		}
	}
}
