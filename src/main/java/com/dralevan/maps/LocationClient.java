/*
 * Gets the device's current position from one shared Google API client with fused location
 * updates, reverse-geocodes it, and dispatches a CURRENT_LOCATION_CHANGED event through the
 * connection manager. Callers queue a request id with getLastLocation, which starts an update
 * cycle. If the client is not yet connected, the cycle connects it, and onConnected repeats the
 * start once the connection is up, but only when the partner setting disable_location_fetch is
 * "true", which is its default. A fix, a connection failure, or a ten-second timer each end in
 * onLocationChanged. That method keeps the best fix seen so far, stops updates, and answers every
 * queued id with a single event.
 */
package com.dralevan.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.EventData;
import com.dralevan.model.RDPartnerConfigModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.CommonUtils;
import com.dralevan.view.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocationClient implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		ResultCallback<Status> {

	/**
	 * Request code passed to requestPermissions, so the permission result can be matched to this
	 * request.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_FINE_LOCATION = 100;
	private static String TAG = "LocationClient";
	/**
	 * Lazily created singleton; getHandler keeps the context from the first call and ignores later
	 * ones.
	 */
	private static LocationClient instance = null;
	public GoogleApiClient locationClient;
	private  LocationRequest locationRequest;
	private Context context;
	/**
	 * Set true in onConnected and false only in onConnectionFailed; startLocationUpdates uses it
	 * to choose between requesting updates and connecting first.
	 */
	private boolean isConnected = false;
	/**
	 * Marks that startLocationUpdates ran, so onConnected knows to repeat the call once the
	 * connection is up.
	 */
	private boolean updateRequestPending = false;
	/**
	 * Fallback text for a failed lookup; onLocationChanged compares against it to switch to
	 * coordinate text instead.
	 */
	public static String defaultAddress = "No Address Found";
	private Timer timer;
	/**
	 * Ids queued by getLastLocation; the next onLocationChanged sends them all in one event and
	 * then clears the list.
	 */
	private ArrayList<String> pendingRequestsIds = new ArrayList<String>();
	/**
	 * Static so the static Location lookup can use it; each constructor call replaces it with a
	 * default-locale geocoder.
	 */
	static Geocoder geocoder = null ;
	/**
	 * Kept across requests, so a later timeout or failure still reports the last good fix.
	 */
	Location currentBestLocation;
	/**
	 * True from startLocationUpdates until the next onLocationChanged; the timeout task checks it
	 * so it reports only when no fix has arrived.
	 */
	boolean updateLocationFetchPending = false;

	private LocationClient(Context ctx) {
		this.context = ctx;
		geocoder = new Geocoder(this.context, Locale.getDefault());
	}

	public static LocationClient getHandler(Context ctx) {
		if (instance == null) {
			instance = new LocationClient(ctx);
		}
		return instance;
	}

	private boolean servicesConnected() {

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this.context);
		return (resultCode == ConnectionResult.SUCCESS);
	}

	public void createLocationClient(){
		// Registers this object for connection and failure callbacks; building does not connect.
		locationClient = new GoogleApiClient.Builder(this.context)
			    .addConnectionCallbacks(this)
			    .addOnConnectionFailedListener(this)
			    .addApi(LocationServices.API)
			    .build();
	}

	public void connectLocationClient(){
		Logger.info(TAG,"connecting location client******"+this.locationClient);
		// Connecting is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
		this.locationClient.connect();
	}

	public void createLocationRequest() {
		this.locationRequest = LocationRequest.create();
		// Asks for a fix every 30000 ms but accepts fixes as often as every 1000 ms.
		locationRequest.setInterval(1000 * 30);
		locationRequest.setFastestInterval(1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	public void startLocationUpdates() {
		updateLocationFetchPending = true;
		// Cancels any earlier timeout so only one fallback report is pending per cycle.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		// Reports the current state if no location arrives within the timeout
		TimerTask timeoutTask = new TimerTask() {
			
			@Override
			public void run() {
				Logger.info(TAG,"Timer timed out ***********"+updateLocationFetchPending);
				if(updateLocationFetchPending){
					onLocationChanged(null);
				}
			}
		};
		// After 10000 ms with no fix, this runs onLocationChanged(null) on the timer's thread,
		// which reports the previous best fix or a zero latitude.
		timer.schedule(timeoutTask, 10000);
		Logger.info(TAG,"doing start location updates*********************isConnected**************"+isConnected);
		// Set before branching so that a connection started below leads onConnected to call this
		// method again.
		updateRequestPending = true;
		if (isConnected) {
			if(locationClient == null){
				Logger.info(TAG, "Location client is null, creating it");
				createLocationClient();
			}

			// A client left disconnected by stopLocationUpdates is reconnected here, even though
			// isConnected is still true.
			if(!locationClient.isConnected()){
				Logger.info(TAG, "Location client is not connected, connecting it");
				connectLocationClient();
			}
			else {
				if(locationRequest == null){
					Logger.info(TAG, "Location request is null, creating it");
					createLocationRequest();
				}
				// Asks for fine permission only when both fine and coarse permission are missing
				// and no rationale should be shown; in that case no updates are requested, and the
				// timeout reports instead.
				if (ContextCompat.checkSelfPermission(RDAppManager.getInstance().getContext(),
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(RDAppManager.getInstance().getContext(),
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getInstance(),
						Manifest.permission.ACCESS_FINE_LOCATION)) {

					ActivityCompat.requestPermissions(
							MainActivity.getInstance(),
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							MY_PERMISSIONS_REQUEST_READ_FINE_LOCATION);
				} else {
					LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
				}
			}
		}
		 else {
			Logger.info(TAG, "else case*****************");
			Logger.info(TAG, "**************" + (locationClient == null));
			Logger.info(TAG, "**************" + (locationRequest == null));
			// Not connected: makes sure the client and request exist, then connects; the request
			// itself is made from onConnected.
			if(locationClient == null){
				createLocationClient();
			}
			if(locationRequest == null){
				createLocationRequest();
			}
			connectLocationClient();
		}

	}

	public void stopLocationUpdates() {
		// Does nothing unless connected; disconnecting means the next cycle has to reconnect
		// first.
		if (locationClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
			locationClient.disconnect();
		}
	}

	public void getLastLocation(String id) {
		// Despite its name, this queues the id and starts a fresh update cycle; the answer comes
		// in the next dispatched event.
		pendingRequestsIds.add(id);
		startLocationUpdates();
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		this.isConnected = false;
		Logger.info(TAG,"Location update onConnectionFailed");
		// A failure is treated as a result, so queued ids are still answered with whatever best
		// fix exists.
		onLocationChanged(null);

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.info(TAG,"location client is connected ***********************"+this.updateRequestPending);
		isConnected = true;
		if (this.updateRequestPending) {
			// The missing-setting default is "true", so the cycle restarts unless the partner
			// config sets another value; clearing the flag first keeps the rerun from looping.
			String disable_loc = RDPartnerConfigModel.getModel().getPartnerConfig("disable_location_fetch","true");
			if ("true".equals(disable_loc)) {
				updateRequestPending = false;
				try {
					startLocationUpdates();
				} catch (Exception e) {
				}
			}
		}
		
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onLocationChanged(Location location) {
		updateLocationFetchPending = false;
		// The first call is adopted even if it is null; after that, a null location leaves the
		// best fix unchanged.
		if(currentBestLocation == null){
			currentBestLocation = location;
		} else if(location != null){
			boolean result = this.isBetterLocation(location, currentBestLocation);
			if(result){
				currentBestLocation = location;
			}
		}
		
		final EventData event = new EventData(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED,
				RDConnectionManager.getInstance().modelName);
		// Stopping after the first result makes each cycle a one-shot request.
		if(locationClient.isConnected()){
			stopLocationUpdates();
		}
		if(timer!=null){
			timer.cancel();
		}

		Logger.info(TAG,"Pending request ids are:"+pendingRequestsIds);
		// Copies the ids into a new list before clearing, because the pending list is reused by
		// later requests.
		ArrayList<String> ids = new ArrayList<String>();
		for(int i=0;i<pendingRequestsIds.size();i++){
			ids.add(pendingRequestsIds.get(i));
		}
		event.setProps("requestIds", ids);
		pendingRequestsIds.clear();
		// With no fix ever seen, only point_lat "0" is set, and the event is dispatched on the
		// calling thread.
		if(currentBestLocation == null){
			event.setProps("point_lat",""+0);
			RDConnectionManager.getInstance().dispatchEvent(event);
		} else {
			Logger.info(TAG,"location changed received**********************");
			(new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String,String> address= getFlatAddrFromLocMap(currentBestLocation.getLatitude()+"",currentBestLocation.getLongitude()+"");
					String addr = address.get("address");
					String fullAddress = address.get("fullAddress");
					// fullAddress falls back to the short address when it is not a valid string.
					if(!CommonUtils.isValidString(fullAddress)){
						fullAddress = addr;
					}
					String locality = address.get("locality");
					// When the lookup fails, the text becomes, for example, "12.5 North, 77.6
					// East"; signs are not adjusted, so a latitude of -33.9 reads "-33.9 North".
					if (addr.equals(defaultAddress) && currentBestLocation != null) {
						addr = currentBestLocation.getLatitude() + " North, "
								+ currentBestLocation.getLongitude() + " East";
						locality = "";
						fullAddress = "";
					}
					if(currentBestLocation != null){
						event.setProps("point_lat",""+currentBestLocation.getLatitude());
						event.setProps("point_long",""+currentBestLocation.getLongitude());
						event.setProps("address",addr);
						event.setProps("fullAddress",fullAddress);
						// Locality is lowercased, or set to an empty string when it is not valid.
						event.setProps("locality",CommonUtils.isValidString(locality)?locality.toLowerCase() :"");
					} else {
						event.setProps("point_lat",""+0);
					}
					RDConnectionManager.getInstance().dispatchEvent(event);
				}
			})).start();
		}
		
		
	}
	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		int TWO_MINUTES = 1000 * 60 * 2;
		boolean isBetterLoc =false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetterLoc = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Two minutes is 120000 ms; a fix more than that newer always wins, and one more than
			// that older always loses.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				isBetterLoc = true;
				// If the new location is more than two minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				isBetterLoc = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				 boolean isFromSameProvider = isSameProvider(location.getProvider(),
						currentBestLocation.getProvider());
				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate)
					isBetterLoc = true;
				else if (isNewer && !isLessAccurate)
					isBetterLoc = true;
				else
					isBetterLoc = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
			}
		}
		return isBetterLoc;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// A null provider matches only another null provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;
		dist = dist * 1000;
		return (dist);
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	@Override
	public void onResult(Status status) {
		// Only logs the status; nothing else depends on this callback.
		Logger.info(TAG, "adding geo fences resukts");
		Logger.info(TAG, status.toString());
	}

	/**
	 * Returns the helper's map; onLocationChanged reads its "address", "fullAddress" and
	 * "locality" keys.
	 */
	public static HashMap<String,String> getFlatAddrFromLocMap(final String lat, final String lng){
		AddressFromLocation addrFromLoc = new AddressFromLocation(lat, lng);
		return addrFromLoc.getFullAddress();
	}

	public static String getFlatAddrFromLoc(final String lat, final String lng){
		AddressFromLocation addrFromLoc = new AddressFromLocation(lat, lng);
		HashMap<String,String> address= addrFromLoc.getFullAddress();
		String addFromAPI = address.get("address");
		Logger.info(TAG,"address from API is "+addFromAPI);
		// A null or blank address becomes defaultAddress, so callers never get an empty string.
		if (addFromAPI == null || addFromAPI.trim().equals("")) {
			addFromAPI = defaultAddress;
		}
		return  addFromAPI;
	}

	public static String getFlatAddrFromLoc(final Location location) {

			double lat = location.getLatitude();
			double lng = location.getLongitude();
			Logger.info(TAG, "lattitude is:"+lat +"longitude is:"+lng);


		String addFromAPI;
			// This helper result is replaced below whenever the geocoder branch runs.
			AddressFromLocation addrFromLoc = new AddressFromLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			addFromAPI = addrFromLoc.getFullAddress().get("address");
			Logger.info(TAG,"address from API is "+addFromAPI);

			Logger.info(TAG,"location:"+location + " geoCoder is:"+geocoder);
			// Rebuilding the singleton with the app context also recreates the geocoder, but it
			// drops the old instance's queued ids and client.
			if(instance==null || geocoder==null || instance.context==null){
				instance = new LocationClient(RDAppManager.getInstance().getContext());
			}

		if (location != null && geocoder != null) {
				// Preset to the fallback, so an empty result, an IOException or an
				// IllegalArgumentException all return defaultAddress.
				addFromAPI = defaultAddress;
				try {
					try {
					// Call the synchronous getFromLocation() method by passing in the lat/long values.
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
					if (addresses == null || addresses.size() == 0) {
						// An empty result gets one retry with a freshly built geocoder before
						// giving up.
						geocoder = new Geocoder(instance.context, Locale.getDefault());
						Logger.info(TAG, "address fetched null trying again");
						addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
					if(addresses == null || addresses.size() == 0){
						Logger.info(TAG, "address fetched null returning default");
						return addFromAPI;
					}
				}
					Address address = addresses.get(0);

					// Joins the non-empty thoroughfare, premises, sub-locality and locality with
					// ", ", so a thoroughfare of "Main Road" and a locality of "Springfield" give
					// "Main Road, Springfield".
					String ad = "";
					if (address.getThoroughfare() != null && !address.getThoroughfare().equals("")) {
						if (ad.equals("")) ad = address.getThoroughfare();
						else ad = ad + ", " + address.getThoroughfare();
					}
					if (address.getPremises() != null && !address.getPremises().equals("")) {
						if (ad.equals("")) ad = address.getPremises();
						else ad = ad + ", " + address.getPremises();
					}
					if (address.getSubLocality() != null && !address.getSubLocality().equals("")) {
						if (ad.equals("")) ad = address.getSubLocality();
						else ad = ad + ", " + address.getSubLocality();
					}
					if (address.getLocality() != null && !address.getLocality().equals("")) {
						if (ad.equals("")) ad = address.getLocality();
						else ad = ad + ", " + address.getLocality();
					}
					// If every part was empty, the fallback text is kept.
					if (!ad.equals("")) {
						addFromAPI = ad;
					}
					} catch (IOException e) {
					}
				} catch (IllegalArgumentException e) {
				}
			}
		else {
			Logger.info(TAG, "returning default address");
			addFromAPI = defaultAddress;
		}
			return addFromAPI;
		}
}
