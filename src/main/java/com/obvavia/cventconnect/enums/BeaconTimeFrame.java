package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Beacon time windows keyed by integer code, starting at 0 with OneHour; there is no None entry.
 */
public enum BeaconTimeFrame implements ISeedEnum
{
	OneHour(0), 
	TwentyfourHours(1), 
	CalendarDay(2),
	Lifetime(3);

	private int mOrdinal = 0;

	private static final Map<Integer, BeaconTimeFrame> sIntToTypeMap = new HashMap<Integer, BeaconTimeFrame>();

	static
	{
		for (BeaconTimeFrame type : BeaconTimeFrame.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	BeaconTimeFrame(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static BeaconTimeFrame fromInt(int i)
	{
		// Codes 0 to 3 map to constants; anything else returns null.
		return sIntToTypeMap.get(i);
	}

	/**
	 * Yields the code as text, such as "3" for Lifetime, instead of the name.
	 */
	@Override
	public String toString()
	{
		return String.valueOf(toInt());
	}
}
