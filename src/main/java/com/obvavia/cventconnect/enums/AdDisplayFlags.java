/*
 * Codes for where ads are displayed, stored as integers.
 */
package com.obvavia.cventconnect.enums;

public enum AdDisplayFlags implements ISeedEnum
{
	None(0), 
	Main(1), 
	ListPages(2);

	private static final AdDisplayFlags[] mEnumValues = AdDisplayFlags.values();

	private int mOrdinal = 0;

	AdDisplayFlags(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static AdDisplayFlags fromInt(int i)
	{
		// The array index stands in for the code, which works only while the constants stay
		// declared in code order 0, 1, 2; any other input returns null.
		if (i < 0 || i >= mEnumValues.length)
			return null;
		return mEnumValues[i];
	}
}
