/*
 * Typed text reaches performFiltering on the Filter's background thread, which runs the blocking
 * lookup and returns the addresses and points together. publishResults then swaps both lists on
 * the UI thread and notifies the dropdown. A row click reads both lists at the clicked position
 * through placePicked. The adapter relies on the two lists always being replaced as a pair.
 */
package com.dralevan.maps;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.dralevan.common.CommonConstants.ALL_EVENTS;
import com.dralevan.common.Logger;
import com.dralevan.model.EventData;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.view.PickPlaceActivity;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Suggests places for the typed text through the geocoding API (forward lookup), one row per
 * result's formatted_address in the given row layout, whose root is the TextView. No lookup is
 * made while PickPlaceActivity.doPlaceRequest is false, i.e. while the screen sets the text
 * itself. Picking a row dispatches PICK_PLACE_LOCATION_UPDATED ("location") and
 * PICK_PLACE_ADDRESS_UPDATED ("address") on RDCategoriesModel.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = "PlacesAutoCompleteAdapter";
    /**
     * The query is this base, then the URL-encoded text, then "&sensor=true"; for example, "Main
     * St" is sent as "Main+St".
     */
    private static final String PLACES_API_ADDRESS = "http://maps.googleapis.com/maps/api/geocode/json?address=";

    /**
     * Parallel lists: locations.get(i) is the point of the row addresses.get(i). They are only
     * replaced together, in publishResults.
     */
    private ArrayList<String> addresses = new ArrayList<String>();
    private ArrayList<LatLng> locations = new ArrayList<LatLng>();
    private String source;

    /**
     * The adapter installs its own item-click listener on the view, which replaces any listener
     * the caller set; source only labels the log line.
     */
    public PlacesAutoCompleteAdapter(Context context, int rowLayout, AutoCompleteTextView view, String source) {
        super(context, rowLayout);
        this.source = source;
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                placePicked(position);
            }
        });
    }

    /**
     * The position indexes the current lists, so it relies on them still holding the lookup that
     * the dropdown shows. The location event is dispatched before the address event.
     */
    private void placePicked(int position) {
        Logger.info(TAG, source + " : place picked : " + addresses.get(position) + " : " + locations.get(position));
        RDCategoriesModel model = RDCategoriesModel.getModel();
        EventData location = new EventData(ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED, model.modelName);
        location.setProps("location", locations.get(position));
        model.dispatchEvent(location);
        EventData address = new EventData(ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED, model.modelName);
        address.setProps("address", addresses.get(position));
        model.dispatchEvent(address);
    }

    @Override
    public int getCount() {
        // Count and rows come from addresses, not from the ArrayAdapter's own storage, which stays
        // empty.
        return addresses.size();
    }

    @Override
    public String getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || !PickPlaceActivity.doPlaceRequest) {
                    // Results with null values make publishResults return early, so the current
                    // rows stay as they are.
                    return results;
                }
                ArrayList<String> foundAddresses = new ArrayList<String>();
                ArrayList<LatLng> foundLocations = new ArrayList<LatLng>();
                try {
                    JSONObject json = AddressJSONFromUrl.getJSONfromURL(PLACES_API_ADDRESS
                            + URLEncoder.encode(constraint.toString(), "UTF-8") + "&sensor=true");
                    // No JSON, or any status other than OK, publishes two empty lists, which
                    // clears the rows.
                    if (json != null && json.getString("status").equalsIgnoreCase("OK")) {
                        JSONArray places = json.getJSONArray("results");
                        for (int i = 0; i < places.length(); i++) {
                            JSONObject place = places.getJSONObject(i);
                            JSONObject point = place.getJSONObject("geometry").getJSONObject("location");
                            foundAddresses.add(place.getString("formatted_address"));
                            foundLocations.add(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
                        }
                    }
                } catch (Exception e) {
                    // A malformed entry stops the loop, but the rows parsed before it are still
                    // published.
                    Logger.error(TAG, e);
                }
                // Both lists travel together so the rows and their points stay paired.
                results.values = new Object[] { foundAddresses, foundLocations };
                results.count = foundAddresses.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so the lists are swapped there before the adapter is
                // notified.
                if (results.values == null) {
                    return;
                }
                Object[] found = (Object[]) results.values;
                addresses = (ArrayList<String>) found[0];
                locations = (ArrayList<LatLng>) found[1];
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
