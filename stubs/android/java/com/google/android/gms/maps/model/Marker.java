// Stand-in for Google Maps (Marker): a marker kept by the stand-in GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final List<Marker> owner;
	private final Runnable onChange;

	/** Made by GoogleMap.addMarker: owner is the map's marker list, onChange redraws the map. */
	public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
		this.position = options.position;
		this.icon = options.icon;
		this.owner = owner;
		this.onChange = onChange;
	}

	public LatLng getPosition() {
		return position;
	}

	/** True when the marker has an icon (drawn blue on the map panel, plain markers red). */
	public boolean hasIcon() {
		return icon != null;
	}

	public void remove() {
		owner.remove(this);
		onChange.run();
	}
}
