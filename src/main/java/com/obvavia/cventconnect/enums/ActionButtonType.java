package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Action button kinds, keyed by stored code. getActionButtonTypeFlag gives None and Share both 1,
 * Vote 2 and Video 512.
 */
public enum ActionButtonType implements ISeedEnum
{
	None(0), 
	Share(1), 
	Vote(2),
	TicketAPI(3),
	Directions(4),
	Tickets(5), 
	Web(6), 
	Phone(7),
	Email(8), 
	Audio(9), 
	Video(10);

	private int mOrdinal = 0;

	private static final Map<Integer, ActionButtonType> sIntToTypeMap = new HashMap<Integer, ActionButtonType>();

	static
	{
		for (ActionButtonType type : ActionButtonType.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	ActionButtonType(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static ActionButtonType fromInt(int i)
	{
		// Returns null for a code with no constant.
		return sIntToTypeMap.get(i);
	}

	/**
	 * Returns the Action Button Type bitwise flag for the enum value using 2 ^
	 * (n - 1).
	 * @return Action Button Type bitwise flag for the enum value.
	 */
	public int getActionButtonTypeFlag()
	{
		// Math.max used to handle None enum value of 0.
		return (int) Math.pow(2, Math.max(toInt() - 1, 0));
	}
}
