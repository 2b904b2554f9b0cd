package com.obvavia.cventconnect.ctcontrols;

/**
 * Contains static final values to describe appropriate font sizes for application use
 */
public class CTFont {
	/**
	 * Sizes rise strictly from MICROSCOPIC to BEEFY, and TINY and SMALL differ by one.
	 */
	public static final int MICROSCOPIC = 10;
	public static final int TINY = 13;
	public static final int SMALL = 14;
	public static final int MEDIUM = 16;
	public static final int LARGE = 18;
	public static final int BEEFY = 20;
}
