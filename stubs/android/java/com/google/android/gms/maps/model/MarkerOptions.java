// Stand-in for Google Maps (MarkerOptions): position and icon of a marker to add (the map panel
// draws each marker as a dot centred on its position, so the anchor is not kept).
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
