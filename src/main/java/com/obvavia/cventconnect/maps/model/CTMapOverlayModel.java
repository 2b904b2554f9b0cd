/*
 * Loads map overlay rows and turns each one into a model holding an image name, its four
 * latitude/longitude edges and a z-index. generateMapOverlays asks the content factory for one
 * map's overlays, passing the map id through a callback. generateDataTypeMapOverlays does the same
 * for overlays linked to data records, and also reads each row's parent type and parent id. Both
 * build one model per row, in the order the content returns the rows. The ICTMapItem getters
 * expose the ids and the parent link, and compareTo orders overlays by z-index.
 */
package com.obvavia.cventconnect.maps.model;

import android.app.Activity;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTMapOverlaysContent;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.DataTypeToMapOverlaysContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.ArrayList;

public class CTMapOverlayModel implements ICTMapItem, Comparable<CTMapOverlayModel>
{
	public int _id;

	/**
	 * isDataType, parentType and parentId keep their defaults of false, null and 0 unless the
	 * two-argument constructor is called with true.
	 */
	public boolean isDataType;
	public DataType parentType;
	public int parentId = 0;
	public int CTMapLayerId;

	public String imageName;
	public double northLatEdge;
	public double southLatEdge;
	public double eastLngEdge;
	public double westLngEdge;
	public int ZIndex;

	public CTMapOverlayModel()
	{

	}

	/**
	 * Returns an Arraylist of overlays for a given mapId
	 * 
	 * @param mapId
	 * @return the overlays of the map
	 */
	public static ArrayList<CTMapOverlayModel> generateMapOverlays(Activity parent, final int mapId)
	{
		ArrayList<CTMapOverlayModel> overlays = new ArrayList<CTMapOverlayModel>();
		// The anonymous callback supplies the map id to the content query, and mapId is final so
		// the callback can capture it.
		Content overlaysContent = ContentFactory.getContent(parent, CTMapOverlaysContent.class, null, new CTMapOverlaysContent.CTMapOverlayInterface()
		{
			@Override
			public int getMapId()
			{
				return mapId;
			}
		});

		for (int i = 0; i < overlaysContent.getSize(); i++)
		{
			CTMapOverlayModel overlay = new CTMapOverlayModel(overlaysContent.getRow(i));
			overlays.add(overlay);
		}
		return overlays;
	}

	public static ArrayList<CTMapOverlayModel> generateDataTypeMapOverlays(Activity parent, final DataType parentType, final int dataTypeIndex, final int[] dataIds, final int instanceId)
	{
		ArrayList<CTMapOverlayModel> overlays = new ArrayList<CTMapOverlayModel>();
		Content overlaysContent = ContentFactory.getContent(parent, DataTypeToMapOverlaysContent.class, null, new DataTypeToMapOverlaysContent.DataTypeToCTMapOverlayListener()
		{

			@Override
			public DataType getDataType()
			{
				return parentType;
			}

			@Override
			public int getParentTypeIndex()
			{
				return dataTypeIndex;
			}

			@Override
			public int getInstanceId()
			{
				return instanceId;
			}

			@Override
			public int[] getDataIds()
			{
				return dataIds;
			}

		});

		for (int i = 0; i < overlaysContent.getSize(); i++)
		{
			CTMapOverlayModel overlay = new CTMapOverlayModel(overlaysContent.getRow(i), true);
			// Replaces whatever layer id the row held, so every data-type overlay reports -1 from
			// getLayerId.
			overlay.CTMapLayerId = -1;
			overlays.add(overlay);
		}
		return overlays;
	}

	/**
	 * Builds the model for a given result row from a CTMapOverlaysContent
	 * result
	 * 
	 * @param row
	 */
	public CTMapOverlayModel(Content row)
	{
		// OverlayId and CTMapLayerId pass 0 and -1 as fallback values, while the other columns are
		// read without one.
		this._id = row.getValue(0, "OverlayId", Integer.valueOf(0)).asInteger();
		this.CTMapLayerId = row.getValue(0, "CTMapLayerId", Integer.valueOf(-1)).asInteger();
		this.imageName = row.getValue(0, "OverlayImageName").asString();
		this.northLatEdge = row.getValue(0, "NorthLatEdge").asDouble();
		this.southLatEdge = row.getValue(0, "SouthLatEdge").asDouble();
		this.eastLngEdge = row.getValue(0, "EastLngEdge").asDouble();
		this.westLngEdge = row.getValue(0, "WestLngEdge").asDouble();
		this.ZIndex = row.getValue(0, "Zindex").asInteger();
	}

	public CTMapOverlayModel(Content row, boolean isDataType)
	{
		// Reads the shared columns first and adds the parent columns only when isDataType is true;
		// with false the result matches the one-argument constructor.
		this(row);
		if (isDataType)
		{
			this.isDataType = true;
			this.parentType = DataType.fromInt(row.getValue(0, "ParentType").asInteger());
			this.parentId = row.getValue(0, "ParentId").asInteger();
		}
	}

	@Override
	public int getLayerId()
	{
		return CTMapLayerId;
	}

	@Override
	public int getItemId()
	{
		return _id;
	}

	@Override
	public boolean isDataType()
	{
		return isDataType;
	}

	@Override
	public DataType getParentDataType()
	{
		return parentType;
	}

	@Override
	public int getParentId()
	{
		return parentId;
	}

	@Override
	public int compareTo(CTMapOverlayModel another)
	{
		// Sorts in ascending z-index order: comparing 2 against 5 gives -3, so the lower overlay
		// sorts first.
		return ZIndex - another.ZIndex;
	}

}
