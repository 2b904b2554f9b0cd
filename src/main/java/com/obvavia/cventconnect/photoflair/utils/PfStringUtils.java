/*
 * True for null or zero-length strings; a string of spaces returns false.
 */
package com.obvavia.cventconnect.photoflair.utils;

public class PfStringUtils {

	public static boolean isNullOrEmpty(String string) {

		return string == null || string.length() == 0;

	}

}
