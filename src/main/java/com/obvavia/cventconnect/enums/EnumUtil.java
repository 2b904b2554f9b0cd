/*
 * Tests whether every bit of a flag constant is set in an int mask.
 */
package com.obvavia.cventconnect.enums;

public class EnumUtil {
	
	/**
	 * Mask 5 with a flag of 4 gives 5 & 4 = 4, so the result is true; a flag of 0 always passes.
	 */
	public static boolean hasFlag(int compareValue, ISeedEnum flag) {
		return ((compareValue & flag.toInt()) == flag.toInt());
	}
	
	
}
