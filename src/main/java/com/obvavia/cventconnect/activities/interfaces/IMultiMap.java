/*
 * A single hook for choosing a map by its data id.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface IMultiMap {
	public void chooseMap(int mapDataId);
}
