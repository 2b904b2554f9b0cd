/*
 * Beacon log kinds carried as integer codes and looked up through a map built once when the class
 * loads.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum BeaconLogType implements ISeedEnum
{
	None(0), 
	Analytics(1), 
	Message(2);

	private int mOrdinal = 0;

	private static final Map<Integer, BeaconLogType> sIntToTypeMap = new HashMap<Integer, BeaconLogType>();

	static
	{
		for (BeaconLogType type : BeaconLogType.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	BeaconLogType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static BeaconLogType fromInt(int i)
	{
		// Returns null for an unknown code, for example 3.
		return sIntToTypeMap.get(i);
	}

	/**
	 * Returns the numeric code rather than the constant name, so Message prints as "2".
	 */
	@Override
	public String toString()
	{
		return String.valueOf(toInt());
	}
}
