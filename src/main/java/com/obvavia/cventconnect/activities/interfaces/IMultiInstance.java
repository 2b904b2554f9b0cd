/*
 * A single hook for choosing an instance.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface IMultiInstance {
	public void chooseInstance();
}
