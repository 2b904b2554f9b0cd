/*
 * Collage cell aspect options as single power-of-two bits starting at 1, so SingleTile is 1 and
 * ThreeTwo is 8.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum CollageCellRatioType implements ISeedEnum
{
	SingleTile(1<<0), 
	OneOne(1<<1),
	TwoThree(1<<2),
	ThreeTwo(1<<3);
	
	private int mOrdinal = 0;
	
	private static final Map<Integer, CollageCellRatioType> sIntToTypeMap = new HashMap<Integer, CollageCellRatioType>();

	static
	{
		for (CollageCellRatioType cellLayout : CollageCellRatioType.values())
		{
			sIntToTypeMap.put(cellLayout.toInt(), cellLayout);
		}
	}

	CollageCellRatioType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static CollageCellRatioType fromInt(int i)
	{
		// Only exact bit values map; 0 or a combined value such as 6 returns null.
		return sIntToTypeMap.get(i );
	}
}
