/*
 * Builds a query for the hot-spot shapes of one map, returning their colours, shape JSON, dispatch
 * action and drawing order. The map id travels from CTMapHotSpotsInterface under "mapId" into
 * mMapId, which getWhere then compares with the layer group's CTMapId. Rows come back sorted by
 * ZIndex.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

public class CTMapHotSpotsContent extends Content {

    String[] mProjections = { "CTMapHotSpots._id" + " AS HotSpotId",
        "CTMapLayerId",
        "CTMapHotSpots.BorderColor" + " AS BorderColor",
        "CTMapHotSpots.FillColor" + " AS FillColor",
        "CTMapHotSpots.ShapeJson" + " AS ShapeJson",
        "CTMapHotSpots.DispatchAction" + " AS DispatchAction",
        "CTMapHotSpots.ZIndex" + " AS ZIndex" };

    /**
     * Map whose hot spots are selected
     */
    int mMapId = 0;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        // Unboxing throws NullPointerException if "mapId" is absent, so the key must match the one
        // the interface writes.
        mMapId = (Integer) items.get("mapId");
    }

    @Override
    protected String[] getProjection() {
        return mProjections;
    }

    @Override
    protected String getTableJoins() {
        StringBuilder tableJoins = new StringBuilder();
        // Hot spots link to a layer and the layer to a group, and only the group holds CTMapId, so
        // both joins are needed before getWhere can filter by map; inner joins drop hot spots
        // whose layer or group is missing.
        tableJoins
            .append("CTMapHotSpots")
            .append(" JOIN ")
            .append("CTMapLayers")
            .append(" ON ")
            .append("CTMapHotSpots.CTMapLayerId")
            .append(" = ")
            .append("CTMapLayers._id")
            .append(" JOIN ")
            .append("CTMapLayerGroups")
            .append(" ON ")
            .append("CTMapLayers.CTMapLayerGroupId")
            .append(" = ")
            .append("CTMapLayerGroups._id");

        return tableJoins.toString();
    }

    @Override
    protected String getWhere() {

        return "CTMapLayerGroups.CTMapId" + " = " + mMapId;
    }

    @Override
    protected String getOrderBy() {
        // Ascending order puts lower values first: shapes with ZIndex 2, 0 and 1 come back as 0,
        // 1, 2.
        return "ZIndex" + " ASC";
    }

    public static abstract class CTMapHotSpotsInterface extends
        Content.ContentBundle {
        public abstract int getMapId();

        @Override
        protected void getItems(HashMap<String, Object> items) {
            items.put("mapId", getMapId());
        }
    }
}
