/*
 * Static helpers that turn map model data into Google Maps option objects and resolve image paths
 * in the skin's maps cache folder. `getMapsDirectory` returns a template with three placeholders,
 * which `createOverlayOption` fills with the map id, "overlays" and the image name.
 * `getSharedMapsDirectory` has one placeholder and is passed to `FileUtils.getDrawable` when
 * loading annotation icons.
 */
package com.obvavia.cventconnect.maps;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.obvavia.cventconnect.maps.model.CTMapModel;
import com.obvavia.cventconnect.maps.model.CTMapOverlayModel;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class CTMapsUtil 
{
	public static String getMapsDirectory(Context context)
	{
		 return FileUtils.getCacheDirectory(context, "maps", SeedPreferences.getSelectedSkin(context), true, false) + "/%1$s/%2$s/%3$s";
	}

	public static String getSharedMapsDirectory(Context context)
	{
		 return FileUtils.getCacheDirectory(context, "maps", SeedPreferences.getSelectedSkin(context), true, false) + "/shared/%1$s/";
	}
	

	public static GroundOverlayOptions createOverlayOption(Context context, CTMapOverlayModel mapOverlayModel, int mapID)
	{

		 GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
		 // `LatLngBounds` takes the south-west corner first and the north-east corner second.
		 // Overlays are placed to fill these bounds and are stacked by `ZIndex`.
		 LatLng bottomCorner = new LatLng(mapOverlayModel.southLatEdge, mapOverlayModel.westLngEdge);
		 LatLng topCorner = new LatLng(mapOverlayModel.northLatEdge, mapOverlayModel.eastLngEdge);
		 LatLngBounds bounds = new LatLngBounds(bottomCorner, topCorner);
		 groundOverlayOptions.positionFromBounds(bounds);
	     groundOverlayOptions.image(BitmapDescriptorFactory.fromPath(String.format(CTMapsUtil.getMapsDirectory(context), mapID, "overlays", mapOverlayModel.imageName)));
	     groundOverlayOptions.zIndex(mapOverlayModel.ZIndex);
	     return groundOverlayOptions;
	}
	
	public static MarkerOptions generateAnnotation(Context context, CTMapModel mapModel, LatLng position, int id){
		// The title carries the annotation id as text, and the snippet carries the marker type
		// name.
		MarkerOptions result = new MarkerOptions()
        .position(position)
        .title(String.valueOf(id))
        .snippet(MapInfoWindowAdapter.MarkerType.Annotation.name());
		
		// The id must be a key in `allAnnotationsMap`, because its entry is dereferenced without a
		// null check.
		String imageName = mapModel.allAnnotationsMap.get(id).imageName;
		if(!StringUtils.isNullOrEmpty(imageName)){
			BitmapDrawable annotationBitmap = (BitmapDrawable)FileUtils.getDrawable(context, imageName, CTMapsUtil.getSharedMapsDirectory(context));
			// If there is no image name or no drawable could be loaded, the marker keeps the
			// default icon.
			if(annotationBitmap != null){
				result = result.icon(BitmapDescriptorFactory.fromBitmap(annotationBitmap.getBitmap()));
			}
		}
		return result;
	}
}
