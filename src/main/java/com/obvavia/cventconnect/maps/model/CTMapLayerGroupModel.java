/*
 * Models a named group of map layers for one map, built from one Content row.
 * generateMapLayerGroups loads the groups for a map id through ContentFactory; the layer list is
 * empty (null) until a caller supplies it with setLayers.
 */
package com.obvavia.cventconnect.maps.model;

import android.app.Activity;

import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTMapLayerGroupContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.ArrayList;

public class CTMapLayerGroupModel {

    public int _id;
    public String name;
    public int CTMapId;
    public String imageName;
    /**
     * Null until setLayers is called; neither the generator nor the constructor fills it.
     */
    private ArrayList<CTMapLayerModel> mLayers;

    public static ArrayList<CTMapLayerGroupModel> generateMapLayerGroups(Activity activity, final int mapId) {
        ArrayList<CTMapLayerGroupModel> mapLayerGroups = new ArrayList<CTMapLayerGroupModel>();

        Content mapLayerGroupContent = ContentFactory.getContent(activity, CTMapLayerGroupContent.class, null, new CTMapLayerGroupContent.CTMapLayerGroupInterface() {

            @Override
            public int getMapId() {
                return mapId;
            }

        });

        for (int i = 0; i < mapLayerGroupContent.getSize(); i++) {
            mapLayerGroups.add(new CTMapLayerGroupModel(mapLayerGroupContent.getRow(i)));
        }

        return mapLayerGroups;
    }

    /**
     * Reads row 0 only; Name and ImageName fall back to "" while the id columns have no default.
     */
    public CTMapLayerGroupModel(Content layerGroupsContent) {
        this._id = layerGroupsContent.getValue(0, "_id").asInteger();
        this.name = layerGroupsContent.getValue(0, "Name", "").asString();
        this.CTMapId = layerGroupsContent.getValue(0, "CTMapId").asInteger();
        this.imageName = layerGroupsContent.getValue(0, "ImageName", "").asString();
    }

    public ArrayList<CTMapLayerModel> getLayers() {
        return mLayers;
    }

    public void setLayers(ArrayList<CTMapLayerModel> layers) {
        this.mLayers = layers;
    }
}
