/*
 * Tests how the app finds the device's own location. deviceAt grants fine location and feeds a GPS
 * fix into the shadow of the system LocationManager. The first test launches with a fix set, then
 * waits for the news model's address and for the anonymous server session's location, and checks
 * both. The second test opens PickPlaceActivity with neither permission nor fix and presses the
 * self-location button. It expects the fetching dialog, then the error dialog, while the address
 * given in the intent stays in the text field.
 */
package com.dralevan.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.model.RDNewsModel;
import com.dralevan.run.AppSession;
import com.dralevan.view.PickPlaceActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Own location: LocationClient asks the fused provider (the LocationManager underneath) and answers CURRENT_LOCATION_CHANGED. */
public class LocationClientTest extends AppTestCase {

    /** The device grants the location permission and reports a GPS fix at the point. */
    public static void deviceAt(double lat, double lng) {
        // The grant comes before the fix is simulated; the second test grants nothing, and its
        // comment ties that to getting no fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Without setTime the Location keeps time 0, so the fix is given the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private Map<String, String> anonymousSession() {
        return server.sessions().values().iterator().next();
    }

    @Test
    public void theNewsModelTakesTheDevicesLocationOnceItsPersistenceHasLoaded() {
        // The device is placed before launch so the fix already exists when the app first asks.
        deviceAt(26.851, 80.947);
        launch();
        // The two conditions are filled separately, one by the server session and one by the news
        // model, so the test waits up to 10000 ms for both together.
        AppSession.idleUntil(() -> anonymousSession().get("location") != null
                && "Hazratganj, Lucknow, Uttar Pradesh".equals(RDNewsModel.getModel().getCurrentAddress()), 10000);

        // The longitude must match to within 1e-9.
        assertEquals(80.947, RDNewsModel.getModel().getCurrentLatLong().longitude, 1e-9);
        // RDUserModel hears the same answer and sends it with the full address
        assertEquals("26.851", anonymousSession().get("point_lat"));
        // The session's location is comma-joined without spaces and ends with the country, unlike
        // the model's spaced address above.
        assertEquals("Hazratganj,Lucknow,Uttar Pradesh,India", anonymousSession().get("location"));
    }

    @Test
    public void withNoFixTheSelfLocationButtonEndsInTheErrorDialog() {
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickPlaceActivity.class)
                .putExtra("point_lat", "28.6315").putExtra("point_long", "77.2167").putExtra("address", "Connaught Place");
        PickPlaceActivity pick = Robolectric.buildActivity(PickPlaceActivity.class, intent).setup().get();
        pick.findViewById(R.id.self_btn_on_map_pickPlace).performClick();
        // The first dialog only says the location is being fetched.
        assertEquals(pick.getString(R.string.fetching_location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // no permission, no fix: the 10 s timer answers with point_lat 0
        AppSession.idleUntil(() -> pick.getString(R.string.error_fetching_current_location_title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 15000);
        // After the error, the text field still holds the address passed in the intent.
        assertEquals("Connaught Place", pick.<android.widget.TextView>findViewById(R.id.autocomplete).getText().toString());
    }
}
