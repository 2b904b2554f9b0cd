/*
 * Codes the action taken when a list row is chosen, starting at -1 for None, and looks codes up
 * through a map so that the negative value works. fromInt returns null for unlisted codes rather
 * than DEFAULT_FORMAT_TYPE. toString gives the code as text, for example "2" for TicketUrl.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum ListActionType implements ISeedEnum {
	None(-1), Detail(0), WebsiteUrl(1), TicketUrl(2), DirectionsUrl(3);

	public static final ListActionType DEFAULT_FORMAT_TYPE = None;

	private static final Map<Integer, ListActionType> sIntToTypeMap = new HashMap<Integer, ListActionType>();
	static {
		for (ListActionType type : ListActionType.values()) {
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	private int mOrdinal;

	private ListActionType(int ordinal) {
		mOrdinal = ordinal;
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}

	public static ListActionType fromInt(int ordinal) {
		return sIntToTypeMap.get(ordinal);
	}

	@Override
	public String toString() {
		return String.valueOf(toInt());
	}

}
