/*
 * Models one layer inside a layer group, with its name, image, filter visibility and an on/off
 * state that starts from the row's DefaultOn value. generateMapLayers loads the layers of a group
 * id through ContentFactory. The annotation, hot spot and overlay lists are not loaded here;
 * callers attach them with the setters, and the getters return null until then.
 */
package com.obvavia.cventconnect.maps.model;

import android.app.Activity;

import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTMapLayersContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.ArrayList;

public class CTMapLayerModel {

    public int _id;
    public String name;
    public boolean defaultOn;
    public boolean showInFilter;
    public int CTMapLayerGroupId;
    public String imageName;
    /**
     * Runtime visibility, separate from defaultOn so that toggling it never changes the stored
     * default.
     */
    private boolean mIsOn;
    /**
     * These three lists stay null until their setters are called.
     */
    private ArrayList<CTMapAnnotationModel> mAnnotations;
    private ArrayList<CTMapHotSpotModel> mHotSpots;
    private ArrayList<CTMapOverlayModel> mOverlays;
    

    public static ArrayList<CTMapLayerModel> generateMapLayers(Activity activity, final int groupId) {
        ArrayList<CTMapLayerModel> mapLayers = new ArrayList<CTMapLayerModel>();

        // The query is keyed by group id, not map id, so layers are loaded once per group.
        Content mapLayersContent = ContentFactory.getContent(activity, CTMapLayersContent.class, null, new CTMapLayersContent.CTMapLayersInterface() {

            @Override
            public int getGroupId() {
                return groupId;
            }
        });

        for (int i = 0; i < mapLayersContent.getSize(); i++) {
            mapLayers.add(new CTMapLayerModel(mapLayersContent.getRow(i)));
        }

        return mapLayers;
    }

    /**
     * Reads row 0 only; none of these columns has a default value.
     */
    public CTMapLayerModel(Content layerContent) {
        this._id = layerContent.getValue(0, "_id").asInteger();
        this.name = layerContent.getValue(0, "Name").asString();
        this.defaultOn = layerContent.getValue(0, "DefaultOn").asBoolean();
        this.showInFilter = layerContent.getValue(0, "ShowInFilter").asBoolean();
        this.CTMapLayerGroupId = layerContent.getValue(0, "CTMapLayerGroupId").asInteger();
        this.imageName = layerContent.getValue(0, "ImageName").asString();

        // A layer starts visible exactly when DefaultOn is true.
        this.mIsOn = this.defaultOn;
    }
    
    /**
     * Leaves every field at its default, so such a layer starts off and has no lists.
     */
    public CTMapLayerModel(){
    	
    }

    public boolean isOn() {
        return mIsOn;
    }

    public void setIsOn(boolean isOn) {
        this.mIsOn = isOn;
    }

    public ArrayList<CTMapAnnotationModel> getAnnotations() {
        return mAnnotations;
    }

    public ArrayList<CTMapOverlayModel> getOverlays() {
        return mOverlays;
    }

    public ArrayList<CTMapHotSpotModel> getHotSpots() {
        return mHotSpots;
    }

    public void setAnnotations(ArrayList<CTMapAnnotationModel> annotations) {
        this.mAnnotations = annotations;
    }

    public void setOverlays(ArrayList<CTMapOverlayModel> overlays) {
        this.mOverlays = overlays;
    }

    public void setHotSpots(ArrayList<CTMapHotSpotModel> hotSpots) {
        this.mHotSpots = hotSpots;
    }
}
