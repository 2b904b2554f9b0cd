/*
 * Text input modes coded from 1 to 6.
 */
package com.obvavia.cventconnect.enums;

public enum CTTextInputType implements ISeedEnum
{
	Alphanumeric(1), 
	Numeric(2), 
	Password(3), 
	Email(4), 
	CreditCard(5),
	ExpirationDateSpinner(6);

	private int mOrdinal = 0;

	@Override
	public int toInt()
	{
		return mOrdinal;
	}

	CTTextInputType(int i)
	{
		mOrdinal = i;
	}

	private final static CTTextInputType[] mEnumValues = CTTextInputType.values();
	
	public static CTTextInputType fromInt(int i)
	{
		// Subtracting 1 maps code 1 to Alphanumeric at index 0; 0 or 7 throws
		// ArrayIndexOutOfBoundsException instead of returning null.
		return mEnumValues[i - 1];
	}
}
