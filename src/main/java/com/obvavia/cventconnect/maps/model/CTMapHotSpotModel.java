/*
 * Models a map hot spot, a shape with border and fill colours, a dispatch action and a drawing
 * order, built from one Content row. Static generators load the hot spots of a map, or those
 * linked to data-type records, which also carry a parent type and id. The shape is stored as JSON
 * text: getShapeType reads its "type" field, getShapePoints turns a polygon's "coordinates" into
 * LatLng values, and drawCircle reads "center-point" and "radius" and adds a Circle to a
 * GoogleMap. compareTo orders hot spots by ZIndex, so a sorted list runs from lowest to highest.
 */
package com.obvavia.cventconnect.maps.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTMapHotSpotsContent;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.DataTypeToMapHotSpotContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class CTMapHotSpotModel implements ICTMapItem, Comparable<CTMapHotSpotModel> {
    
    /**
     * getShapeType returns None when the JSON is empty, cannot be parsed, or names any other type.
     */
    public static enum ShapeType {
        None, Polygon, Circle
    }
    public int _id;
    public int CTMapLayerId;
    public int borderColor;
    public int fillColor;
    public String shapeJson;
    public String dispatchAction;
    public int ZIndex;
    public int parentId = 0;
    public boolean isDataType = false;
    public DataType parentType;

    /**
     * The colour columns go through Color.parseColor, which throws IllegalArgumentException for a
     * string it does not recognise, so a bad colour fails the whole construction. CTMapLayerId
     * defaults to -1 and dispatchAction to "".
     */
    public CTMapHotSpotModel(Content hotSpotContent) {
        this._id = hotSpotContent.getValue(0, "HotSpotId", 0).asInteger();
        this.CTMapLayerId = hotSpotContent.getValue(0, "CTMapLayerId", -1).asInteger();
        this.borderColor = Color.parseColor(hotSpotContent.getValue(0, "BorderColor").asString());
        this.fillColor = Color.parseColor(hotSpotContent.getValue(0, "FillColor").asString());
        this.shapeJson = hotSpotContent.getValue(0, "ShapeJson").asString();
        this.dispatchAction = hotSpotContent.getValue(0, "DispatchAction", "").asString();
        this.ZIndex = hotSpotContent.getValue(0, "ZIndex").asInteger();
    }

    /**
     * The listener passes the parent type, its index, the instance id and the data ids to
     * DataTypeToMapHotSpotContent; each row is built with the data-type flag set.
     */
    public static ArrayList<CTMapHotSpotModel> generateDataTypeMapHotSpots(final Activity activity, final DataType parentType, final int dataTypeIndex,
            final int[] dataIds, final int instanceId) {
        ArrayList<CTMapHotSpotModel> hotSpots = new ArrayList<CTMapHotSpotModel>();

        Content dataTypeHotSpots = ContentFactory.getContent(activity, DataTypeToMapHotSpotContent.class, null, new DataTypeToMapHotSpotContent.DataTypeToCTMapHotSpotListener() {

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
        for (int i = 0; i < dataTypeHotSpots.getSize(); i++) {
            CTMapHotSpotModel hotSpot = new CTMapHotSpotModel(dataTypeHotSpots.getRow(i), true);
            // Overrides any layer id from the row with -1.
            hotSpot.CTMapLayerId = -1;
            hotSpots.add(hotSpot);
        }

        return hotSpots;
    }

    /**
     * Rows come back in query order; sort with compareTo if drawing order matters.
     */
    public static ArrayList<CTMapHotSpotModel> generateMapHotSpots(final Activity activity, final int mapId) {
        ArrayList<CTMapHotSpotModel> hotspots = new ArrayList<CTMapHotSpotModel>();

        // Generate List of CTMapHotSpots with the given mapId
        Content allHotSpots = ContentFactory.getContent(activity, CTMapHotSpotsContent.class, null, new CTMapHotSpotsContent.CTMapHotSpotsInterface() {

            @Override
            public int getMapId() {
                return mapId;
            }

        });

        for (int i = 0; i < allHotSpots.getSize(); i++) {
            CTMapHotSpotModel hotSpot = new CTMapHotSpotModel(allHotSpots.getRow(i));
            hotspots.add(hotSpot);
        }

        return hotspots;
    }

    /**
     * Runs the row constructor first, then adds the parent type and id only when the flag is true.
     */
    public CTMapHotSpotModel(Content hotSpotContent, boolean isFromDataType) {
        this(hotSpotContent);
        if (isFromDataType) {
            this.isDataType = isFromDataType;
            this.parentType = DataType.fromInt(hotSpotContent.getValue(0, "ParentType").asInteger());
            this.parentId = hotSpotContent.getValue(0, "ParentId").asInteger();
        }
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
    public int getParentId() {
        return parentId;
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
    public int compareTo(CTMapHotSpotModel arg0) {
        // A negative result puts this hot spot first, e.g. ZIndex 2 against 5 gives -3.
        return this.ZIndex - arg0.ZIndex;
    }
    
    public ShapeType getShapeType(){
    	if(!StringUtils.isNullOrEmpty(shapeJson)){
			JsonNode mNode = null;
			try {
				// A new parser is created on every call; the result is not cached.
				JsonParser mPar = new MappingJsonFactory().createJsonParser(shapeJson);
				mNode = mPar.readValueAsTree().get("type");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// JsonNode.toString returns the JSON text, so a string value keeps its quotes, e.g.
			// {"type":"Polygon"} gives "\"Polygon\"", hence the quoted literals below.
			String type = mNode != null ? mNode.toString() : "";
			
			if(type.equals("\"Polygon\"")){
				return ShapeType.Polygon;
			}else if(type.equals("\"Circle\"")){
				return ShapeType.Circle;
			}
		}
    	
    	return ShapeType.None;
    }

    /**
     * Expects "coordinates" to be an array of objects with "lat" and "lng", and keeps their order,
     * e.g. [{"lat":1,"lng":2}] gives one LatLng(1, 2). Empty JSON or no coordinates field gives an
     * empty list; unlike getShapeType, parse errors are thrown to the caller.
     */
    public ArrayList<LatLng> getShapePoints() throws IOException {
        ArrayList<LatLng> result = new ArrayList<LatLng>();

        JsonNode mNode = null;
        if (!StringUtils.isNullOrEmpty(shapeJson)) {
        	JsonParser mPar = new MappingJsonFactory().createJsonParser(shapeJson);
            mNode = mPar.readValueAsTree().get("coordinates");

            if (mNode != null) {
                for (JsonNode node : mNode) {
                    double lat = node.get("lat").getDoubleValue();
                    double lng = node.get("lng").getDoubleValue();
                    result.add(new LatLng(lat, lng));
                }
            }
        }

        return result;
    }
    
    public Circle drawCircle(GoogleMap map, Context context){
    	double lat = 0;
    	double lng = 0;
    	int radius = 0;
    	
    	JsonParser jp;
		try {
			// The JSON is parsed twice, once for "center-point" and once for "radius". Only
			// IOException is caught, and after one the 0 defaults remain, so a circle centred at
			// 0,0 with radius 0 is still added.
			jp = new MappingJsonFactory().createJsonParser(shapeJson);
			JsonNode mNode = jp.readValueAsTree().get("center-point");
			
			lat = mNode.get("lat").getDoubleValue();
			lng = mNode.get("lng").getDoubleValue();
			
			jp = new MappingJsonFactory().createJsonParser(shapeJson);
			mNode = jp.readValueAsTree().get("radius");
			// Read as an int, so a fractional radius in the JSON loses its fraction; CircleOptions
			// takes the radius in metres.
			radius = mNode.getIntValue();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	CircleOptions circleOptions = new CircleOptions();
		circleOptions.fillColor(fillColor)
					 .strokeColor(borderColor)
					 .strokeWidth(SeedUtils.getScaledPixels(1, context))
					 .radius(radius).center(new LatLng(lat,lng));
		// The circle is added to the map at once; callers keep the returned handle to change or
		// remove it.
		Circle circle = map.addCircle(circleOptions);
    	
    	return circle;
    }

}
