/*
 * Builds a query for a single row of CTMaps, chosen by _id. MapContentInterface puts the id under
 * "MapId", queryArguments copies it into mMapId, and getWhere builds the filter from it, so the
 * calls must come in that order.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

public class CTMapContent extends Content {
    public String[] mProjections = { "_id", "Name", "DomainId",
        "InitialZoom", "MinZoom", "MaxZoom",
        "CenterLat", "CenterLng", "Rotation",
        "RotationEnabled", "PitchEnabled", "LayersEnabled",
        "SearchEnabled", "DropPinsEnabled",
        "FindMeEnabled", "BaseTilesEnabled",
        "RemoteBaseTiles", "NorthLatBoundary",
        "SouthLatBoundary", "EastLngBoundary",
        "WestLngBoundary", "FitToBounds" };

    /**
     * Table and join string modifier for each SQL Query
     */
    String mTableJoins = "CTMaps";

    /**
     * ID for a specific map
     */
    int mMapId = -1;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        // A missing "MapId" entry throws NullPointerException on unboxing instead of leaving the
        // -1 default in place.
        mMapId = (Integer) items.get("MapId");
    }

    @Override
    public String[] getProjection() {
        return mProjections;
    }

    @Override
    public String getTableJoins() {
        return mTableJoins;
    }

    @Override
    public String getWhere() {

        // Example: with a map id of 7 this yields _id = 7; before queryArguments runs it yields
        // _id = -1.
        return "_id" + " = " + mMapId;
    }

    @Override
    public String getOrderBy() {
        return null;
    }

    public static abstract class MapContentInterface extends
        Content.ContentBundle {

        public abstract int getMapId();

        @Override
        protected void getItems(HashMap<String, Object> items) {
            items.put("MapId", getMapId());
        }

    }
}
