/*
 * Converts horizontal layout attributes to integer codes 0 to 2 and back, where an unknown code
 * yields Padding.
 */
package com.obvavia.cventconnect.enums;

public enum XLayoutAttribute implements ISeedEnum {

	Padding(0),
	Edge(1),
	Center(2);

	private int mOrdinal;
	private static final XLayoutAttribute[] mEnumValues = XLayoutAttribute.values();
	public static final XLayoutAttribute DEFAULT_FORMAT_TYPE = Padding;

	XLayoutAttribute(int value) {
		mOrdinal = value;
	}

	public int toInt() {
		return mOrdinal;
	}

	/**
	 * Array position equals the constructor code, so fromInt(toInt(x)) returns x for every
	 * constant.
	 */
	public static XLayoutAttribute fromInt(int enumInt) {
		try {
			XLayoutAttribute result = mEnumValues[enumInt];
			return result;
		} catch (Exception e) {
			return XLayoutAttribute.DEFAULT_FORMAT_TYPE;
		}
	}
}
