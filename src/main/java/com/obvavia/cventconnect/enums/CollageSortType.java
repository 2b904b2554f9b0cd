package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Sort choices keyed by stored code. Flags: AlphaName and UserDataFavorites both give 1, SortId
 * gives 8, and Chronological (5) gives 16.
 */
public enum CollageSortType implements ISeedEnum
{
	AlphaName(0), 
	UserDataFavorites(1), 
	UserDataVotes(2), 
	UserDataRatings(3), 
	SortId(4),
	Chronological(5);
	
	private int mOrdinal = 0;
	
	private static final Map<Integer, CollageSortType> sIntToTypeMap = new HashMap<Integer, CollageSortType>();

	static
	{
		for (CollageSortType sortType : CollageSortType.values())
		{
			sIntToTypeMap.put(sortType.toInt(), sortType);
		}
	}

	CollageSortType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}
	
	/**
	 * Returns the Collage Sort Type bitwise flag for the enum value using 2 ^ (n - 1).
	 * @return Collage Sort Type bitwise flag for the enum value.
	 */
	public int getCollageSortTypeFlag()
	{
		// Math.max used to handle enum value of 0.
		return (int)Math.pow(2, Math.max(toInt() - 1, 0));
	}


	public static CollageSortType fromInt(int i)
	{
		// Returns null for codes outside 0 to 5.
		return sIntToTypeMap.get(i);
	}
}
