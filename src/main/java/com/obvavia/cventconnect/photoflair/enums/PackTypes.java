package com.obvavia.cventconnect.photoflair.enums;

/**
 * Used to reference the type of the pack.
 */
public enum PackTypes {
	/**
	 * The kinds of pack. Each pack has exactly one.
	 */
	STICKER, FRAME, STOCK
}
