package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes skip 9, so fromInt(9) returns null. Flags: None and Name both give 1, CustomAtt1 (10)
 * gives 512, and LargeVideo (21) gives 1048576.
 */
public enum CellLineType implements ISeedEnum
{
	None(0), 
	Name(1), 
	Location(2), 
	Description(3), 
	StartDate(4), 
	EndDate(5), 
	DateRange(6), 
	AverageRatings(7), 
	TotalVotes(8),
	CustomAtt1(10), 
	CustomAtt2(11), 
	CustomAtt3(12), 
	CustomAtt4(13),
	CustomAtt5(14),
	CustomAtt6(15), 
	CustomAtt7(16), 
	CustomAtt8(17), 
	CustomAtt9(18),
	CustomAtt10(19),
	LargeImage(20),
	LargeVideo(21);

	private int mOrdinal = 0;

	private static final Map<Integer, CellLineType> mIntToTypeMap = new HashMap<Integer, CellLineType>();

	static
	{
		for (CellLineType type : CellLineType.values())
		{
			mIntToTypeMap.put(type.toInt(), type);
		}
	}

	CellLineType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}
	
	/**
	 * Returns the Cell Line Type bitwise flag for the enum value using 2 ^ (n - 1).
	 * @return Cell Line Type bitwise flag for the enum value.
	 */
	public int getCellLineTypeFlag()
	{
		// Math.max used to handle None enum value of 0.
		return (int)Math.pow(2, Math.max(toInt() - 1, 0));
	}

	public static CellLineType fromInt(int i)
	{
		// Returns null for a code with no constant.
		return mIntToTypeMap.get(i);
	}
}
