/*
 * Shows a small map preview for one detail item inside a RelativeLayout, with all gestures off,
 * and opens the full maps screen when tapped. The constructor stores the ids and sizes the view,
 * and setMapModel then creates the MapView. Once the map is ready and loaded, the model's base
 * tiles, hotspots, annotations and ground overlays are drawn. Zoom is then capped at 18, a click
 * listener is installed, and the camera is fitted to the model's global bounds. The stored map id,
 * data type, index and item id are read again only when the launch intent is built.
 */
package com.obvavia.cventconnect.maps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.MapActionSource;
import com.obvavia.cventconnect.maps.model.CTMapAnnotationModel;
import com.obvavia.cventconnect.maps.model.CTMapHotSpotModel;
import com.obvavia.cventconnect.maps.model.CTMapModel;
import com.obvavia.cventconnect.maps.model.CTMapOverlayModel;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;

public class CTDetailMapView extends RelativeLayout {
	private MapView									mapView;
	private CameraUpdate							mUpdate;
	private static final int						DEFAULT_MAPVIEW_HEIGHT	= 180;
	/**
	 * Maximum zoom for the preview, and also the zoom used when the bounds collapse to a single
	 * point.
	 */
	private static final int						DEFAULT_ZOOM			= 18;

	/**
	 * Read once in the constructor to build the layout params, so a later setMapViewHeight call
	 * does not change the size of a view that is already built.
	 */
	private int										mMapViewHeight			= DEFAULT_MAPVIEW_HEIGHT;
	private SeedPreferences							mSettings;
	private long									mMapId;
	private DataType								mDataType;
	private long									mDataTypeIndex;
	private long									mDetailItemId;

	public CTDetailMapView(Context context, long mapid, long detailItemId, DataType type, long index, int height) {
		super(context);
		mMapId = mapid;
		mDataType = type;
		mDataTypeIndex = index;
		mDetailItemId = detailItemId;
		// -1 keeps the 180 default; any other value replaces it before the layout params are
		// built.
		if (height != -1) {
			setMapViewHeight(height);
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(
				mMapViewHeight, getContext()));
		setLayoutParams(params);
		setGravity(Gravity.CENTER);
		// Initialises the Maps SDK so CameraUpdateFactory can be used before any map is shown.
		MapsInitializer.initialize(getContext());
	}

	/**
	 * Each call creates and adds a new MapView. The model is captured by the callbacks and is only
	 * read after the map has loaded.
	 */
	public void setMapModel(final CTMapModel mapModel) {
		GoogleMapOptions googleMapOptions = new GoogleMapOptions();

		// Every gesture and control is off so the preview stays fixed, but taps still reach the
		// click listener set below.
		googleMapOptions
				.mapType(GoogleMap.MAP_TYPE_NORMAL)
				.compassEnabled(false)
				.rotateGesturesEnabled(false)
				.tiltGesturesEnabled(false)
				.scrollGesturesEnabled(false)
				.zoomControlsEnabled(false)
				.zoomGesturesEnabled(false);
		// Lite mode is used only when there are no ground overlays and the normal base map is
		// shown; for example, one active overlay keeps the full renderer.
		if (mapModel.activeOverlays.size() == 0 && mapModel.baseTilesEnabled) {
			googleMapOptions.liteMode(true).mapToolbarEnabled(false);
		}
		mapView = new MapView(getContext(), googleMapOptions);
		// MapView needs its lifecycle calls forwarded, so onCreate and onResume are issued right
		// after creation to get it rendering.
		mapView.onCreate(new Bundle());
		mapView.onResume();
		this.addView(mapView);
		mapView.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(final GoogleMap googleMap) {
				// Drawing waits for the load callback rather than just onMapReady, so the view has
				// a size by the time newLatLngBounds is applied below.
				googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						// Tile setup runs first because it sets the map type; hotspots, markers
						// and overlays are then added on top.
						setupBaseTileOverlay(mapModel, googleMap);
						generateHotSpots(mapModel, googleMap);
						generateAnnotations(mapModel, googleMap);
						generateOverlays(mapModel, googleMap);
						googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								// moveCamera fires this listener again, but at zoom 18 the check
								// fails, so the clamp does not loop. For example, a zoom of 19.2
								// is pulled back to 18.
								if (cameraPosition.zoom > DEFAULT_ZOOM) {
									googleMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
								}
							}
						});
						googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

							@Override
							public void onMapClick(LatLng latLng) {

								// The maps activity receives the single detail item id as an int
								// array.
								int[] id = new int[] { (int) mDetailItemId };
								Intent ctMapActivityIntent = new Intent();
								ctMapActivityIntent.putExtra("com.obvavia.mapid", mMapId);
								ctMapActivityIntent.putExtra("com.obvavia.datatype", mDataType);
								ctMapActivityIntent.putExtra("com.obvavia.datatypeindex", (int) mDataTypeIndex);
								ctMapActivityIntent.putExtra("com.obvavia.actionsource",
										MapActionSource.MapItemDispatch);
								ctMapActivityIntent.putExtra("com.obvavia.dataids", id);
								ctMapActivityIntent.setClassName(getContext().getPackageName(), getContext()
										.getPackageName() + ".maps.CTMapsActivity");
								ctMapActivityIntent.putExtra("com.obvavia.dynamicpointlink", true);
								// This flag is required when the context starting the activity is
								// not an Activity.
								ctMapActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getContext().startActivity(ctMapActivityIntent);
							}
						});

						// A null result means the bounds were inverted, and the camera is left
						// where the map placed it.
						mUpdate = getCameraUpdate(mapModel);
						if (mUpdate != null) {
							googleMap.moveCamera(mUpdate);
						}
					}
				});
			}
		});

	}

	private CameraUpdate getCameraUpdate(CTMapModel mapModel) {
		// The array is read as [west longitude, north latitude, east longitude, south latitude],
		// matching how the corners are built below.
		double[] bounds = mapModel.getGlobalBounds();
		LatLng southWest = new LatLng(bounds[3], bounds[0]);
		LatLng northEast = new LatLng(bounds[1], bounds[2]);
		// LatLngBounds throws when south lies above north, so inverted bounds produce no camera
		// update.
		if (southWest.latitude > northEast.latitude) {
			return null;
		}
		LatLngBounds latLngBounds = new LatLngBounds(southWest, northEast);

		// A single point has no area to fit, so it is centred at zoom 18. For example, bounds
		// {-77.0, 38.9, -77.0, 38.9} centre on (38.9, -77.0). Any other box is fitted with 15
		// scaled pixels of padding.
		if (southWest.latitude == northEast.latitude && southWest.longitude == northEast.longitude) {
			return CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), DEFAULT_ZOOM);
		} else {
			return CameraUpdateFactory.newLatLngBounds(latLngBounds, SeedUtils.getScaledPixels(15, getContext()));
		}
	}

	private void generateOverlays(CTMapModel mapModel, GoogleMap googleMap) {
		for (CTMapOverlayModel overlay : mapModel.activeOverlays) {
			GroundOverlayOptions opts = CTMapsUtil.createOverlayOption(getContext(), overlay, mapModel._id);
			googleMap.addGroundOverlay(opts);
		}
	}

	private void generateAnnotations(CTMapModel mapModel, GoogleMap googleMap) {
		for (CTMapAnnotationModel annotationModel : mapModel.activeAnnotations) {
			// Each marker is placed at the annotation's lat/lng and built by CTMapsUtil from the
			// model and the annotation id.
			googleMap.addMarker(CTMapsUtil.generateAnnotation(getContext(), mapModel, new LatLng(annotationModel.lat,
					annotationModel.lng), annotationModel._id));
		}
	}

	private void generateHotSpots(CTMapModel mapModel, GoogleMap googleMap) {

		for (CTMapHotSpotModel hotSpotModel : mapModel.activeHotSpots) {

			// Circles draw themselves; every other shape type becomes a geodesic polygon built
			// from its shape points.
			if (hotSpotModel.getShapeType() == CTMapHotSpotModel.ShapeType.Circle) {
				hotSpotModel.drawCircle(googleMap, getContext());
			} else {
				// A failure on one hotspot's points is logged and skipped, so the remaining
				// hotspots still draw.
				try {
					PolygonOptions options = new PolygonOptions()
							.fillColor(hotSpotModel.fillColor)
							.strokeColor(hotSpotModel.borderColor)
							.strokeWidth(SeedUtils.getScaledPixels(1, getContext()))
							.geodesic(true);
					options.addAll(hotSpotModel.getShapePoints());
					options.zIndex(hotSpotModel.ZIndex);
					googleMap.addPolygon(options);

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(getClass().getSimpleName(), "Error parsing hotspot json");
				}
			}
		}

	}

	public int getMapViewHeight() {
		return mMapViewHeight;
	}

	public void setMapViewHeight(int height) {
		this.mMapViewHeight = height;
	}

	/**
	 * Null until setMapModel has run.
	 */
	public MapView getMapView() {
		return mapView;
	}

	/**
	 * With base tiles enabled, the normal map is used. Otherwise there is no base map, and custom
	 * tiles come over HTTP from remoteBaseTiles or, when that is empty, from the local cache.
	 */
	private void setupBaseTileOverlay(CTMapModel mapModel, GoogleMap mMap) {
		if (mapModel.baseTilesEnabled) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		} else {
			mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
			if (!StringUtils.isNullOrEmpty(mapModel.remoteBaseTiles)) {
				TileOverlayOptions opts = new TileOverlayOptions()
						.tileProvider(new CTTileProvider(CTTileProvider.CTTileProtocol.Http, mapModel.remoteBaseTiles));

				mMap.addTileOverlay(opts);
			} else {
				// draw background circle
				CircleOptions opts = new CircleOptions()
						.fillColor(0xff3E4449)
						.strokeColor(0xff3E4449)
						.center(new LatLng(0, 0))
						.radius(6052452)
						.zIndex(0);

				// A large dark circle at zIndex 0 is added first as a backdrop behind the cached
				// tiles.
				mMap.addCircle(opts);
				// ClientEventID defaults to 0 when unset. For example, event 42 and map id 7 give
				// the sub-folder "42/7/tiles" under the "maps" cache.
				String clientEventID = String.valueOf(SeedPreferences.getSettings(getContext()).getInt(
						"ClientEventID", 0));
				String subFolder = clientEventID + "/" + mapModel._id + "/tiles";
				File cacheDir = FileUtils
						.getCacheDirectory(getContext(), "maps", subFolder, true, true);
				CTTileProvider mTileProvider = new CTTileProvider(CTTileProvider.CTTileProtocol.File,
						cacheDir.toString());
				mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mTileProvider));
			}
		}
	}

}
