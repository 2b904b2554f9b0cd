/*
 * Data-list cell display options, each a separate bit so they can be combined into a mask.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum DataListCellParams implements ISeedEnum
{
	None(0), 
	showTotalFavorites(1<<0), 
	showAvgRating(1<<1), 
	showVotes(1<<2), 
	showHeader(1<<3), 
	showGutter(1<<4);
	
	private int mOrdinal = 0;
	
	/**
	 * Filled once at class load with one entry per constant, keyed by its bit value.
	 */
	private static final Map<Integer, DataListCellParams> sIntToTypeMap = new HashMap<Integer, DataListCellParams>();

	static
	{
		for (DataListCellParams param : DataListCellParams.values())
		{
			sIntToTypeMap.put(param.toInt(), param);
		}
	}

	DataListCellParams(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static DataListCellParams fromInt(int i)
	{
		// Resolves a single flag only; a mask such as 5 (showTotalFavorites | showVotes) returns
		// null.
		return sIntToTypeMap.get(i );
	}
}
