/*
 * Text alignment options coded 1 to 3, resolved back from integers through a static map.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * List cell text alignment options
 */
public enum CellAlignmentType implements ISeedEnum
{
	Left(1), 
	Center(2), 
	Right(3);

	private int mOrdinal = 0;
	
	private static final Map<Integer, CellAlignmentType> sIntToTypeMap = new HashMap<Integer, CellAlignmentType>();

	static
	{
		for (CellAlignmentType type : CellAlignmentType.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	CellAlignmentType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static CellAlignmentType fromInt(int i)
	{
		// There is no code 0, so fromInt(0) returns null rather than a default alignment.
		return sIntToTypeMap.get(i);
	}
}
