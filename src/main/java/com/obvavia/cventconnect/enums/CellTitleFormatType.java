package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Title sources keyed by stored code. Flags: None and Name both give 1, Description gives 4, and
 * CustomAtt10 (13) gives 4096.
 */
public enum CellTitleFormatType implements ISeedEnum
{
	None(0),
	Name(1),
	Location(2),
	Description(3),	
	CustomAtt1(4),
	CustomAtt2(5),
	CustomAtt3(6),
	CustomAtt4(7),
	CustomAtt5(8),
	CustomAtt6(9),
	CustomAtt7(10),
	CustomAtt8(11),
	CustomAtt9(12),
	CustomAtt10(13);
	
	private int mOrdinal = 0;
	
	private static final Map<Integer, CellTitleFormatType> sIntToTypeMap = new HashMap<Integer, CellTitleFormatType>();

	static
	{
		for (CellTitleFormatType type : CellTitleFormatType.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	CellTitleFormatType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	/**
	 * Returns the Cell Title Format Type bitwise flag for the enum value using 2 ^ (n - 1).
	 * @return Cell Title Format Type bitwise flag for the enum value.
	 */
	public int getCellTitleFormatTypeFlag()
	{
		// Math.max used to handle None enum value of 0.
		return (int)Math.pow(2, Math.max(toInt() - 1, 0));
	}
	
	public static CellTitleFormatType fromInt(int i)
	{
		// Returns null for codes outside 0 to 13.
		return sIntToTypeMap.get(i);
	}
}
