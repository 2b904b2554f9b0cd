/*
 * Builds a query for one row of the table that holds a given DataType, left-joining the row's
 * images, times and user data. queryArguments must run first: it reads the type, index and id
 * passed by DataTypeItemListener and resolves the table name and projection through SeedUtils. The
 * other methods then build the SQL from those fields.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.factories.contentfactory.Content;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.HashMap;

/**
 * Content object for retrieving a single item of a {@link DataType},
 * with its image, time and user data.
 */
public class DataTypeItemContent extends Content {

	DataType mDataType;
	int mParentTypeIndex = 0;
	String mTableName = "";
	String[] projection;
	int parentId = 0;

	@Override
	protected void queryArguments(Context context,
                                  HashMap<String, Object> items) {
		// Both Integer entries are unboxed, so a missing "parentId" or "parentTypeIndex" throws
		// NullPointerException.
		parentId = (Integer) items.get("parentId");
		mDataType  = (DataType) items.get("dataType");
		mParentTypeIndex = (Integer) items.get("parentTypeIndex");

		mTableName = SeedUtils.getTableNameForDataType(mDataType);

		// The projection depends on app resources, stored settings, the type and mParentTypeIndex,
		// so it is computed once here and kept in projection.
		projection = SeedUtils.getListProjectionForDataType(context.getResources(),SeedPreferences.getSettings(context), mDataType , mParentTypeIndex);

	}

	@Override
	protected String[] getProjection() {
		return projection;
	}

	@Override
	protected String getTableJoins() {
		// Every join is a LEFT JOIN, so the item row is returned even with no image, time or user
		// data; each extra matching association repeats the row. Association rows are matched on
		// both the item's _id and the type's integer code, because these tables hold rows for many
		// types.
		StringBuilder tableJoins = new StringBuilder(mTableName);

		// Join image data to result set
		tableJoins
		.append(" LEFT JOIN ImageAssociations ON ImageAssociations.ParentId = ")
		.append(mTableName)
		.append("._id AND ImageAssociations.ParentType = ")
		.append(mDataType.toInt());
		tableJoins.append(" LEFT JOIN Images ON Images._id = ImageAssociations.ImageId");

		// Join time data to result set
		tableJoins
		.append(" LEFT JOIN TimeAssociations ON TimeAssociations.ParentID = ")
		.append(mTableName)
		.append("._id AND TimeAssociations.ParentType = ")
		.append(mDataType.toInt());
		tableJoins.append(" LEFT JOIN Times ON Times._id = TimeAssociations.TimeID");
		
		tableJoins
		.append(" LEFT JOIN UserData on UserData.ParentID = ")
		.append(mTableName)
		.append("._id AND UserData.ParentType = ").append(mDataType.toInt());
		
				
		return tableJoins.toString();
	}

	@Override
	protected String getWhere() {
		// Example: for a table named T and a parentId of 12 this gives T._id = 12.
		return mTableName + "._id = " + parentId;
	}

	@Override
	protected String getOrderBy() {
		return null;
	}

	public static abstract class DataTypeItemListener extends
                                                      Content.ContentBundle {
		@Override
		protected void getItems(HashMap<String, Object> items) {
			// These keys must match the strings queryArguments reads.
			items.put("dataType", getDataType());
			items.put("parentTypeIndex", getParentTypeIndex());
			items.put("parentId", getParentId());
		}

		public abstract DataType getDataType();

		public abstract int getParentId();

		public abstract int getParentTypeIndex();
	}
}
