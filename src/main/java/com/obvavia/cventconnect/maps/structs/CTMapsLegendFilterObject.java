/*
 * Flattens the layers of a map's layer groups into one list for a legend filter and tracks whether
 * their on/off states still match their defaults. The constructor builds the list once, and reset,
 * forceCheckIsDefaultSelected, getLayer and getActiveLayers all read or change that list.
 */
package com.obvavia.cventconnect.maps.structs;

import com.obvavia.cventconnect.maps.model.CTMapLayerGroupModel;
import com.obvavia.cventconnect.maps.model.CTMapLayerModel;
import com.obvavia.cventconnect.maps.model.CTMapModel;

import java.util.ArrayList;

public class CTMapsLegendFilterObject
{
	public ArrayList<CTMapLayerGroupModel> mMapLayerGroups;
	public ArrayList<CTMapLayerModel> mAllLayers;
	public boolean isDefaultSelected = true;
	public CTMapsLegendFilterObject(ArrayList<CTMapLayerGroupModel> mapLayerGroups)
	{
		this.mMapLayerGroups = mapLayerGroups;
		mAllLayers = new ArrayList<CTMapLayerModel>();
		// With null or empty groups the list stays empty, so the other methods find nothing
		// instead of failing.
		if(mapLayerGroups != null && mapLayerGroups.size() > 0){
            buildLayers();
        }

	}
	
	public static CTMapsLegendFilterObject generateLegendFilterObject(CTMapModel map)
	{
		return new CTMapsLegendFilterObject(map.getLayerGroups());
	}

	private void buildLayers() {

		for(CTMapLayerGroupModel group: mMapLayerGroups)
		{
			mAllLayers.addAll(group.getLayers());
		}
	}

	public boolean forceCheckIsDefaultSelected()
	{
		boolean defaultSelected = true;
		// Checks every layer without stopping early, and one mismatch makes the result false.
		for(CTMapLayerModel layer: mAllLayers)
		{
			if(layer.isOn() != layer.defaultOn)
			{
				defaultSelected = false;
			}
		}
		isDefaultSelected = defaultSelected;
		return isDefaultSelected;
	}

	public CTMapLayerModel getLayer(String name){
		// Returns the first layer whose name matches, or null if none does.
		for(CTMapLayerModel layer: mAllLayers)
		{
			if(layer.name.equals(name))
			{
				return layer;
			}
		}
		return null;
	}

	public void reset()
	{
		for(CTMapLayerModel layer: mAllLayers)
		{
			layer.setIsOn(layer.defaultOn);
		}
		isDefaultSelected = true;
	}
	
	public ArrayList<Integer> getActiveLayers()
	{
		// Ids are collected in group order, then in each group's layer order.
		ArrayList<Integer> toReturn = new ArrayList<Integer>();
		for(CTMapLayerModel layer: mAllLayers)
		{
			if(layer.isOn())
			{
				toReturn.add(layer._id);
			}
		}
		return toReturn;
	}

}
