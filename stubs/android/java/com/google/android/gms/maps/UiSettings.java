// Stand-in for Google Maps (UiSettings): the plain map panel has no gestures beyond a tap, so these
// settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
