/*
 * Builds the SQL pieces that select map overlay images, with their lat/lng bounding edges, for
 * records of one data type. The listener bundle fills a map with the data type, parent type index,
 * instance id and optional ids; queryArguments loads these into fields and resolves the table
 * name. getTableJoins and getWhere read those fields, so queryArguments must be called first. For
 * events, the UseLocationAnnotations flag switches matching from the event to its location.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.factories.contentfactory.Content;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.HashMap;

/**
 * Class that implements the DataTypeToMapOverlaysContent content retriever
 */
public class DataTypeToMapOverlaysContent extends Content {

	/**
	 * Bundle class used to execute the content
	 */
	public abstract static class DataTypeToCTMapOverlayListener extends
			ContentBundle {

		/**
		 * Picks the joined table, the DataTypeIndex or ListNumber filter, and the ParentType code.
		 */
		public abstract DataType getDataType();

		public abstract int getParentTypeIndex();

		public abstract int getInstanceId();

		/**
		 * Optional restriction on parent ids; null or empty disables it.
		 */
		public abstract int[] getDataIds();

		/**
		 * These keys are the ones queryArguments looks up.
		 */
		@Override
		protected void getItems(HashMap<String, Object> queryParams) {
			queryParams.put("dataType", getDataType());
			queryParams.put("parentTypeIndex", getParentTypeIndex());
			queryParams.put("instanceId", getInstanceId());
			queryParams.put("dataIds", getDataIds());
		}
	}

	DataType mDataType;
	int[] mDataIds;

	/**
	 * parentTypeIndex and instanceId must be present and non-null, since they are unboxed to int.
	 */
	@Override
	protected void queryArguments(Context context,
			HashMap<String, Object> queryParams) {
		mDataType = (DataType) queryParams.get("dataType");
		mParentTypeIndex = (Integer) queryParams.get("parentTypeIndex");
		mInstanceId = (Integer) queryParams.get("instanceId");
		mDataIds = (int[]) queryParams.get("dataIds");

		// Used for every later reference to the data type's table.
		mTableName = SeedUtils.getTableNameForDataType(mDataType);
	}

	@Override
	protected String[] getProjection() {
		return mProjections;
	}

	/**
	 * The four edge columns give the overlay's bounding box in latitude and longitude.
	 */
	String[] mProjections = new String[] { "CTMapOverlays._id AS OverlayId",
			"CTMapOverlays.CTMapLayerId AS CTMapLayerId",
			"CTMapOverlays.ImageName AS OverlayImageName",
			"CTMapOverlays.NorthLatEdge AS NorthLatEdge",
			"CTMapOverlays.SouthLatEdge AS SouthLatEdge",
			"CTMapOverlays.EastLngEdge AS EastLngEdge",
			"CTMapOverlays.WestLngEdge AS WestLngEdge",
			"CTMapOverlays.Zindex AS Zindex",
			"CTMapOverlayAssociations.ParentId AS ParentId",
			"CTMapOverlayAssociations.ParentType AS ParentType",
	};

	/**
	 * Only meaningful after queryArguments has set them.
	 */
	int mParentTypeIndex = 0;
	String mTableName = "";
	int mInstanceId = 0;

	@Override
	protected String getTableJoins() {

		StringBuilder sb = new StringBuilder();
		// For a non-Event type with table T: CTMapOverlays JOIN CTMapOverlayAssociations ON the
		// overlay id JOIN T ON ParentId = T._id.
		sb.append("CTMapOverlays");
		sb.append(" JOIN ");
		sb.append("CTMapOverlayAssociations");
		sb.append(" ON ");
		sb.append("CTMapOverlays._id");
		sb.append(" = ");
		sb.append("CTMapOverlayAssociations.CTMapOverlayId");
		sb.append(" JOIN ");
		sb.append(mTableName);
		sb.append(" ON ");
		sb.append("CTMapOverlayAssociations.ParentId");
		sb.append(" = ");

		// If this is an event that uses the location point Overlays, switch
		// mTableName to location
		if (mDataType == DataType.Event
				&& SeedPreferences.hasFlag(mDataType, mParentTypeIndex,
						OptionSettingsFlags.UseLocationAnnotations)) {
			// When the flag is set, parent ids are matched against location ids; getWhere must use
			// the Location ParentType code under the same test.
			sb.append("Locations");
		}

		// Otherwise, use mTableName
		else {
			sb.append(mTableName);
		}

		// ._id
		sb.append(".");
		sb.append("_id");
		sb.append(" ");

		// For events, an additional JOIN is required, to the Locations table
		if (mDataType == DataType.Event) {
			// Adds the Locations table that getWhere's InstanceId filter needs for events.
			sb.append("JOIN ");
			sb.append("Locations");
			sb.append(" ON ");
			sb.append("Events");
			sb.append(".");
			sb.append("LocationID");
			sb.append(" = ");
			sb.append("Locations");
			sb.append(".");
			sb.append("_id");
		}

		return sb.toString();
	}

	/**
	 * With table T, parentTypeIndex 1, instanceId 0 and no ids: "T.DataTypeIndex = 1 AND
	 * (T.InstanceId = 0 OR T.InstanceId = 0) AND CTMapOverlayAssociations.ParentType = c", where c
	 * is the type's toInt value.
	 */
	@Override
	protected String getWhere() {
		StringBuilder sb = new StringBuilder();
		sb.append(mTableName);
		// Lists are matched on ListNumber instead of DataTypeIndex.
		if (mDataType != DataType.List) {
			sb.append(".");
			sb.append("DataTypeIndex");
			sb.append(" = ");
		} else if (mDataType == DataType.List) {
			sb.append(".");
			sb.append("ListNumber");
			sb.append(" = ");
		}

		sb.append(mParentTypeIndex);
		sb.append(" AND (");
		// Events test the instance on Locations; a row with InstanceId 0 matches any instance.
		if (mDataType == DataType.Event) {
			sb.append("Locations");
		} else {
			sb.append(mTableName);
		}
		sb.append(".");
		sb.append("InstanceId");
		sb.append(" = ");
		sb.append(mInstanceId);
		sb.append(" OR ");
		if (mDataType == DataType.Event) {
			sb.append("Locations");
		} else {
			sb.append(mTableName);
		}
		sb.append(".");
		sb.append("InstanceId");
		sb.append(" = 0)");

		sb.append(" AND ");
		sb.append("CTMapOverlayAssociations");
		sb.append(".");
		sb.append("ParentType");
		sb.append(" = ");
		// If this is an event that uses the location point Overlays, switch
		// the parent type to location
		if (mDataType == DataType.Event
				&& SeedPreferences.hasFlag(mDataType, mParentTypeIndex,
						OptionSettingsFlags.UseLocationAnnotations)) {
			sb.append(DataType.Location.toInt());
		}

		// Otherwise, use mDataType
		else {
			sb.append(mDataType.toInt());
		}
		// Ids are written straight into the IN list, separated by commas; an empty or null array
		// skips this clause.
		if (mDataIds != null && mDataIds.length > 0) {
			sb.append(" AND ");
			sb.append(mTableName);
			sb.append(".");
			sb.append("_id");
			sb.append(" IN (");
			sb.append(mDataIds[0]);
			for (int i = 1; i < mDataIds.length; i++) {
				sb.append(", ");
				sb.append(mDataIds[i]);
			}
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * Returns null, so this retriever sets no row order.
	 */
	@Override
	protected String getOrderBy() {
		return null;
	}
}
