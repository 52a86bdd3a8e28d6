/*
 * Reverse-geocodes a coordinate pair into named address parts through a geocoding JSON web
 * request, then formats those parts into display strings. Each constructor runs the lookup at
 * once. getAddress resets the static part fields, fetches JSON through AddressJSONFromUrl and
 * fills the fields from the first result's components. The getters then only read those fields.
 * Because the fields are static, every instance shares one set, and all getters reflect whichever
 * instance last ran getAddress. getFullAddress builds on getCombined and getFullAddressCombined
 * and also settles locality_final.
 */
package com.dralevan.maps;

import android.text.TextUtils;

import com.dralevan.common.Logger;
import com.dralevan.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressFromLocation {

    /**
     * getAddress appends "lat,lng&sensor=true" to this base to form the request URL.
     */
    private static final String PLACES_API_LAT_LNG = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
    /**
     * The address parts are static, so each constructor overwrites them for all instances. The
     * getters on any instance return the parts from whichever lookup ran last.
     */
    private static String route = "";
    private static String subloc3 = "";
    private static String subloc2 = "";
    private static String subloc1 = "";
    private static String subloc = "";
    private static String adminLevel2 = "";
    private static String adminLevel1 = "";
    private static String country = "";
    /**
     * Short locality label. getAddress sets it from the first component typed sublocality_level_1,
     * locality, or administrative area level 1 or 2; otherwise the fallback chain in
     * getFullAddress fills it.
     */
    private static String locality_final = "";
    private static String TAG = "AddressFromLocation";
    /**
     * Set only by the LatLng constructor and left null by the String constructor; the lookup reads
     * lat and lng, not this field.
     */
    private LatLng latlng;
    String lat = "";
    String lng = "";

    /**
     * The network request runs synchronously inside the constructor, so construction waits until
     * the request completes or fails.
     */
    public AddressFromLocation(LatLng latLng) {
        latlng = latLng;
        // Concatenating a double gives its decimal text; for example, 12.97 becomes "12.97".
        lat = "" + latLng.latitude;
        this.lng = "" + latLng.longitude;
        getAddress();
    }

    /**
     * These strings are inserted into the request URL unchanged.
     */
    public AddressFromLocation(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
        getAddress();
    }

    public void getAddress() {
        // The reset comes first because the fields are static. Without it, parts from an earlier
        // lookup would survive whenever this response lacks them or the request fails.
        route = "";
        subloc3 = "";
        subloc2 = "";
        subloc1 = "";
        subloc = "";
        adminLevel2 = "";
        adminLevel1 = "";
        country = "";
        locality_final = "";
        try {
            // Example: lat "12.9" and lng "77.6" request the base URL followed by
            // "12.9,77.6&sensor=true". A null result means the request or the JSON parse failed.
            JSONObject jsonObj = AddressJSONFromUrl.getJSONfromURL
                    (PLACES_API_LAT_LNG + lat + "," + lng + "&sensor=true");
            if (jsonObj == null) {
                // No geocoding result: fall back to the raw coordinates
                route = lat + " N, " + lng + " E";
            } else {
                // A missing status key throws JSONException, which the catch below handles. Any
                // status other than OK, compared ignoring case, leaves every part empty.
                String status = jsonObj.getString("status");

                if (status.equalsIgnoreCase("OK")) {
                    JSONArray results = jsonObj.getJSONArray("results");
                    // Only the first result is read. An empty results array throws, the exception
                    // is caught, and the parts stay empty.
                    JSONObject firstResult = results.getJSONObject(0);
                    JSONArray address = firstResult.getJSONArray("address_components");
                    for (int i = 0; i < address.length(); i++) {
                        JSONObject component = address.getJSONObject(i);
                        String long_name = component.getString("long_name");
                        JSONArray types = component.getJSONArray("types");
                        // Only the first listed type of each component decides which part its name
                        // goes to.
                        String type = types.getString(0);
                        Logger.info(TAG, "Type fetched*********" + type + "name :"
                                + long_name);
                        // Takes the first matching component in response order, whichever of the
                        // four types it has. sublocality_level_1 is matched case-sensitively; the
                        // other three types ignore case.
                        if (!CommonUtils.isValidString(locality_final) &&
                                (type.equals("sublocality_level_1") ||
                                        type.equalsIgnoreCase("locality")
                                        || type.equalsIgnoreCase("administrative_area_level_2")
                                        || type.equalsIgnoreCase("administrative_area_level_1"))) {
                            locality_final = long_name;
                        }

                        if (!TextUtils.isEmpty(long_name) || !long_name.equals(null)
                                || long_name.length() > 0 || !"".equals(long_name)) {

                            // street_number overwrites route every time, and a route after it
                            // follows the number. For route, the sublocality levels, locality and
                            // adminLevel2, the first value seen is kept. For adminLevel1 and
                            // country, the last value seen is kept.
                            if (type.equalsIgnoreCase("street_number")) {
                                route = long_name + " ";
                            } else if (type.equalsIgnoreCase("route")) {
                                // Example: a street_number "12" followed by a route "Main St"
                                // gives "12 Main St". A second route after that is not added,
                                // because route no longer ends with a space.
                                if (!CommonUtils.isValidString(route) || route.endsWith(" ")) {
                                    route = route + long_name;
                                }
                            } else if (type.equalsIgnoreCase("sublocality_level_3")) {
                                if (!CommonUtils.isValidString(subloc3)) {
                                    subloc3 = long_name;
                                }
                            } else if (type.equalsIgnoreCase("sublocality_level_2")) {
                                if (!CommonUtils.isValidString(subloc2)) {
                                    subloc2 = long_name;
                                }
                            } else if (type.equalsIgnoreCase("sublocality_level_1")) {
                                if (!CommonUtils.isValidString(subloc1)) {
                                    subloc1 = long_name;
                                }
                            } else if (type.equalsIgnoreCase("locality")) {
                                if (!CommonUtils.isValidString(subloc)) {
                                    subloc = long_name;
                                }
                            } else if (type.equalsIgnoreCase("administrative_area_level_2")) {
                                if (!CommonUtils.isValidString(adminLevel2)) {
                                    adminLevel2 = long_name;
                                }
                            } else if (type.equalsIgnoreCase("administrative_area_level_1")) {
                                adminLevel1 = long_name;
                            } else if (type.equalsIgnoreCase("country")) {
                                country = long_name;
                            }
                        }

                    }
                }
            }


        } catch (Exception e) {
            // A JSON or runtime error stops parsing at that component; parts filled before it keep
            // their values.
            e.printStackTrace();
        }

    }


    /**
     * Builds a "##"-separated list, from route through country, for getFullAddress to split. When
     * subloc3 is set, address is set to route, so subloc3's own value never appears, and subloc2
     * is used only when address is still empty. Example: route "12 Main St", subloc1 "Old Town",
     * subloc "Riverton", adminLevel2 "Riverton", adminLevel1 "North Province" and country
     * "Examplia" give "12 Main St##Old Town##Riverton##North Province##Examplia".
     */
    public String getCombined() {
        String address = "";
        if (CommonUtils.isValidString(route)) {
            address = route;
        }
        if (CommonUtils.isValidString(subloc3)) {
            address = route;
        }
        if (CommonUtils.isValidString(subloc2) && !CommonUtils.isValidString(address)) {
            address = subloc2;
        }
        if (CommonUtils.isValidString(subloc1)) {
            if (!CommonUtils.isValidString(address)) {
                address = subloc1;
            } else {
                // A part is skipped when it already occurs in the text as a case-sensitive
                // substring. For example, with route "5 Riverton Rd", a locality "Riverton" is not
                // appended.
                if (address.indexOf(subloc1) < 0) {
                    address = address + "##" + subloc1;

                }

            }
        }
        if (CommonUtils.isValidString(subloc)) {
            if (!CommonUtils.isValidString(address)) {
                address = subloc;
            } else {
                if (address.indexOf(subloc) < 0) {
                    address = address + "##" + subloc;

                }

            }
        }
        if (CommonUtils.isValidString(adminLevel2)) {
            if (!CommonUtils.isValidString(address)) {
                address = adminLevel2;
            } else {
                if (address.indexOf(adminLevel2) < 0) {
                    address = address + "##" + adminLevel2;

                }

            }
        }
        if (CommonUtils.isValidString(adminLevel1)) {
            if (!CommonUtils.isValidString(address)) {
                address = adminLevel1;
            } else {
                if (address.indexOf(adminLevel1) < 0) {
                    address = address + "##" + adminLevel1;

                }

            }
        }
        if (CommonUtils.isValidString(country)) {
            if (!CommonUtils.isValidString(address)) {
                address = country;
            } else {
                if (address.indexOf(country) < 0) {
                    address = address + "##" + country;

                }

            }
        }
        return address;
    }

    /**
     * Uses the same order and substring check as getCombined, but adds subloc3 and subloc2
     * whenever they are set and joins parts with "," and no space. The example parts above give
     * "12 Main St,Old Town,Riverton,North Province,Examplia".
     */
    public String getFullAddressCombined() {
        String address = "";
        if (CommonUtils.isValidString(route)) {
            if (!CommonUtils.isValidString(address)) {
                address = route;
            } else {
                if (address.indexOf(route) < 0) {
                    address = address + "," + route;
                }
            }
        }
        if (CommonUtils.isValidString(subloc3)) {
            if (!CommonUtils.isValidString(address)) {
                address = subloc3;
            } else {
                if (address.indexOf(subloc3) < 0) {
                    address = address + "," + subloc3;
                }
            }
        }
        if (CommonUtils.isValidString(subloc2)) {
            if (!CommonUtils.isValidString(address)) {
                address = subloc2;
            } else {
                if (address.indexOf(subloc2) < 0) {
                    address = address + "," + subloc2;
                }
            }
        }
        if (CommonUtils.isValidString(subloc1)) {
            if (!CommonUtils.isValidString(address)) {
                address = subloc1;
            } else {
                if (address.indexOf(subloc1) < 0) {
                    address = address + "," + subloc1;
                }
            }
        }
        if (CommonUtils.isValidString(subloc)) {
            if (!CommonUtils.isValidString(address)) {
                address = subloc;
            } else {
                if (address.indexOf(subloc) < 0) {
                    address = address + "," + subloc;
                }
            }
        }
        if (CommonUtils.isValidString(adminLevel2)) {
            if (!CommonUtils.isValidString(address)) {
                address = adminLevel2;
            } else {
                if (address.indexOf(adminLevel2) < 0) {
                    address = address + "," + adminLevel2;
                }
            }
        }
        if (CommonUtils.isValidString(adminLevel1)) {
            if (!CommonUtils.isValidString(address)) {
                address = adminLevel1;
            } else {
                if (address.indexOf(adminLevel1) < 0) {
                    address = address + "," + adminLevel1;
                }
            }
        }
        if (CommonUtils.isValidString(country)) {
            if (!CommonUtils.isValidString(address)) {
                address = country;
            } else {
                if (address.indexOf(country) < 0) {
                    address = address + "," + country;
                }
            }
        }

        return address;
    }

    /**
     * Returns three entries: "address" holds up to the first three getCombined parts joined by ",
     * ", "fullAddress" comes from getFullAddressCombined, and "locality" is locality_final or its
     * fallback.
     */
    public HashMap<String, String> getFullAddress() {

        String ad = getCombined();
        HashMap<String, String> address = new HashMap<String, String>();
        String[] addressArray = ad.split("##");
        int count = 2;
        String finalAddress = "";

        String fullAddress = getFullAddressCombined();
        for (int i = 0; i < addressArray.length; i++) {
            Logger.debug(TAG, " Fetched Address = " + addressArray[i]);
            // With count 2, parts 0 and 1 each get a trailing ", ", and part 2 is added bare
            // before the loop stops. "A##B##C##D" gives "A, B, C", while "A##B" gives "A, B, ",
            // which is trimmed below.
            if (i >= count) {
                finalAddress += addressArray[i];
                break;
            }
            finalAddress += addressArray[i] + ", ";

        }
        Logger.debug(TAG, "final Address = " + finalAddress);
        // Strip the trailing ", " separator
        if (finalAddress.length() > 1 && finalAddress.lastIndexOf(",") == finalAddress.length() - 2) {
            // An empty combined string splits into one empty part, which the loop turns into ", ";
            // this step trims that to "".
            finalAddress = finalAddress.substring(0, finalAddress.length() - 2);
        }

        // Fallback order when getAddress matched no locality type: subloc1, subloc, adminLevel2,
        // adminLevel1, then country. The result is written back to the static field, so later
        // calls see it until the next lookup.
        if (!CommonUtils.isValidString(locality_final)) {
            locality_final = subloc1;
            if (!CommonUtils.isValidString(locality_final)) {
                locality_final = subloc;
                if (!CommonUtils.isValidString(locality_final)) {
                    locality_final = adminLevel2;
                    if (!CommonUtils.isValidString(locality_final)) {
                        locality_final = adminLevel1;
                        if (!CommonUtils.isValidString(locality_final)) {
                            locality_final = country;
                        }
                    }
                }
            }
        }
        // Keys read by callers: "locality", "fullAddress" and "address".
        address.put("locality", locality_final);
        address.put("fullAddress", fullAddress);
        address.put("address", finalAddress);
        Logger.info(TAG, "locality_final set is:" + locality_final);
        return address;

    }


}
