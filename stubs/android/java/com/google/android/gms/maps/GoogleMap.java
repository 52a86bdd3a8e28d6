// Stand-in for Google Maps (GoogleMap): no map tiles or Play services here; the map keeps its markers
// and camera, is shown by MapFragment as a plain panel, and hands a tap on the panel to the click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private OnMapClickListener mapClickListener;
	View panel;

	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			if (panel != null) {
				panel.postInvalidate();
			}
		}
	};

	GoogleMap(Context context) {
		this.context = context;
	}

	/** Only the normal map type exists on the plain panel. */
	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Traffic, buildings and indoor layers have nothing to show on the plain panel. */
	public void setTrafficEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setIndoorEnabled(boolean enabled) {
	}

	/** The panel shows no my-location button (the my-location layer is never enabled), so the listener is never called. */
	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}

	/** The newest last known location of the enabled providers of android.location.LocationManager, or null. */
	public Location getMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** Moves the camera at once (there is no animation on the plain panel). */
	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		redraw.run();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, redraw);
		markers.add(marker);
		redraw.run();
		return marker;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * Degrees of latitude and of longitude per panel pixel: the panel shows the camera target at its
	 * centre, and at zoom z it spans 256 * 2^z pixels per 360 degrees (a flat, unprojected view).
	 */
	public double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, cameraZoom));
	}

	/**
	 * The point under panel pixel (x, y) of a width x height panel: camera target plus the offset from
	 * the centre times degreesPerPixel (right = east, down = south); latitude is kept within
	 * [-90, 90] and longitude wrapped into [-180, 180).
	 */
	public LatLng fromPanelPoint(float x, float y, int width, int height) {
		double perPixel = degreesPerPixel();
		double lat = cameraTarget.latitude - (y - height / 2.0) * perPixel;
		double lng = cameraTarget.longitude + (x - width / 2.0) * perPixel;
		lat = Math.max(-90, Math.min(90, lat));
		lng = ((lng + 180) % 360 + 360) % 360 - 180;
		return new LatLng(lat, lng);
	}

	/** A tap on the panel: hands the point under it to the map-click listener. */
	void onPanelTap(float x, float y, int width, int height) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(fromPanelPoint(x, y, width, height));
		}
	}
}
