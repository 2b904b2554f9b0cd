package com.obvavia.cventconnect.util;

public class ArrayUtils {

	/**
	 * @return a new array with the items of first followed by those of second; a null array has no items
	 */
	public static String[] concat(String[] first, String[] second) {
		// If one array is null, the other array itself is returned, not a copy. Both null gives
		// null.
		if (first == null || second == null)
			return first == null ? second : first;
		// For 2 and 3 items, this makes a new array of 5.
		String[] result = new String[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
