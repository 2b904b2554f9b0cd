/*
 * Declares the projection, table-join and where-clause getters that a query source supplies.
 */
package com.obvavia.cventconnect.factories.contentfactory;

public interface ContentInterface {

	String[] getProjection();
	String getTableJoins();
	String getWhere();
	
}
