/*
 * Lets the user pick a point on a map, and optionally a search radius, then returns them to the
 * calling screen as an activity result. onCreate reads the starting coordinates, address, radius
 * and a pass-through params string from the launching intent, then asks for the map
 * asynchronously. onMapReady sets up the views and listeners, chooses a starting point and
 * address, and registers for model events. Map taps, the my-location button and the self-location
 * button move the marker through jumpToView and start a background reverse-geocoding task. Model
 * events set the address or location directly, and all of these paths share the fields
 * currentLatLng, currentAddress and autocompleteString. The select button packs those fields into
 * a result intent and finishes.
 */
package com.dralevan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.R;
import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.common.Logger;
import com.dralevan.maps.LocationClient;
import com.dralevan.maps.PlacesAutoCompleteAdapter;
import com.dralevan.maps.PlayServiceConnectionHandler;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDNewsModel;
import com.dralevan.model.RDUserModel;
import com.dralevan.network.RDConnectionManager;
import com.dralevan.utils.CommonUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

public class PickPlaceActivity extends BaseActivity implements
		OnClickListener, OnMapReadyCallback, Observer {

	private static final String TAG = "pickPlaceActivity";

	/**
	 * Holds the last instance created by the system, set in onCreate; the listeners below use it
	 * as the dialog context.
	 */
	private static PickPlaceActivity instance = null;
	public GoogleMap googleMap;
	private MapFragment googleMapFragment;
	/**
	 * Becomes true once initDefaultMapSettings has configured the map; initilizeMap and
	 * moveCurrentLocationMarker check it.
	 */
	private boolean loadedMap = false;

	private SeekBar distanceSlider = null;
	private TextView rangeSliderValue = null;
	private TextView rangeSliderLabel = null;

	private TextView selectBtn;
	public float mapDefaultZoom = 14;

	private AutoCompleteTextView autocomplete = null;

	private LatLng currentLatLng;
	private String currentAddress = "";
	private boolean hasSlider = false;

	/**
	 * The text shown in the search field, and the value a tap on the field compares against before
	 * clearing it.
	 */
	private String autocompleteString = "Search a Place";

	private boolean requestingSelfLoc = false;
	private ImageView selfBtn=null;

	ImageView imgclose;
	/**
	 * Identifies the latest self-location request, so onNotify can skip location events meant for
	 * other requesters.
	 */
	private String locationRequestId = "";
	
	private String paramsString;

	/**
	 * Static and public, so it is shared by every instance and by any other class;
	 * disablePlaceRequest clears it briefly.
	 */
	public static boolean doPlaceRequest = true;
	
	private LinearLayout seekbarWrapper;

	/**
	 * Returns the instance recorded by onCreate, or constructs one when no activity has been
	 * created yet.
	 */
	public static PickPlaceActivity getInstance() {
		if (instance == null) {
			instance = new PickPlaceActivity();
		}
		return instance;
	}
	
	private Marker mLocationMarker;
	private Marker mCurrentLocationMarker;

	public static final String NO_ADDRESS_STRING = "No Address Found";
	/**
	 * Search radius in kilometres, as shown by the slider label; it is sent back as a string extra
	 * on select.
	 */
	private int radius;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		instance = this;

		setContentView(R.layout.activity_pickplace);
		Intent i = getIntent();
		// Coordinates arrive as strings, and a non-numeric value makes Double.valueOf throw
		// NumberFormatException; a missing or empty value leaves currentLatLng null.
		hasSlider = i.getBooleanExtra("hasSlider", false);

		String lat = i.getStringExtra("point_lat");
		String lng = i.getStringExtra("point_long");
		Logger.info(TAG,"point_lat"+ lat +" point_long" + lng);

			String address = i.getStringExtra("address");

  		    String radius = i.getStringExtra("radius");
		    paramsString = i.getStringExtra("paramsString");

			if (lat != null && !lat.equals("") && lng != null
					&& !lng.equals("")) {
				currentLatLng = new LatLng(Double
						.valueOf(lat), Double
						.valueOf(lng));

			}

			// With no address passed but coordinates present, the address is looked up in the
			// background, and onMapReady later fills it into the field.
			if (address != null && !"".equals(address)) {
				currentAddress = address;

			}
			else {
				if(currentLatLng!=null)
				{
					String lat_long[] = { currentLatLng.latitude + "", currentLatLng.longitude + "" };

					FetchAddressAsyn fetchAddressTask = new FetchAddressAsyn(getBaseContext());
					fetchAddressTask.execute(lat_long);

				}
			}
			if (radius != null && !"".equals(radius)) {
				// A non-numeric radius string throws NumberFormatException here; a missing or
				// empty one falls back to the model's default.
				this.radius = new Integer(radius);

			} else {
				this.radius = RDNewsModel.DEFAULT_RADIUS;
			}
		
	    
		Logger.info(TAG, "currentLatlong" + currentLatLng);
		
		selfBtn = (ImageView) findViewById(R.id.self_btn_on_map_pickPlace);
		selfBtn.setOnClickListener(this);
		
		LinearLayout selfBtnLayout= (LinearLayout) findViewById(R.id.linearlayoutheader_self);
		selfBtnLayout.setOnClickListener(this);
		
		 // Looked up here rather than in initMapRelatedViews, although it is only shown or hidden
		 // once the map is ready.
		 seekbarWrapper= (LinearLayout) findViewById(R.id.seekbar_labels_wrapper);

		setupScreen();

		

	}

	private Context ctx;

	private void setupScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	
		initilizeMap();

	}

	/**
	 * Returns early when the map is already configured; otherwise the map fragment later calls
	 * onMapReady. If the fragment is missing, nothing else happens. If anything throws, the map
	 * area is swapped for an empty placeholder.
	 */
	public void initilizeMap() {
		if (loadedMap && googleMap != null)
			return;
		
		try {
			googleMapFragment = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.googlemap));
			Logger.debug(TAG,"google map fragment is" + googleMapFragment);

			if (googleMapFragment != null) {
				googleMap = null;
				if(googleMap==null)
				{
					googleMapFragment.getMapAsync(this);
				}
				else
				{
					onMapReady(googleMap);
				}
			}

		} catch (Exception e) {
			findViewById(R.id.mapLayout).setVisibility(View.GONE);
			findViewById(R.id.emptyMapContainer).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs from onMapReady, so selectBtn, autocomplete and the slider views stay null until the
	 * map is ready; fillAutoCompleteText checks for that.
	 */
	public void initMapRelatedViews() {
		
	    selectBtn = (TextView) findViewById(R.id.selectAction);
		autocomplete = (AutoCompleteTextView) findViewById(R.id.autocomplete);
		autocomplete.setText(autocompleteString);
		
		distanceSlider = (SeekBar) findViewById(R.id.rangeSlider);

		rangeSliderValue = (TextView) findViewById(R.id.rangeSliderValue);

		rangeSliderLabel= (TextView) findViewById(R.id.rangeSliderLabel);

		// The slider, its value, label and wrapper are shown or hidden together, following the
		// hasSlider intent extra.
		if (hasSlider == false) {
			distanceSlider.setVisibility(View.GONE);
			rangeSliderValue.setVisibility(View.GONE);
			seekbarWrapper.setVisibility(View.GONE);
			rangeSliderLabel.setVisibility(View.GONE);
		} else {
			distanceSlider.setVisibility(View.VISIBLE);
			rangeSliderValue.setVisibility(View.VISIBLE);
			seekbarWrapper.setVisibility(View.VISIBLE);
			rangeSliderLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The header layout and the map icon both start the same self-location request.
		case R.id.linearlayoutheader_self:
			selfLocBtnClick();
			break;

		case R.id.self_btn_on_map_pickPlace:
			selfLocBtnClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {

		googleMap = map;

		Logger.info(TAG, "On Map ready********************************\n\n\n***********************");

		// Must run before anything that uses googleMap, since jumpToView and moveMarker call
		// straight into it.
		initDefaultMapSettings();

		Logger.debug(TAG, "***********Loaded maps*******************" + map);
		if (googleMap == null) {
			Toast.makeText(PickPlaceActivity.this,
					"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
		}
		Logger.info(TAG, "Mpa is ready -- going to setup views");

		initMapRelatedViews();

		setupAutoComplete();

		if (hasSlider) {
			setupSlider();
		}

		setupSelectBtn();

		// Starting point in order of preference: the intent's coordinates, the user model's stored
		// location, then the current-location marker if one has been placed; with none of these
		// the camera is not moved.
		if (currentLatLng != null) {
			Logger.info(TAG, "going to current location:" + currentLatLng);
			jumpToView(currentLatLng);
		} else if (RDUserModel.getModel().getUserLocation() != null) {

			currentLatLng = RDUserModel.getModel().getUserLocation();
			Logger.info(TAG, "going to location from user model:"
					+ currentLatLng);
			jumpToView(currentLatLng);
		} else {

			Location location = null;
			if (mCurrentLocationMarker != null) {
				location = new Location("");
				location.setLatitude(mCurrentLocationMarker.getPosition().latitude);
				location.setLongitude(mCurrentLocationMarker.getPosition().longitude);
			}

			if (location != null) {
				LatLng myLocation = new LatLng(location.getLatitude(),
						location.getLongitude());
				currentLatLng = myLocation;
				Logger.info(TAG, "going to location from map:" + myLocation);

				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 13));

			}
		}

		// Address in order of preference: the intent or an already finished lookup, then the user
		// model's address, then a reverse lookup of currentLatLng.
		if (currentAddress != null && !currentAddress.equals("")) {
			autocompleteString = currentAddress;
			fillAutoCompleteText();
		} else {

			Logger.info(
					TAG,
					"address passed is*************"
							+ RDUserModel.getModel().getUserAddress());

			if (CommonUtils.isValidString(RDUserModel.getModel()
					.getUserAddress())) {
				
				autocompleteString = RDUserModel.getModel().getUserAddress();
				currentAddress=autocompleteString;
				fillAutoCompleteText();
			}else
			{
				if(currentLatLng!=null)
				{
					String lat_long[] = { currentLatLng.latitude + "", currentLatLng.longitude + "" };

					FetchAddressAsyn fetchAddressTask = new FetchAddressAsyn(getBaseContext());
					fetchAddressTask.execute(lat_long);

				} 
				
			}

		}

		// Listeners are only registered at this point, so model events fired before the map is
		// ready do not reach this activity.
		RDCategoriesModel.getModel().addListener(
				ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED, this);
		RDCategoriesModel.getModel().addListener(
				ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED, this);
		RDConnectionManager.getInstance().addListener(
				ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);

	}

	public void setupSelectBtn() {

		Logger.info(TAG, "setup select button");
		OnClickListener selectListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent data = new Intent();

				Logger.info(TAG,"select button clicked *************************");
				
				// The later string put under the same key replaces this int, so callers receive
				// the radius as a string, matching how onCreate reads it.
				data.putExtra("radius", radius);
				if(currentLatLng!=null)
				{
					Logger.info(TAG,"current lat long passed************" + currentLatLng);
					data.putExtra("point_lat", currentLatLng.latitude + "");
					data.putExtra("point_long", currentLatLng.longitude + "");
				}
				if (currentAddress != null) {
					data.putExtra("address", currentAddress);

				}
				data.putExtra("radius", radius + "");
				data.putExtra("hasSlider", hasSlider);
				data.putExtra("paramsString", paramsString);
				
				// When this activity is hosted inside a parent activity, the result is set on the
				// parent instead.
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, data);

				} else {
					getParent().setResult(Activity.RESULT_OK, data);
				}

				finish();
			}
		};

		selectBtn.setOnClickListener(selectListener);
	}

	public void setupSlider() {

		OnSeekBarChangeListener sliderListener = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				Logger.info(TAG, "on stop touch of seekbar");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Logger.info(TAG, "on start touch of seekbar");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Logger.info(TAG, "ON seek bar change trigged");
				// Progress maps straight to kilometres, for example progress 5 shows "5 km" and
				// sets radius to 5; at 0 the value text is hidden.
				rangeSliderValue.setText(progress + " km");
				if (progress == 0) {
					rangeSliderValue.setVisibility(View.GONE);

				} else {
					rangeSliderValue.setVisibility(View.VISIBLE);
				}
				radius = progress;

			}
		};

		distanceSlider.setOnSeekBarChangeListener(sliderListener);
		// Set after the listener is attached, so a change from the default progress runs
		// onProgressChanged and shows the initial label.
		distanceSlider.setProgress(radius);
	}

	public void initDefaultMapSettings() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	
	    googleMap.getUiSettings().setZoomGesturesEnabled(true);
		googleMap.setTrafficEnabled(true);
		googleMap.setBuildingsEnabled(true);
		googleMap.setIndoorEnabled(true);

		loadedMap = true;

		googleMap.getUiSettings().setRotateGesturesEnabled(false);

		OnMyLocationButtonClickListener myLocationListener = new OnMyLocationButtonClickListener() {

			// Uses the map's own last known fix. Returning false lets the map's default
			// my-location behaviour still run after the marker and address are updated.
			@Override
			public boolean onMyLocationButtonClick() {
				Location myLocation = googleMap.getMyLocation();
				if (myLocation == null) {
					CommonUtils
							.showValidationDialogue(
									instance,
									getResources()
											.getString(
													R.string.error_fetching_current_location_title),
									getResources()
											.getString(
													R.string.error_fetching_current_location_desc),
									getResources().getString(
											R.string.button_heading_ok), false);

				} else {
					LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
					fillAutoCompleteAndJumpToAddress(latLng, true);
				}
				return false;
			}
		};

		googleMap.setOnMyLocationButtonClickListener(myLocationListener);

		OnMapClickListener mapClickListener = new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				Logger.info(TAG, "Map click point is:" + point.toString());
				fillAutoCompleteAndJumpToAddress(point, true);
			}
		};

		googleMap.setOnMapClickListener(mapClickListener);

	}

	/**
	 * Moves the camera and marker, briefly shows a fetching message, then restores the fields and
	 * starts a reverse lookup. For example, with "Main St" shown, the field displays "Fetching
	 * address..." while both fields go back to "Main St". If the lookup returns null,
	 * currentAddress keeps "Main St". The updateModel flag is not read here.
	 */
	public void fillAutoCompleteAndJumpToAddress(LatLng latLng, boolean updateModel) {
		Logger.info(TAG, "fillAutoCompleteAndJumpToAddress" + latLng);
		if (latLng != null) {
			currentLatLng = latLng;
			jumpToView(latLng);
		}
		// Only the text in the view shows the fetching message; the fields are restored right
		// after, so the select button never returns that message as the address.
		String old = autocompleteString;
		autocompleteString = "Fetching address...";
		currentAddress = autocompleteString;

		fillAutoCompleteText();

		autocompleteString = old;
		currentAddress = autocompleteString;

		String lat_long[] = { latLng.latitude + "", latLng.longitude + "" };

		FetchAddressAsyn fetchAddressTask = new FetchAddressAsyn(getBaseContext());
		fetchAddressTask.execute(lat_long);

	}

	public void setupAutoComplete() {

		AutoCompleteTextView autocompleteView = (AutoCompleteTextView) findViewById(R.id.autocomplete);

		PlacesAutoCompleteAdapter placesAdapter = new PlacesAutoCompleteAdapter(
				PickPlaceActivity.this, R.layout.autocomplete_item,
				autocompleteView, "pickPlace");
		autocompleteView.setAdapter(placesAdapter);

		// Tapping the field clears it only while it still shows the current address or
		// placeholder, so text the user has typed is kept.
		OnClickListener myEditTextFocus = new OnClickListener() {

			@Override
			public void onClick(View v) {
				autocomplete.setFocusable(true);
				autocomplete.setFocusableInTouchMode(true);
				if (autocomplete.getText().toString()
						.equals(autocompleteString)) {
					autocomplete.setText("");
				}
			}

		};

		autocompleteView.setOnClickListener(myEditTextFocus);

	}

	private void moveMarker(LatLng latLng) {
		if (mLocationMarker != null) {
			mLocationMarker.remove();
		}
		// Move marker to latLng
		mLocationMarker = googleMap.addMarker(new MarkerOptions()
				.position(latLng).anchor((float)0.5,(float)0.5));
	}

	/**
	 * Fixed zoom 13, not mapDefaultZoom; also records the point as currentLatLng so the select
	 * button returns it.
	 */
	public void jumpToView(LatLng latLng) {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
		googleMap.animateCamera(update);
		currentLatLng = latLng;
		moveMarker(latLng);

	}

	/**
	 * Each call starts a new Timer whose task sets the flag back to true after 500 ms on the
	 * timer's thread. Overlapping calls can therefore re-enable it 500 ms after the first call
	 * rather than the last.
	 */
	public void disablePlaceRequest() {
		Logger.info(TAG, "disable place request called *************");
		doPlaceRequest = false;
		Timer timer = new Timer();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				doPlaceRequest = true;
			}
		};
		timer.schedule(task, 500);

	}
	public void fillAutoCompleteText() {
		// Before onMapReady looks up the field there is nothing to fill; onMapReady then fills it
		// from currentAddress, which an address lookup that finished first has already set.
		if (autocompleteString != null && autocomplete != null) {
			Logger.info(TAG, "fill auto complete is called************"
					+ autocompleteString);
			
			// Called right before setText, so the flag is false while the text changes
			// programmatically.
			disablePlaceRequest();
			autocomplete.setText(autocompleteString);
			autocomplete.setFocusable(false);
			autocomplete.setFocusableInTouchMode(true);
			// Hides the soft keyboard from whichever view holds focus, after the field is filled
			// programmatically.
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			if (imm != null) {
				View v = getCurrentFocus();
				if (v != null) {
					IBinder windowToken = v.getWindowToken();
					if (windowToken != null) {
						imm.hideSoftInputFromWindow(windowToken, 0);
					}
				}
			}
		}
	}
	
	private void moveCurrentLocationMarker(LatLng latLng) {
		// Does nothing until the map has been configured; an anchor of (0.5, 1) puts the bottom
		// centre of the dot image on the point.
		if (loadedMap == false)
			return;
		if (mCurrentLocationMarker != null) {
			mCurrentLocationMarker.remove();
		}
		// Move marker to latLng
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).anchor((float)0.5, (float)1);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.current_loc_dot);
		markerOptions.icon(icon);
				mCurrentLocationMarker = googleMap.addMarker(markerOptions);
	}

	/**
	 * May be called off the UI thread, so every view or map change below is posted with
	 * runOnUiThread.
	 */
	@Override
	public void onNotify(final EventData data) {

		if (requestingSelfLoc
				&& data.getEventName().equals(
						ALL_EVENTS.CURRENT_LOCATION_CHANGED)) {
			// Location events carrying another request's id are ignored, and requestingSelfLoc
			// stays set for the matching one.
			if(!CommonUtils.isMyLocationRequest(data, locationRequestId))
			{
				return;
			}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonUtils.hideDialog();
					}
				});
			requestingSelfLoc = false;
			
			final double point_lat = CommonUtils.getDouble(((String)data.getProps("point_lat")));
			
			
			// A latitude of exactly 0 is treated as a failed fix and shows the error dialog
			// instead of moving the map.
			if(point_lat!=0)
			{
				final double point_long = CommonUtils.getDouble(((String)data.getProps("point_long")));

				runOnUiThread(new Runnable() {


					@Override
					public void run() {
						LatLng latLng = new LatLng(point_lat, point_long);
						fillAutoCompleteAndJumpToAddress(latLng, true);
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(instance!=null)
						{
							CommonUtils
							.showValidationDialogue(
									instance,
									getResources()
											.getString(
													R.string.error_fetching_current_location_title),
									getResources()
											.getString(
													R.string.error_fetching_current_location_desc),
									getResources().getString(
											R.string.button_heading_ok), false);
						}
					}
				});
			}
		}

		if (data.getModelName().equals(RDCategoriesModel.getModel().modelName)
				&& data.getEventName().equals(
						ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED)) {
			// A null address clears autocompleteString, which makes fillAutoCompleteText skip,
			// while currentAddress keeps its previous value.
			autocompleteString = ((String) data.getProps("address"));

			if(autocompleteString!=null)
			{
				currentAddress = autocompleteString;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fillAutoCompleteText();
				}
			});
		}

		if (data.getModelName().equals(RDCategoriesModel.getModel().modelName)
				&& data.getEventName().equals(
						ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED)) {
			// Replaced even when null, in which case the map is not moved.
			currentLatLng = (LatLng) data.getProps("location");
			Logger.info(TAG, "current lat long received" + currentLatLng);

			if (currentLatLng != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						jumpToView(currentLatLng);
					}
				});
			}
		}
	}

	private void selfLocBtnClick() {

			CommonUtils.showValidationDialogue(this,
					getResources().getString(R.string.fetching_location));

			LocationClient locationClient = LocationClient.getHandler(this);

			// The current time in milliseconds serves as the request id that onNotify matches
			// against.
			locationRequestId = System.currentTimeMillis() + "";

			locationClient.getLastLocation(locationRequestId);
			// Set after the request is sent, so onNotify only handles CURRENT_LOCATION_CHANGED
			// once this line has run.
			requestingSelfLoc = true;
	}
	/**
	 * Reverse-geocodes a point given as latitude and longitude strings, writing the result into
	 * the shared address fields from the worker thread.
	 */
	private class FetchAddressAsyn extends AsyncTask<String, Void, String> {

		Context mContext;

		public FetchAddressAsyn(Context context) {
			mContext = context;

		}

		/**
		 * Looks up the address for the given latitude and longitude
		 * */
		@Override
		protected String doInBackground(String... params) {

			String latitude = params[0];
			String longitude = params[1];
			Logger.info(TAG, "Lattitude is:" + latitude + " longitude is:" + longitude);
			String addressText = "";

			String address=PlayServiceConnectionHandler.getFlatAddrFromLoc(latitude + "", longitude + "");
			
			// A null result also clears autocompleteString, so the later fillAutoCompleteText
			// skips, while currentAddress keeps its earlier value.
			autocompleteString = address;
			
			Logger.info(TAG,"address is ****************");

			if(autocompleteString!=null)
			{
				currentAddress = autocompleteString;
			}
			

			// The returned string stays empty; onPostExecute only reads the shared fields.
			return addressText;
		}

		/**
		 * Display Address in the text view
		 * */
		@Override
		protected void onPostExecute(String addressText) {
			// onPostExecute already runs on the UI thread, so this runs the refill there straight
			// away.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fillAutoCompleteText();
				}
			});

		}
	}

}
