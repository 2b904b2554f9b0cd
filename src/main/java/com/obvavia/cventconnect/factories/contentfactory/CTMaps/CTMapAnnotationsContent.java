/*
 * Builds a query for the annotations that belong to one map. The nested listener stores the map id
 * under "mapId", queryArguments copies it into mMapId, and getWhere turns it into a filter on the
 * joined layer group, so queryArguments must run before getWhere. Annotation columns come back
 * under Annotation-prefixed aliases.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

public class CTMapAnnotationsContent extends Content {

    /**
     * Columns are qualified with the table name because the joined CTMapLayers and
     * CTMapLayerGroups tables also have _id, Name and ImageName columns; the aliases give each
     * result column a distinct name.
     */
    String[] mProjections = { "CTMapAnnotations._id"
        + " AS AnnotationId",
        "CTMapLayerId",
        "CTMapAnnotations.ImageName" + " AS AnnotationImageName",
        "CTMapAnnotations.Name" + " AS AnnotationName",
        "CTMapAnnotations.DispatchAction" + " AS AnnotationDispatchAction",
        "CTMapAnnotations.Lat" + " AS AnnotationLat",
        "CTMapAnnotations.Lng" + " AS AnnotationLng", };

    /**
     * Map whose annotations are selected
     */
    int mMapId = 0;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        // Unboxing throws NullPointerException if the "mapId" entry is missing, so this key must
        // match the one the listener's getItems writes.
        mMapId = (Integer) items.get("mapId");
    }

    @Override
    protected String[] getProjection() {
        return mProjections;
    }

    @Override
    protected String getTableJoins() {
        // An annotation points to a layer and a layer to a group, and only the group carries
        // CTMapId, so both joins are needed to filter by map. Inner joins drop any annotation
        // whose layer or group row is absent.
        StringBuilder tableJoins = new StringBuilder();
        tableJoins
            .append("CTMapAnnotations")
            .append(" JOIN ")
            .append("CTMapLayers")
            .append(" ON ")
            .append("CTMapAnnotations.CTMapLayerId")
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
        return null;
    }

    public static abstract class CTMapAnnotationsListener extends
        Content.ContentBundle {
        public abstract int getMapId();

        @Override
        protected void getItems(HashMap<String, Object> items) {
            items.put("mapId", getMapId());
        }
    }
}
