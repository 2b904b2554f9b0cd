/*
 * Cell-list options, each a distinct power-of-two bit, so several can be ORed into one mask.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum CTCellListParams implements ISeedEnum
{
	None(0), 
	showImage(1<<0), 
	showHeader(1<<1), 
	showGutter(1<<2), 
	reserved2(1<<3),
	cellCount1(1<<4),
	cellCount2(1<<5),
	cellCount3(1<<6),
	cellCount4(1<<7),
	buttonCount1(1<<8),
	buttonCount2(1<<9),
	buttonCount3(1<<10),
	buttonCount4(1<<11);
	
	private int mOrdinal = 0;
	
	/**
	 * The map holds only single bits and 0.
	 */
	private static final Map<Integer, CTCellListParams> sIntToTypeMap = new HashMap<Integer, CTCellListParams>();

	static
	{
		for (CTCellListParams param : CTCellListParams.values())
		{
			sIntToTypeMap.put(param.toInt(), param);
		}
	}

	CTCellListParams(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static CTCellListParams fromInt(int i)
	{
		// Only an exact single-bit value or 0 resolves. A combined mask such as 3 (showImage |
		// showHeader) returns null, so masks must be tested bit by bit with toInt.
		return sIntToTypeMap.get(i );
	}
}
