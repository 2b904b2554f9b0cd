/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.Marker (the Maps
 * renderer can't be had here): a marker the app added to a GoogleMap stand-in, kept there until it
 * is removed; its info window is the view the map's InfoWindowAdapter gives.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String id;
	private LatLng position;
	private String title;
	private final String snippet;
	private final boolean draggable;
	private final BitmapDescriptor icon;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		if (options.position == null) {
			throw new IllegalArgumentException("no position in MarkerOptions");
		}
		this.map = map;
		this.id = id;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		draggable = options.draggable;
		icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			map.showInfoWindow(null);
		}
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		hideInfoWindow();
		map.getMarkers().remove(this);
	}
}
