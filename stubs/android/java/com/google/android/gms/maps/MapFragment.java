// Stand-in for Google Maps (MapFragment): a framework Fragment (usable from a layout <fragment> tag)
// that shows its GoogleMap as a plain panel with the markers as dots; a tap goes to the map-click listener.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapPanel(getActivity(), getMap());
	}

	/** Calls onMapReady on the main thread once the current work is done, as a map that loads would. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		final GoogleMap readyMap = getMap();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(readyMap);
			}
		});
	}

	private GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(getActivity().getApplicationContext());
		}
		return map;
	}

	private static class MapPanel extends View {

		private final GoogleMap map;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapPanel(Context context, GoogleMap map) {
			super(context);
			this.map = map;
			map.panel = this;
			setBackgroundColor(Color.rgb(205, 225, 195));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			double perPixel = map.degreesPerPixel();
			float radius = 6 * getResources().getDisplayMetrics().density;
			for (Marker marker : map.getMarkers()) {
				float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - map.getCameraTarget().longitude) / perPixel);
				float y = (float) (getHeight() / 2.0 - (marker.getPosition().latitude - map.getCameraTarget().latitude) / perPixel);
				paint.setColor(marker.hasIcon() ? Color.BLUE : Color.RED);
				canvas.drawCircle(x, y, radius, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				map.onPanelTap(event.getX(), event.getY(), getWidth(), getHeight());
			}
			return true;
		}
	}
}
