// Stand-in for Google Play services fused location (FusedLocationApi): no Play services here, so it
// hands on to android.location.LocationManager (every provider but "passive").
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, List<android.location.LocationListener>> registrations =
			new HashMap<LocationListener, List<android.location.LocationListener>>();

	/**
	 * Registers the listener with every provider but "passive" (updates, at most one per fastest interval,
	 * come on the main thread while the provider is enabled) and then, on the main thread, hands it the
	 * newest last known location of those providers if there is one.
	 */
	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		removeLocationUpdates(client, listener);
		LocationManager manager = locationManager(client);
		List<android.location.LocationListener> forwards = new ArrayList<android.location.LocationListener>();
		Location last = null;
		for (String provider : manager.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			android.location.LocationListener forward = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			manager.requestLocationUpdates(provider, request.fastestInterval, 0, forward, Looper.getMainLooper());
			forwards.add(forward);
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (last == null || known.getTime() > last.getTime())) {
				last = known;
			}
		}
		registrations.put(listener, forwards);
		if (last != null) {
			final Location lastKnown = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (isRegistered(listener)) {
						listener.onLocationChanged(lastKnown);
					}
				}
			});
		}
	}

	public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		List<android.location.LocationListener> forwards = registrations.remove(listener);
		if (forwards != null) {
			LocationManager manager = locationManager(client);
			for (android.location.LocationListener forward : forwards) {
				manager.removeUpdates(forward);
			}
		}
	}

	private synchronized boolean isRegistered(LocationListener listener) {
		return registrations.containsKey(listener);
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
