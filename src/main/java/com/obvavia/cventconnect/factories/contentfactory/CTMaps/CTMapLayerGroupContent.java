/*
 * Builds a query for the layer groups of one map, read straight from CTMapLayerGroups and filtered
 * on CTMapId. The id is passed under "MapId" by the nested interface and must be read by
 * queryArguments before getWhere uses it.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

public class CTMapLayerGroupContent extends Content {

    private String[] mProjections = { "_id",
        "Name", "CTMapId",
        "ImageName" };

    private int mMapId;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        // Unboxing throws NullPointerException if "MapId" is absent.
        mMapId = (Integer) items.get("MapId");
    }

    @Override
    protected String[] getProjection() {
        return mProjections;
    }

    @Override
    protected String getTableJoins() {
        return "CTMapLayerGroups";
    }

    @Override
    protected String getWhere() {
        // Example: a map id of 3 gives CTMapId = 3.
        return "CTMapId" + " = " + mMapId;
    }

    @Override
    protected String getOrderBy() {
        return null;
    }

    public static abstract class CTMapLayerGroupInterface extends
        Content.ContentBundle {
        public abstract int getMapId();

        @Override
        protected void getItems(HashMap<String, Object> items) {
            items.put("MapId", getMapId());
        }
    }
}
