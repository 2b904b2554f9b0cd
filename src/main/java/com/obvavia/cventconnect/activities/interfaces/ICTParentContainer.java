/*
 * Lets children ask their parent container for a horizontal margin.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface ICTParentContainer {

	public int getXMarginForChildren();
	
	
}
