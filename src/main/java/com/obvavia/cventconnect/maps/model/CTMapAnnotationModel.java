/*
 * Models a map annotation (a named point with latitude, longitude, images and a dispatch action)
 * built from one Content row. Two static generators query ContentFactory: one for the annotations
 * of a map and one for annotations linked to data-type records, which also carry a parent type and
 * parent id. The annotation exposes its name for search and its layer, id and parent details
 * through the ICTMapItem methods.
 */
package com.obvavia.cventconnect.maps.model;

import android.app.Activity;

import com.obvavia.cventconnect.activities.interfaces.IPredicateSearchable;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTMapAnnotationsContent;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.DataTypeToMapAnnotationsContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.ArrayList;

public class CTMapAnnotationModel implements IPredicateSearchable, ICTMapItem {
    /**
     * Read from "AnnotationId"; 0 when the column has no value.
     */
    public int _id;
    public int CTMapLayerId;
    public String imageName;
    /**
     * Read from the "ImageName" column, which is separate from "AnnotationImageName" stored in
     * imageName.
     */
    public String dataImageName;
    public String name;
    public String dispatchAction;
    public double lat;
    public double lng;
    /**
     * Stays 0 and isDataType stays false unless the data-type constructor fills them.
     */
    public int parentId = 0;
    public boolean isDataType = false;
    public DataType parentType;

    /**
     * Only row 0 of the given content is read, so callers pass a single-row Content from getRow.
     * CTMapLayerId falls back to -1 and dispatchAction to "" when absent.
     */
    public CTMapAnnotationModel(Content annotationContent) {
        this._id = annotationContent.getValue(0, "AnnotationId", 0).asInteger();
        this.CTMapLayerId = annotationContent.getValue(0, "CTMapLayerId", -1).asInteger();
        this.imageName = annotationContent.getValue(0, "AnnotationImageName").asString();
        this.name = annotationContent.getValue(0, "AnnotationName").asString();
        this.dispatchAction = annotationContent.getValue(0, "AnnotationDispatchAction", "").asString();
        this.lat = annotationContent.getValue(0, "AnnotationLat").asDouble();
        this.lng = annotationContent.getValue(0, "AnnotationLng").asDouble();
        this.dataImageName = annotationContent.getValue(0, "ImageName").asString();
    }
    
    /**
     * Leaves all fields at their defaults: numbers 0, strings and parentType null, isDataType
     * false.
     */
    public CTMapAnnotationModel(){
    	
    }

    /**
     * The anonymous listener passes the parent type, its index, the instance id and the data ids
     * to DataTypeToMapAnnotationsContent. Each returned row becomes an annotation built with the
     * data-type flag, so its parent type and id are read too.
     */
    public static ArrayList<CTMapAnnotationModel> generateDataTypeMapAnnotations(final Activity activity, final DataType parentType, final int dataTypeIndex,
            final int[] dataIds, final int instanceId) {
        ArrayList<CTMapAnnotationModel> annotations = new ArrayList<CTMapAnnotationModel>();

        // Generate list of CTMapAnnotations from DataTypeToMapAnnotations
        Content dataTypeAnnotations = ContentFactory.getContent(activity, DataTypeToMapAnnotationsContent.class, null, new DataTypeToMapAnnotationsContent.DataTypeToCTMapAnnotationsListener() {
            @Override
            public DataType getDataType() {
                return parentType;
            }

            @Override
            public int getParentTypeIndex() {
                return dataTypeIndex;
            }

            @Override
            public int getInstanceId() {
                return instanceId;
            }

            @Override
            public int[] getDataIds() {
                return dataIds;
            }
        });

        for(int i = 0; i < dataTypeAnnotations.getSize(); i++){
        	CTMapAnnotationModel annotation = new CTMapAnnotationModel(dataTypeAnnotations.getRow(i), true);
        	// Forced to -1 whatever the row held, the same value the constructor uses for a
        	// missing layer id.
        	annotation.CTMapLayerId = -1;

        	annotations.add(annotation);
        }
        
        return annotations;
    }
    
    /**
     * Queries CTMapAnnotationsContent for the given map id and converts each row in order; an
     * empty result gives an empty list.
     */
    public static ArrayList<CTMapAnnotationModel> generateMapAnnotations(final Activity activity, final int mapId){
    	ArrayList<CTMapAnnotationModel> annotations = new ArrayList<CTMapAnnotationModel>();
    	
    	//Generate List of CTMapAnnotations with the given mapId
    	Content allAnnotations = ContentFactory.getContent(activity, CTMapAnnotationsContent.class, null,
        		new CTMapAnnotationsContent.CTMapAnnotationsListener() {

                    @Override
                    public int getMapId() {
                        return mapId;
                    }
                });
    	
    	for(int i = 0; i < allAnnotations.getSize(); i++){
    		CTMapAnnotationModel annotation = new CTMapAnnotationModel(allAnnotations.getRow(i));
    		annotations.add(annotation);
    	}
    	
    	return annotations;
    }

    /**
     * Calls the row constructor first, then reads ParentType and ParentId only when the flag is
     * true; with false it matches the one-argument constructor.
     */
    public CTMapAnnotationModel(Content annotationContent, boolean isFromDataType) {
        this(annotationContent);
        if(isFromDataType){
            this.isDataType = true;
            parentType = DataType.fromInt(annotationContent.getValue(0, "ParentType").asInteger());
            parentId = annotationContent.getValue(0, "ParentId").asInteger();
        }
    }

    @Override
    public String getSearchString() {
        // Search matches on the display name, which may be null if the row had none.
        return this.name;
    }

    @Override
    public int getLayerId() {
        return CTMapLayerId;
    }

    @Override
    public int getItemId() {
        return _id;
    }

    @Override
    public boolean isDataType() {
        return isDataType;
    }

    @Override
    public DataType getParentDataType() {
        return parentType;
    }

    @Override
    public int getParentId() {
        return parentId;
    }

}
