/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.GoogleMap (the Maps renderer
 * can't be had here). It draws nothing: it keeps the camera (moves are applied at once; the camera
 * change listener and an animation's callback are called from the main looper afterwards, as after
 * a frame), and the markers, polygons, circles, ground and tile overlays the app adds, which a test
 * reads back through getMarkers() and the like. The info window is the view the InfoWindowAdapter
 * gives, laid out and drawn off screen. My location comes from the LocationManager (GPS, then
 * network). The user's gestures on markers are performMarkerClick, performInfoWindowClick and
 * performMarkerDrag; a tap on the MapView is a map click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final int[] padding = new int[4];
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
	private CancelableCallback pendingAnimation;
	private boolean cameraChangePosted;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
	private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	private int nextId;

	private OnCameraChangeListener cameraChangeListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private OnMapClickListener mapClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;

	private boolean myLocationEnabled;
	private Location myLocation;
	private OnMyLocationChangeListener myLocationChangeListener;
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (myLocationChangeListener != null) {
				myLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	GoogleMap(MapView view) {
		this.view = view;
	}

	MapView getView() {
		return view;
	}

	/** The view's area inside the map padding: left, top, right, bottom. */
	int[] paddedArea() {
		return new int[] { padding[0], padding[1], view.getWidth() - padding[2], view.getHeight() - padding[3] };
	}

	// Display

	public void setMapType(int type) {
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	// Camera

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, paddedArea(), view.getResources().getDisplayMetrics().density);
	}

	public void moveCamera(CameraUpdate update) {
		applyCamera(update, null);
	}

	/**
	 * Applies the move at once, like moveCamera, while the real map animates toward the new
	 * camera.
	 */
	public void animateCamera(CameraUpdate update) {
		applyCamera(update, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		applyCamera(update, callback);
	}

	/**
	 * The duration is ignored, and onFinish comes from the main looper right after the move.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		applyCamera(update, callback);
	}

	private void applyCamera(CameraUpdate update, final CancelableCallback callback) {
		CameraPosition next = update.resolve(this);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		double latitude = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, next.target.latitude));
		camera = new CameraPosition(new LatLng(latitude, next.target.longitude), zoom, next.tilt, next.bearing);
		if (pendingAnimation != null) {
			CancelableCallback cancelled = pendingAnimation;
			pendingAnimation = null;
			cancelled.onCancel();
		}
		pendingAnimation = callback;
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (pendingAnimation == callback) {
						pendingAnimation = null;
						callback.onFinish();
					}
				}
			});
		}
		if (!cameraChangePosted) {
			cameraChangePosted = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					cameraChangePosted = false;
					if (cameraChangeListener != null) {
						cameraChangeListener.onCameraChange(camera);
					}
				}
			});
		}
	}

	// Listeners

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		// A view that already has a size posts the callback straight away, as after the first
		// frame.
		if (callback != null && view.getWidth() > 0) {
			postMapLoaded();
		}
	}

	/** Called by the MapView once it has a size: the map is then drawn, hence loaded. */
	void postMapLoaded() {
		if (mapLoadedCallback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback callback = mapLoadedCallback;
				mapLoadedCallback = null;
				if (callback != null) {
					callback.onMapLoaded();
				}
			}
		});
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// Drawing

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + nextId++, options);
		markers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(this, "pg" + nextId++, options);
		polygons.add(polygon);
		return polygon;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, "ci" + nextId++, options);
		circles.add(circle);
		return circle;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(this, "go" + nextId++, options);
		groundOverlays.add(overlay);
		return overlay;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(this, "to" + nextId++, options);
		tileOverlays.add(overlay);
		return overlay;
	}

	public void clear() {
		showInfoWindow(null);
		markers.clear();
		polygons.clear();
		circles.clear();
		groundOverlays.clear();
		tileOverlays.clear();
	}

	/** The items on the map now, in the order they were added. */
	public List<Marker> getMarkers() {
		// The real GoogleMap has no getters for the items added to it; these return the live
		// lists, which clear() empties.
		return markers;
	}

	public List<Polygon> getPolygons() {
		return polygons;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public List<GroundOverlay> getGroundOverlays() {
		return groundOverlays;
	}

	public List<TileOverlay> getTileOverlays() {
		return tileOverlays;
	}

	// Info window

	/** Shows the marker's info window (only one is open at a time); null closes it. */
	public void showInfoWindow(Marker marker) {
		// The real GoogleMap has no showInfoWindow; there it is a Marker method.
		infoWindowMarker = marker;
		infoWindow = null;
		if (marker == null || infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window != null) {
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			window.measure(unspecified, unspecified);
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			if (window.getMeasuredWidth() > 0 && window.getMeasuredHeight() > 0) {
				// Draws into a bitmap that is then dropped, only so that the adapter's view goes
				// through a draw.
				window.draw(new Canvas(Bitmap.createBitmap(window.getMeasuredWidth(), window.getMeasuredHeight(),
						Bitmap.Config.ARGB_8888)));
			}
		}
		infoWindow = window;
	}

	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	public View getInfoWindow() {
		return infoWindow;
	}

	// The user's gestures

	/** A tap on a marker: opens its info window. */
	public void performMarkerClick(Marker marker) {
		// Only opens the info window. There is no OnMarkerClickListener here, and the camera does
		// not move to the marker, unlike the real map's default handling of a tap.
		marker.showInfoWindow();
	}

	/** A tap on the open info window. */
	public void performInfoWindowClick() {
		if (infoWindowMarker != null && infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}

	/** A long press on a draggable marker, then a drag that drops it at the given place. */
	public void performMarkerDrag(Marker marker, LatLng to) {
		if (!marker.isDraggable()) {
			return;
		}
		if (markerDragListener != null) {
			markerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (markerDragListener != null) {
			// A real drag calls onMarkerDrag many times as the marker moves; this calls it once,
			// at the drop point.
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}

	/** A tap on the map at a point of the view. */
	void performMapClick(int x, int y) {
		showInfoWindow(null);
		if (mapClickListener != null) {
			mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
		}
	}

	// My location

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (!enabled) {
			manager.removeUpdates(locationListener);
			myLocation = null;
			return;
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.isProviderEnabled(provider)) {
				if (myLocation == null) {
					myLocation = manager.getLastKnownLocation(provider);
				}
				manager.requestLocationUpdates(provider, 0L, 0f, locationListener, Looper.getMainLooper());
			}
		}
	}

	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}
}
