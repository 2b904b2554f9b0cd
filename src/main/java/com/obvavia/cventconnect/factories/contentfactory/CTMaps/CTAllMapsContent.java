/*
 * Describes a query over the CTMaps table that returns every map row with its zoom, centre,
 * rotation, boundary and feature-toggle columns. It reads no arguments, so the query has no filter
 * and no ordering.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

/**
 * Content object for retrieving the details of all maps.
 */
public class CTAllMapsContent extends Content {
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
     * Leaves the items map unread, because the query selects all maps and has no field to fill; a
     * call in any order is harmless.
     */
    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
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
        return null;
    }

    @Override
    public String getOrderBy() {
        return null;
    }

}
