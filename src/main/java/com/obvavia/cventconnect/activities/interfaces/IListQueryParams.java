/*
 * Supplies a list query's data type and index, parent type and id, sort, instance id and
 * projection.
 */
package com.obvavia.cventconnect.activities.interfaces;

import com.obvavia.cventconnect.enums.DataType;

public interface IListQueryParams {
	public DataType getDataType();
	public int getDataTypeIndex();
	public DataType getParentDataType();
	public long getParentId();		
	public String getSort();
	public long getInstanceID();
	
	public String[] getProjection();
}
