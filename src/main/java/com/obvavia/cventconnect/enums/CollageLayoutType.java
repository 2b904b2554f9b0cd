package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Layout choices keyed by stored code. Flags: FixedTwoColumn (0) and Random (1) both give 1, and
 * Order_1 gives 2.
 */
public enum CollageLayoutType implements ISeedEnum
{
	FixedTwoColumn(0), 
	Random(1), 
	Order_1(2);
	
	private int mOrdinal = 0;
	
	private static final Map<Integer, CollageLayoutType> sIntToTypeMap = new HashMap<Integer, CollageLayoutType>();

	static
	{
		for (CollageLayoutType layoutType : CollageLayoutType.values())
		{
			sIntToTypeMap.put(layoutType.toInt(), layoutType);
		}
	}

	CollageLayoutType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}
	
	/**
	 * Returns the Collage Layout Type bitwise flag for the enum value using 2 ^ (n - 1).
	 * @return Collage Layout Type bitwise flag for the enum value.
	 */
	public int getCollageLayoutTypeFlag()
	{
		// Math.max used to handle enum value of 0.
		return (int)Math.pow(2, Math.max(toInt() - 1, 0));
	}


	public static CollageLayoutType fromInt(int i)
	{
		// Returns null for codes outside 0 to 2.
		return sIntToTypeMap.get(i );
	}
}
