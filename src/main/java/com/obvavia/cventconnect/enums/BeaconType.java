/*
 * Beacon kinds with integer codes and a static reverse map filled from values().
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum BeaconType implements ISeedEnum
{
	None(0), 
	Geofence(1), 
	Gimbal(2);

	private int mOrdinal = 0;

	private static final Map<Integer, BeaconType> sIntToTypeMap = new HashMap<Integer, BeaconType>();

	static
	{
		for (BeaconType type : BeaconType.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	BeaconType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static BeaconType fromInt(int i)
	{
		// Unknown codes, including negative ones, give null.
		return sIntToTypeMap.get(i);
	}

	/**
	 * toString returns the code, so Gimbal becomes "2".
	 */
	@Override
	public String toString()
	{
		return String.valueOf(toInt());
	}
}
