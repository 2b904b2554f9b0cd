/*
 * Records where a map action came from, as codes 0 to 2 resolved through a map filled in the
 * static block; fromInt returns null for any other code.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum MapActionSource implements ISeedEnum {
	None(0), MapItemDispatch(1), ListAction(2);

	private static final Map<Integer, MapActionSource> sIntToTypeMap = new HashMap<Integer, MapActionSource>();
	static {
		for (MapActionSource param : MapActionSource.values()) {
			sIntToTypeMap.put(param.toInt(), param);
		}
	}

	private int mOrdinal;

	private MapActionSource(int ordinal) {
		mOrdinal = ordinal;
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}

	public static MapActionSource fromInt(int ordinal) {
		return sIntToTypeMap.get(ordinal);
	}

}
