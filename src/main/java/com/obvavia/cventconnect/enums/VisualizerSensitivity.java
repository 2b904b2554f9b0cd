/*
 * Sets how strongly the visualizer reacts, coded 0 to 2 by position in values().
 */
package com.obvavia.cventconnect.enums;

public enum VisualizerSensitivity implements ISeedEnum {

	Low(0), 
	Medium(1), 
	High(2);

	public static final VisualizerSensitivity DEFAULT_TYPE = Medium;

	private static final VisualizerSensitivity[] mEnumValues = values();
	private int mOrdinal;

	private VisualizerSensitivity(int ordinal) {
		mOrdinal = ordinal;
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}

	/**
	 * Any code outside 0 to 2 is caught and turned into Medium, the default, rather than failing.
	 */
	public static VisualizerSensitivity fromInt(int ordinal) {
		VisualizerSensitivity sensitivity;
		try {
			sensitivity = mEnumValues[ordinal];
		} catch (Exception e) {
			sensitivity = DEFAULT_TYPE;
		}
		return sensitivity;
	}

	
}
