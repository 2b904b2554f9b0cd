/*
 * Builds a query for the image overlays of one map, returning each overlay's image name, its four
 * edge coordinates and its Zindex. The id is written under "mapLayerId" by CTMapOverlayInterface,
 * read into mMapId by queryArguments, and compared with the layer group's CTMapId in getWhere.
 * Rows are sorted by Zindex.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

public class CTMapOverlaysContent extends Content {

    String[] mProjections = { "CTMapOverlays._id" + " AS OverlayId",
        "CTMapLayerId",
        "CTMapOverlays.ImageName" + " AS OverlayImageName",
        "CTMapOverlays.NorthLatEdge" + " AS NorthLatEdge",
        "CTMapOverlays.SouthLatEdge" + " AS SouthLatEdge",
        "CTMapOverlays.EastLngEdge" + " AS EastLngEdge",
        "CTMapOverlays.WestLngEdge" + " AS WestLngEdge",
        "CTMapOverlays.WestLngEdge" + " AS WestLngEdge",
        "CTMapOverlays.Zindex" + " AS Zindex" };

    /**
     * Map whose overlays are selected
     */
    int mMapId = 0;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        // Unboxing throws NullPointerException if "mapLayerId" is absent; the key must match the
        // one getItems writes.
        mMapId = (Integer) items.get("mapLayerId");
    }

    @Override
    protected String[] getProjection() {
        return mProjections;
    }

    @Override
    protected String getTableJoins() {
        StringBuilder tableJoins = new StringBuilder();
        // Overlays link to a layer and the layer to a group, and only the group holds CTMapId, so
        // both joins are needed to filter by map; inner joins drop overlays whose layer or group
        // is missing.
        tableJoins
            .append("CTMapOverlays")
            .append(" JOIN ")
            .append("CTMapLayers")
            .append(" ON ")
            .append("CTMapOverlays.CTMapLayerId")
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
        // Sorting uses the Zindex alias from the projection, so lower values come first, for
        // example 0 before 4.
        return "Zindex" + " ASC";
    }

    public static abstract class CTMapOverlayInterface extends
        Content.ContentBundle {

        public abstract int getMapId();

        @Override
        protected void getItems(HashMap<String, Object> items) {
            // The value stored is the result of getMapId, and getWhere compares it with
            // CTMapLayerGroups.CTMapId.
            items.put("mapLayerId", getMapId());
        }
    }
}
