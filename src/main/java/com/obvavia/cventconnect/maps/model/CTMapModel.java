/*
 * Builds an in-memory model of one map from the database: its settings row, layer groups, layers,
 * annotations, overlays, hot spots and drop pins, plus pseudo layers for data-type items and one
 * dynamic point. generateMapModel is the entry point: it reads the settings row, loads every item
 * kind into the "all" lists, copies items onto their layers by layer id, injects data-type items
 * into the first layer group, then builds the active lists from the default-on layers. After that,
 * filter and the toggle methods each replace the active lists with newly filtered copies, and
 * getGlobalBounds reads those active lists to compute a bounding box.
 */
package com.obvavia.cventconnect.maps.model;

import android.app.Activity;
import android.database.Cursor;
import android.util.SparseArray;

import com.obvavia.cventconnect.activities.interfaces.IPredicateSearchable;
import com.obvavia.cventconnect.dispatch.URIBuilder;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.MapActionSource;
import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTMapContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;
import com.obvavia.cventconnect.util.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Lists;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CTMapModel {

	private static final int DETAIL_MAP_DEFAULT_ZOOM = 15;

	/**
	 * Set only by generateMapModel and otherwise only read back through getDataType and
	 * getDataTypeIndex.
	 */
	private DataType mDataType;
	private int mDataTypeIndex;
	
	public int _id;
	
	public String domainId;
	public String name;
	public int initialZoom;
	public int minZoom;
	public int maxZoom;
	public double centerLat;
	public double centerLng;
	public double rotation;
	public boolean rotationEnabled;
	public boolean pitchEnabled;
	public boolean layersEnabled;
	public boolean searchEnabled;
	public boolean dropPinsEnabled;
	public boolean findMeEnabled;
	public boolean baseTilesEnabled;
	public String remoteBaseTiles;
	public double northLatBoundary;
	public double southLatBoundary;
	public double eastLngBoundary;
	public double westLngBoundary;
	public boolean fitToBounds;
	public MapActionSource actionSource;	
	public boolean isFromDataType = false;

	/**
	 * Keyed by getItemId; SparseArray.append falls back to put for a key that is not larger than
	 * the last one, so re-appending an annotation replaces its entry rather than duplicating it.
	 */
	public SparseArray<CTMapAnnotationModel> allAnnotationsMap = new SparseArray<CTMapAnnotationModel>();
	/**
	 * Keyed by drop pin _id and filled by setDropPins; a later setDropPins call adds to it without
	 * removing earlier entries.
	 */
	public SparseArray<CTMapDropPinModel> dropPinsMap = new SparseArray<CTMapDropPinModel>();
	
	/**
	 * The all lists keep every item, pseudo-layer items included, and are the source that filter
	 * and toggleLayerVisibility rebuild from.
	 */
	public ArrayList<CTMapAnnotationModel> allAnnotations = new ArrayList<CTMapAnnotationModel>();
	public ArrayList<CTMapHotSpotModel> allHotSpots = new ArrayList<CTMapHotSpotModel>();
	public ArrayList<CTMapOverlayModel> allOverlays = new ArrayList<CTMapOverlayModel>();
	/**
	 * Stays null until filter or a toggle method runs; generateMapModel runs
	 * toggleLayerVisibility, so a model from it always has these lists set.
	 */
	public ArrayList<CTMapAnnotationModel> activeAnnotations;
	
	public ArrayList<CTMapHotSpotModel> activeHotSpots;
	public ArrayList<CTMapOverlayModel> activeOverlays;
	public ArrayList<CTMapDropPinModel> activeDropPins;//All active drop pins, narrowed by filter(String)
	
	private ArrayList<CTMapLayerGroupModel> mMapLayerGroups;
	/**
	 * Null until setDropPins runs; filter and toggleLayerVisibility read it.
	 */
	private ArrayList<CTMapDropPinModel> mDropPins;// All drop pins on the map, contains all pins from every dropPinType
	
	//last cursor passed to toggleDataListVisibility
	public Cursor listCursor;
	

	
	/**
	 * Copies the single settings row (row 0) into the public fields; the zoom, centre and boundary
	 * reads pass a fallback value such as -1, 0 or 100.
	 */
	public CTMapModel(Content mapContent, MapActionSource actionsource) {
		
		actionSource = actionsource;
		_id = mapContent.getValue(0, "_id").asInteger();
		domainId = mapContent.getValue(0, "DomainId").asString();
		name = mapContent.getValue(0, "Name").asString();
		initialZoom = mapContent.getValue(0, "InitialZoom",-1).asInteger();
		minZoom = mapContent.getValue(0, "MinZoom",0).asInteger();
		maxZoom = mapContent.getValue(0, "MaxZoom",100).asInteger();
		centerLat = mapContent.getValue(0, "CenterLat",-1).asDouble();
		centerLng = mapContent.getValue(0, "CenterLng",-1).asDouble();
		rotation = mapContent.getValue(0, "Rotation",0).asDouble();
		rotationEnabled = mapContent.getValue(0, "RotationEnabled").asBoolean();
		pitchEnabled = mapContent.getValue(0, "PitchEnabled").asBoolean();
		layersEnabled = mapContent.getValue(0, "LayersEnabled").asBoolean();
		searchEnabled = mapContent.getValue(0, "SearchEnabled").asBoolean();
		dropPinsEnabled = mapContent.getValue(0, "DropPinsEnabled").asBoolean();
		findMeEnabled = mapContent.getValue(0, "FindMeEnabled").asBoolean();
		baseTilesEnabled = mapContent.getValue(0, "BaseTilesEnabled").asBoolean();
		remoteBaseTiles = mapContent.getValue(0, "RemoteBaseTiles","").asString();
		northLatBoundary = mapContent.getValue(0, "NorthLatBoundary",-1).asDouble();
		southLatBoundary = mapContent.getValue(0, "SouthLatBoundary",-1).asDouble();
		eastLngBoundary = mapContent.getValue(0, "EastLngBoundary",-1).asDouble();
		westLngBoundary = mapContent.getValue(0, "WestLngBoundary",-1).asDouble();
		fitToBounds = mapContent.getValue(0, "FitToBounds",0).asBoolean();
		
		// Runs only after every field has been read, so any new field must be read above this
		// line.
		mapContent.clearContent();
		
	}	
	
	/**
	 * The order matters: items must be loaded before they are attached to layers, layer groups
	 * must exist before the data-type pseudo layer is added to group 0, and toggleLayerVisibility
	 * must run before the active lists are sorted, since they are null until then.
	 */
	public static CTMapModel generateMapModel(Activity activity, final int mapId, MapActionSource actionSource, int[]values, DataType dataType, int dataTypeIndex, int instanceId) {
		
		CTMapModel map = new CTMapModel(getMapContent(activity,mapId), actionSource);
		map.mDataType = dataType;
		map.mDataTypeIndex = dataTypeIndex;
		map.setLayerGroups(CTMapLayerGroupModel.generateMapLayerGroups(activity, mapId));
		map.setAnnotations(CTMapAnnotationModel.generateMapAnnotations(activity, mapId));
		map.setOverlays(CTMapOverlayModel.generateMapOverlays(activity, mapId));
		map.setHotSpots(CTMapHotSpotModel.generateMapHotSpots(activity, mapId));
		// Drop pins are looked up by the domainId the constructor just read, and the map is passed
		// in as well.
		map.setDropPins(CTMapDropPinModel.generateDropPins(activity, map.domainId, map));
		
		for (CTMapLayerGroupModel group : map.mMapLayerGroups) {
			
			group.setLayers(CTMapLayerModel.generateMapLayers(activity, group._id));
			for (CTMapLayerModel layer : group.getLayers()) {
				// Collections2.filter returns a lazy view, so Lists.newArrayList copies it; each
				// layer then holds only the items whose layer id equals its _id, for example layer
				// 5 gets only items with layer id 5.
				layer.setAnnotations(Lists.newArrayList(Collections2.filter(map.allAnnotations, new MapItemLayerIdPredicate(layer._id))));
				layer.setOverlays(Lists.newArrayList(Collections2.filter(map.allOverlays, new MapItemLayerIdPredicate(layer._id))));
				layer.setHotSpots(Lists.newArrayList(Collections2.filter(map.allHotSpots, new MapItemLayerIdPredicate(layer._id))));
			}
		}
		
		// Runs after layer attachment, so the data-type items are not copied onto the real layers;
		// they live only in the pseudo layer with id -1.
		generateDataTypeItems(activity, map, actionSource, values, dataType, dataTypeIndex,instanceId);
		
		// The pseudo layer is flagged defaultOn, so its id -1 is among the ids passed here.
		map.toggleLayerVisibility(map.getDefaultOnLayers());
		
		// Each active list is a separate copy built by toggleLayerVisibility, so it is sorted
		// separately from its all list.
		Collections.sort(map.allOverlays);
		Collections.sort(map.activeOverlays);
		Collections.sort(map.allHotSpots);
		Collections.sort(map.activeHotSpots);
		
		return map;
	}

	
	/**
	 * Groups items into lists keyed by layer id; items with layer ids 3, 3, 7 give {3: [a, b], 7:
	 * [c]}, with each list in input order.
	 */
	private static HashMap<Integer, ArrayList> sortMapItemsByLayer(ArrayList<? extends ICTMapItem> allItems) {
		
		HashMap<Integer, ArrayList> itemLayerMap = new HashMap<Integer, ArrayList>();
		
		for (ICTMapItem mapItem : allItems) {
			if (itemLayerMap.containsKey(mapItem.getLayerId())) {
				itemLayerMap.get(mapItem.getLayerId()).add(mapItem);
			}
			else {
				ArrayList annotationList = new ArrayList<ICTMapItem>();
				annotationList.add(mapItem);
				itemLayerMap.put(mapItem.getLayerId(), annotationList);
			}
		}
		
		return itemLayerMap;
	}
	
	/**
	 * Adds to the list rather than replacing it, so repeated calls accumulate items.
	 */
	private void setHotSpots(ArrayList<CTMapHotSpotModel> ctMapHotSpotModels) {
		allHotSpots.addAll(ctMapHotSpotModels);
	}
	
	private void setOverlays(ArrayList<CTMapOverlayModel> overlays) {
		allOverlays.addAll(overlays);
	}
	
	/**
	 * The loop walks the whole allAnnotations list, not only the new items; entries already in the
	 * SparseArray are simply overwritten.
	 */
	private void setAnnotations(ArrayList<CTMapAnnotationModel> annotationModels) {
		allAnnotations.addAll(annotationModels);
		
		for(CTMapAnnotationModel annotation : allAnnotations){
			allAnnotationsMap.append(annotation.getItemId(), annotation);
		}
	}

	//Single pin detail model
	public static CTMapModel generateDataDetailMapModel(Activity activity, int mapId, int value, DataType dataType,int dataTypeIndex, int instanceId) {
		
		int[] values = {value};
		CTMapModel map = CTMapModel.generateMapModel(activity, mapId, MapActionSource.ListAction, values, dataType, dataTypeIndex, instanceId);
		map.searchEnabled = false;
		map.layersEnabled = false;
		map.findMeEnabled = false;
		map.dropPinsEnabled = false;
		map.pitchEnabled = false;
		map.rotationEnabled = false;
		
		return map;
	}
	
	//Injects the pseudo data into the model objects
	private static void generateDataTypeItems(Activity activity, CTMapModel map, MapActionSource actionSource,int[]values, DataType datatype, int dataTypeIndex, int instanceId) {
		
		// With no action source or data type, a negative index, no layer groups or an instanceId
		// below 1, the map gets no pseudo layer.
		if (actionSource == null || datatype == null || dataTypeIndex < 0 || map.getLayerGroups().size() == 0 || instanceId < 1)
			return;
		
		// Id -1 keeps this layer apart from stored layers and from the dynamic layer (-2).
		// showInFilter false hides it from the layer list, and defaultOn true puts it into
		// getDefaultOnLayers.
		CTMapLayerModel pseudoLayer =  new CTMapLayerModel();
		pseudoLayer._id = -1;
		pseudoLayer.name = "DataTypeLayer";
		pseudoLayer.showInFilter = false;
		pseudoLayer.defaultOn = true;
		pseudoLayer.setIsOn(true);
		pseudoLayer.CTMapLayerGroupId = 1;
		pseudoLayer.setAnnotations(CTMapAnnotationModel.generateDataTypeMapAnnotations(activity, datatype, dataTypeIndex, values,instanceId));
		pseudoLayer.setHotSpots(CTMapHotSpotModel.generateDataTypeMapHotSpots(activity, datatype, dataTypeIndex, values,instanceId));
		pseudoLayer.setOverlays(CTMapOverlayModel.generateDataTypeMapOverlays(activity, datatype, dataTypeIndex, values,instanceId));
		
		map.allAnnotations.addAll(pseudoLayer.getAnnotations());
		
		// Re-appends every annotation, not only the data-type ones; existing keys are overwritten.
		for(CTMapAnnotationModel annotation : map.allAnnotations){
			map.allAnnotationsMap.append(annotation.getItemId(), annotation);
		}		
		
		map.allOverlays.addAll(pseudoLayer.getOverlays());
		
		map.allHotSpots.addAll(pseudoLayer.getHotSpots());
			
		// Always added to the group at index 0, whatever its CTMapLayerGroupId says.
		map.getLayerGroups().get(0).getLayers().add(pseudoLayer);
		
	}

	//Returns a content wrapper used for retrieving data from the database
	private static Content getMapContent(Activity activity, final int mapId) {
		// The anonymous interface captures mapId, which is why the parameter is final.
		Content content = ContentFactory.getContent(activity, CTMapContent.class, null, new CTMapContent.MapContentInterface() {
			@Override
			public int getMapId() {
				return mapId;
			}
		});
		return content;
	}

	/**
	 * Adds one annotation on a new layer -2 and puts it straight into activeAnnotations so it
	 * shows without re-running a toggle. It needs non-empty packageName, lat and lng and at least
	 * one layer group, and activeAnnotations must already be set. Double.valueOf throws
	 * NumberFormatException for text such as "abc". A second call adds another layer -2 and
	 * another annotation with _id 1.
	 */
	public void setDynamicPoint(String packageName, String title, String lat, String lng, String link) {

		if (StringUtils.isNullOrEmpty(packageName) || StringUtils.isNullOrEmpty(lat) || StringUtils.isNullOrEmpty(lng) || mMapLayerGroups.size() == 0)
			return;
 
		CTMapLayerModel pseudoLayer =  new CTMapLayerModel();
		pseudoLayer._id = -2;
		pseudoLayer.name = "DynamicLayer";
		pseudoLayer.showInFilter = false;
		pseudoLayer.defaultOn = true;
		pseudoLayer.setIsOn(true);
		pseudoLayer.CTMapLayerGroupId = 1;
		
		CTMapAnnotationModel annotation = new CTMapAnnotationModel();
		annotation._id = 1;
		annotation.name = title;
		annotation.lat = Double.valueOf(lat);
		annotation.lng = Double.valueOf(lng);
		// Matches the pseudo layer's _id, so the annotation belongs to layer -2.
		annotation.CTMapLayerId = -2;
		annotation.dispatchAction = URIBuilder.buildOpenUrlUri(packageName, link);
		
		ArrayList<CTMapAnnotationModel> annotations = new ArrayList<CTMapAnnotationModel>();
		annotations.add(annotation);
	
		pseudoLayer.setAnnotations(annotations);
		mMapLayerGroups.get(0).getLayers().add(pseudoLayer);
		
		allAnnotations.add(annotation);
		allAnnotationsMap.append(annotation.getItemId(), annotation);
		activeAnnotations.add(annotation);
		
	}
	
	/**
	 * Annotations and drop pins are narrowed from the full lists by a case-insensitive substring
	 * match, ignoring layer visibility; "hall" keeps "Main Hall". An empty search keeps
	 * everything, because every string contains "". search must not be null, since SearchPredicate
	 * lowercases it.
	 */
	public void filter(String search) {

		//drawable items
		activeOverlays = allOverlays;
		// Overlays and hot spots are not searched; the active fields point at the all lists
		// themselves, so sorting an active list afterwards also sorts the matching all list.
		activeHotSpots = allHotSpots;
		
		//map & list items
		activeAnnotations = Lists.newArrayList(Collections2.filter(allAnnotations, new SearchPredicate(search)));
		activeDropPins = Lists.newArrayList(Collections2.filter(mDropPins, new SearchPredicate(search)));
	}
	
	/**
	 * Rebuilds annotations, overlays and hot spots from the full lists, keeping items whose layer
	 * id is in activeLayerIds; duplicate ids do no harm because the predicate stores them as map
	 * keys.
	 */
	public void toggleLayerVisibility(ArrayList<Integer> activeLayerIds) {
		
		//map items
		activeAnnotations = Lists.newArrayList(Collections2.filter(allAnnotations, new LayerTogglePredicate(activeLayerIds)));
		activeOverlays = Lists.newArrayList(Collections2.filter(allOverlays, new LayerTogglePredicate(activeLayerIds)));
		activeHotSpots = Lists.newArrayList(Collections2.filter(allHotSpots, new LayerTogglePredicate(activeLayerIds)));
		
		//drop pins are not filtered by layer
		activeDropPins = mDropPins;
		
	}
	
	/**
	 * The predicate is built from the current active list before the field is reassigned, and the
	 * filtered view is copied at once, so it tests against the previous list. Non-data-type items
	 * stay only if they were already active; data-type items stay when their parent id appears in
	 * the cursor's _id column, for example rows 4 and 9 keep items with parent 4 or 9.
	 */
	public void toggleDataListVisibility(Cursor cursor) {
		listCursor = cursor;
		
		//map items
		activeAnnotations = Lists.newArrayList(Collections2.filter(allAnnotations, new DataTypeTogglePredicate(cursor, activeAnnotations)));
		activeOverlays = Lists.newArrayList(Collections2.filter(allOverlays, new DataTypeTogglePredicate(cursor, activeOverlays)));
		activeHotSpots = Lists.newArrayList(Collections2.filter(allHotSpots, new DataTypeTogglePredicate(cursor, activeHotSpots)));
	}
	
	/**
	 * Narrows the current active lists, not the full lists, so repeated calls only ever remove
	 * items. Non-data-type items always survive, and data-type items survive only if they match
	 * this parent. toggleLayerVisibility rebuilds the lists from the full set.
	 */
	public void toggleDataTypeItemVisibility(int itemId, DataType dataType) {

		//map items 
		activeAnnotations = Lists.newArrayList(Collections2.filter(activeAnnotations, new DataTypeItemTogglePredicate(itemId, dataType)));
		activeOverlays = Lists.newArrayList(Collections2.filter(activeOverlays, new DataTypeItemTogglePredicate(itemId, dataType)));
		activeHotSpots = Lists.newArrayList(Collections2.filter(activeHotSpots, new DataTypeItemTogglePredicate(itemId, dataType)));
	}

	/**
	 * Walks every layer of every group, including pseudo layers -1 and -2, which are always
	 * flagged defaultOn.
	 */
	public ArrayList<Integer> getDefaultOnLayers() {
		
		ArrayList<Integer> active = new ArrayList<Integer>();
	
		for (CTMapLayerGroupModel group : mMapLayerGroups) {

			for (CTMapLayerModel layer : group.getLayers()) {
				
				if(layer.defaultOn) active.add(layer._id);
			}
		}
		
		return active;
	}
	
	public ArrayList<CTMapLayerGroupModel> getLayerGroups() {
		
		return mMapLayerGroups;
	}
	
	public ArrayList<CTMapDropPinModel> getDropPins() {
		return mDropPins;
	}
	
	/**
	 * Sorts in place and returns the same list object, not a copy.
	 */
	public ArrayList<CTMapHotSpotModel> getSortedActiveHotSpots() {
		
		Collections.sort(activeHotSpots);
		return activeHotSpots;
	}
	
	public ArrayList<CTMapOverlayModel> getSortedActiveOverlays() {
		
		Collections.sort(activeOverlays);
		return activeOverlays;
	}
	
	/**
	 * Returns {west, north, east, south}. It starts from 1e7, -1e7, -1e7, 1e7 so any real
	 * coordinate replaces them, and with no active items those values come back unchanged. For
	 * example, annotations at (lat 10, lng 20) and (lat 12, lng 18) give {18, 12, 20, 10}.
	 */
	public double[] getGlobalBounds() {
		
		double bounds[] = {1e7,-1e7,-1e7,1e7};

		//for only single item on the map
		if(activeDropPins.size() + activeAnnotations.size() + activeOverlays.size() + activeHotSpots.size() <= 1) {
			
			if(activeDropPins.size() == 1) {
				bounds[0] = activeDropPins.get(0).lng;//western longitude
				bounds[1] = activeDropPins.get(0).lat;//northern latitude
				bounds[2] = activeDropPins.get(0).lng;//eastern longitude
				bounds[3] = activeDropPins.get(0).lat;//southern latitude
				
			} else if(activeAnnotations.size() == 1) {
				bounds[0] = activeAnnotations.get(0).lng;//westerm longitude
				bounds[1] = activeAnnotations.get(0).lat;//northern latitude
				bounds[2] = activeAnnotations.get(0).lng;//eastern longitude
				bounds[3] = activeAnnotations.get(0).lat;//southern latitude
				
			} else if(activeOverlays.size() == 1) {
				
				bounds[0] = activeOverlays.get(0).westLngEdge;//westerm longitude
				bounds[1] = activeOverlays.get(0).northLatEdge;//northern latitude
				bounds[2] = activeOverlays.get(0).eastLngEdge;//eastern longitude
				bounds[3] = activeOverlays.get(0).southLatEdge;//southern latitude

			} else 	if(activeHotSpots.size() == 1) {
				
				// getShapePoints may throw IOException; the stack trace is printed and the bounds
				// keep their values from earlier items.
				try {
					
					for(LatLng latLng : activeHotSpots.get(0).getShapePoints()) {
						
						if(latLng.longitude < bounds[0]) bounds[0] = latLng.longitude;//westerm longitude
						if(latLng.latitude > bounds[1]) bounds[1] = latLng.latitude;//northern latitude
						if(latLng.longitude > bounds[2]) bounds[2] = latLng.longitude;//eastern longitude
						if(latLng.latitude < bounds[3]) bounds[3] = latLng.latitude;//southern latitude
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Widens the box to include every active drop pin, annotation, overlay edge and hot spot
		// shape point, in that order.
		for (CTMapDropPinModel model : activeDropPins) {
			if(model.lng < bounds[0]) bounds[0] = model.lng;
			if(model.lat > bounds[1]) bounds[1] = model.lat;
			if(model.lng > bounds[2]) bounds[2] = model.lng;
			if(model.lat < bounds[3]) bounds[3] = model.lat;
		}
		
		for (CTMapAnnotationModel model : activeAnnotations) {
			if(model.lng < bounds[0]) bounds[0] = model.lng;
			if(model.lat > bounds[1]) bounds[1] = model.lat;
			if(model.lng > bounds[2]) bounds[2] = model.lng;
			if(model.lat < bounds[3]) bounds[3] = model.lat;	
		}
		
		for (CTMapOverlayModel model : activeOverlays) {
			if(model.westLngEdge < bounds[0]) bounds[0] = model.westLngEdge;
			if(model.northLatEdge > bounds[1]) bounds[1] = model.northLatEdge;
			if(model.eastLngEdge > bounds[2]) bounds[2] = model.eastLngEdge;
			if(model.southLatEdge < bounds[3]) bounds[3] = model.southLatEdge;	
		}
		
		for (CTMapHotSpotModel model : activeHotSpots) {
			
			try {

				for (LatLng latLng : model.getShapePoints()) {
					if (latLng.longitude < bounds[0])
						bounds[0] = latLng.longitude;
					// western longitude
					if (latLng.latitude > bounds[1])
						bounds[1] = latLng.latitude;
					// northern latitude
					if (latLng.longitude > bounds[2])
						bounds[2] = latLng.longitude;
					// eastern longitude
					if (latLng.latitude < bounds[3])
						bounds[3] = latLng.latitude;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		return bounds;
		
	}
	
	/**
	 * Stores the list reference; getDefaultOnLayers, setDynamicPoint and generateMapModel iterate
	 * it, so it must be set before they run.
	 */
	public void setLayerGroups(ArrayList<CTMapLayerGroupModel> layerGroups) {
		mMapLayerGroups = layerGroups;
	}

	/**
	 * Replaces mDropPins, while dropPinsMap keeps any pins appended by earlier calls.
	 */
	public void setDropPins(ArrayList<CTMapDropPinModel> dropPins) {
		mDropPins = dropPins;
		for (CTMapDropPinModel dropPin : mDropPins) {
			dropPinsMap.append(dropPin._id, dropPin);
		}
	}
	
	public DataType getDataType() {
		return mDataType;
	}
	
	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}
	
	/**
	 * The Boolean is unboxed on assignment, so a null flag throws NullPointerException.
	 */
	public void setIsFromDataType(Boolean flag) {
		isFromDataType = flag;
	}
	
	/**
	 * Static because it uses no outer-instance state; keeps items whose layer id equals the given
	 * id exactly.
	 */
	private static class MapItemLayerIdPredicate implements Predicate<ICTMapItem> {
		
		private int mLayerId;
		
		public MapItemLayerIdPredicate(int layerId) {
			mLayerId = layerId;
		}
		
		@Override
		public boolean apply(ICTMapItem mapItem) {
			return mapItem.getLayerId() == mLayerId;
		}
	}
	
	private class SearchPredicate implements Predicate<IPredicateSearchable> {
		
		private String mSearch;
		
        public SearchPredicate(String searchstring){
        	mSearch = searchstring;
        }
        
        @Override
        public boolean apply(IPredicateSearchable input) {      	        	
        	// Both sides are lowercased, so matching ignores case; a null getSearchString would
        	// throw here.
        	return input.getSearchString().toLowerCase().contains(mSearch.toLowerCase());        	
        }
    }
	
	/**
	 * The map holds only true values; a layer id that is missing from it yields false.
	 */
	private class LayerTogglePredicate implements Predicate<ICTMapItem> {
		
		private HashMap<Integer,Boolean> mIdMap = new HashMap<Integer,Boolean>();
		
		public LayerTogglePredicate(ArrayList<Integer> activeLayerIds) {
			for(int id : activeLayerIds) {
				mIdMap.put(id, true);
			}
		} 
		
		@Override
		public boolean apply(ICTMapItem input) { 
			return mIdMap.get(input.getLayerId()) == null ? false : mIdMap.get(input.getLayerId());
		}		
	}
	
	private class DataTypeItemTogglePredicate implements Predicate<ICTMapItem> {
		
		private DataType mDataType;
		private int mItemId;
		
		public DataTypeItemTogglePredicate(int itemId, DataType dataType) {
			mItemId = itemId;
			mDataType = dataType;
		} 
		
		@Override
		public boolean apply(ICTMapItem input) { 
			
			//items that are not a datatype are always kept
			if(!input.isDataType()) {
				return true;
			}
			//otherwise return if the parent item and type match
			else {
				// DataType values are compared with ==; an item is kept only when both its parent
				// type and its parent id match.
				return input.getParentDataType() == mDataType && input.getParentId() == mItemId;
			}				
		}		
	}
	
	private class DataTypeTogglePredicate implements Predicate<ICTMapItem> {
		
		private HashMap<Integer,Boolean> mIdMap = new HashMap<Integer,Boolean>();
		
		private ArrayList<?> mActiveItems;
		
		/**
		 * Scans the cursor from the first row and leaves it positioned past the last row; a null
		 * or empty cursor leaves the id map empty.
		 */
		public DataTypeTogglePredicate(Cursor c, ArrayList<?> activeItems) {

			mActiveItems = activeItems;
			
			if (c == null || !c.moveToFirst())
				return;
			
			do {
				mIdMap.put(c.getInt(c.getColumnIndex("_id")), true);
			} while (c.moveToNext());
			
		} 
		
		@Override
		public boolean apply(ICTMapItem input) { 
			
			boolean result = false;
			
			// Non-data-type items are kept only if the previous active list contains them, using
			// equals; data-type items, and any item when that list is null, are kept if their
			// parent id appeared in the cursor.
			if(!input.isDataType() && mActiveItems != null) {
				result = mActiveItems.contains(input);				
			}
			else if(mIdMap.get(input.getParentId()) != null) {
				result = true;
			}
			
			return result;
		}		
	}
}
