/*
 * Exposes the stored integer code of an enum, so flag tests and lookups work on any implementing
 * enum.
 */
package com.obvavia.cventconnect.enums;

public interface ISeedEnum {
	public int toInt();
}
