/*
 * Enumerates how often a beacon prompt may be shown, keyed by integer code with a reverse lookup
 * map.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum BeaconPromptFrequency implements ISeedEnum
{
	None(0), 
	Once(1), 
	OncePerDay(2),
	TwicePerDay(3), 
	EveryTime(4);

	private int mOrdinal = 0;

	private static final Map<Integer, BeaconPromptFrequency> sIntToTypeMap = new HashMap<Integer, BeaconPromptFrequency>();

	static
	{
		for (BeaconPromptFrequency type : BeaconPromptFrequency.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	BeaconPromptFrequency(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static BeaconPromptFrequency fromInt(int i)
	{
		// An unmapped code such as 5 yields null, so callers must check before using the result.
		return sIntToTypeMap.get(i);
	}

	/**
	 * String conversion gives the code, e.g. "3" for TwicePerDay, so the value can be written back
	 * as a number.
	 */
	@Override
	public String toString()
	{
		return String.valueOf(toInt());
	}
}
