/*
 * Builds a query for the layers of one layer group, read from CTMapLayers, filtered on
 * CTMapLayerGroupId and sorted by SortID. The group id moves from getItems under "GroupId" into
 * mGroupId, which getWhere uses, so queryArguments must run before getWhere.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

public class CTMapLayersContent extends Content {
    String[] mProjections = { "_id", "Name",
        "DefaultOn", "ShowInFilter",
        "CTMapLayerGroupId", "ImageName" };

    // Layer group whose layers are selected
    int mGroupId;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        // Set group ID to retrieve sublayers
        mGroupId = (Integer) items.get("GroupId");
    }

    @Override
    protected String[] getProjection() {
        return mProjections;
    }

    @Override
    protected String getTableJoins() {
        StringBuilder tableJoins = new StringBuilder();
        tableJoins.append("CTMapLayers");

        return tableJoins.toString();
    }

    @Override
    protected String getWhere() {
        // Example: a group id of 5 gives CTMapLayerGroupId = 5.
        return "CTMapLayerGroupId" + " = " + mGroupId;
    }

    @Override
    protected String getOrderBy() {
        StringBuilder orderBy = new StringBuilder();
        // SortID is not in the projection, but SQL can still sort on it because it is a column of
        // the queried table.
        orderBy.append("SortID ASC");

        return orderBy.toString();
    }

    public static abstract class CTMapLayersInterface extends
        Content.ContentBundle {
        public abstract int getGroupId();

        @Override
        protected void getItems(HashMap<String, Object> items) {

            // Put group ID to retrieve sublayers
            items.put("GroupId", getGroupId());

            // The inherited getItems runs after the group id is stored, so it receives a map that
            // already holds "GroupId".
            super.getItems(items);
        }
    }
}
