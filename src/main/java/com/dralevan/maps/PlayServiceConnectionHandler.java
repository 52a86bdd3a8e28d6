/*
 * Lazily created singleton that holds a context for a Play services availability check and
 * forwards coordinate-to-address lookups to LocationClient. getHandler must run before
 * fetchCurrentLocation, which only stores the given context on the existing instance and ignores
 * the key. The constructor ignores its argument, so the context stays null until then.
 */
package com.dralevan.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServiceConnectionHandler {
	private static PlayServiceConnectionHandler instance = null;
	Context context;

	public static PlayServiceConnectionHandler getHandler(Context ctx) {
		if (instance == null) {
			instance = new PlayServiceConnectionHandler(ctx);
		}
		return instance;
	}

	private PlayServiceConnectionHandler(Context ctx) {
	}

	public static void fetchCurrentLocation(Context ctx, String locationKey) {

		instance.context = ctx;
	}


	private boolean servicesConnected() {

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this.context);
		return (resultCode == ConnectionResult.SUCCESS);
	}
	
	public static String getFlatAddrFromLoc(final String lat, final String lng){
		return LocationClient.getFlatAddrFromLoc(lat, lng);
	}
	
}
