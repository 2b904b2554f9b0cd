/*
 * Flags which parts of a feed cell are shown, using bits 2 through 5 with bits 0 and 1 unassigned.
 * A cell's mask is the OR of these flags, for example 12 for ShowImage plus ShowTitle; fromInt
 * resolves only a single exact value and returns null for such a mask.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum FeedinatorCellParams implements ISeedEnum {

	None(0),
	ShowImage(1 << 2), 
	ShowTitle(1 << 3), 
	ShowDate(1 << 4), 
	ShowContent(1 << 5);

	private static final Map<Integer, FeedinatorCellParams> sIntToTypeMap = new HashMap<Integer, FeedinatorCellParams>();
	static {
		for (FeedinatorCellParams type : FeedinatorCellParams.values()) {
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	private int mOrdinal;

	private FeedinatorCellParams(int ordinal) {
		mOrdinal = ordinal;
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}

	public static FeedinatorCellParams fromInt(int ordinal) {
		return sIntToTypeMap.get(ordinal);
	}
}
