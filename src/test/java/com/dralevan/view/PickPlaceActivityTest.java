/*
 * Drives the place picker under Robolectric. One test reaches it from the signed-in menu, moves
 * the point by a map tap, an autocomplete suggestion and the own-location button, then checks that
 * the menu and the stub server hold the last choice. The other two tests open it straight from an
 * intent, to check the radius slider and a reverse lookup that finishes before the map is ready.
 * The helpers read the search box, turn a coordinate into a tap at its pixel, and assert that the
 * camera and the first marker both sit on a point.
 */
package com.dralevan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.common.RDAppNavigation;
import com.dralevan.maps.LocationClientTest;
import com.dralevan.run.AppSession;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PickPlaceActivityTest extends AppTestCase {

    private static String searchBox(PickPlaceActivity pick) {
        return ((TextView) pick.findViewById(R.id.autocomplete)).getText().toString();
    }

    /** A finger tap on the map panel at the pixel that shows the point. */
    private static void tap(PickPlaceActivity pick, double lat, double lng) {
        View panel = pick.getFragmentManager().findFragmentById(R.id.googlemap).getView();
        GoogleMap map = pick.googleMap;
        // The panel centre shows the camera target, so a degree offset divided by degrees per
        // pixel gives a pixel offset; y is subtracted because screen rows grow downward while
        // latitude grows northward. Example: a point 0.01 degree east at 0.0001 degrees per pixel
        // lands 100 pixels right of centre.
        float x = (float) (panel.getWidth() / 2.0 + (lng - map.getCameraTarget().longitude) / map.degreesPerPixel());
        float y = (float) (panel.getHeight() / 2.0 - (lat - map.getCameraTarget().latitude) / map.degreesPerPixel());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 80 ms apart, make a tap rather than a drag.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertCentredOn(PickPlaceActivity pick, double lat, double lng) {
        // A tolerance of 1e-4 degrees is about 11 metres of latitude.
        assertEquals(lat, pick.googleMap.getCameraTarget().latitude, 1e-4);
        assertEquals(lng, pick.googleMap.getCameraTarget().longitude, 1e-4);
        // Only the first marker is checked.
        LatLng marker = pick.googleMap.getMarkers().get(0).getPosition();
        assertEquals(lat, marker.latitude, 1e-4);
        assertEquals(lng, marker.longitude, 1e-4);
    }

    @Test
    public void aSignedInUserPicksAPlaceByTapSearchAndOwnLocationAndTheServerStoresIt() {
        LocationClientTest.deviceAt(12.936, 77.625);
        MainActivity main = launchAsReporter();
        RDAppNavigation.openRightMenu(main);
        LoggedinMenuActivity menu = AppSession.follow(main, LoggedinMenuActivity.class);
        menu.findViewById(R.id.menu_location).performClick();
        // The request intent is kept so the picker's result can later be handed back to the menu.
        Intent request = shadowOf(menu).peekNextStartedActivityForResult().intent;
        PickPlaceActivity pick = AppSession.follow(menu, PickPlaceActivity.class);
        // the reporter's stored place (seed: Connaught Place)
        assertCentredOn(pick, 28.6315, 77.2167);
        assertEquals("Connaught Place, New Delhi", searchBox(pick));

        // a tap between Connaught Place and India Gate, nearer India Gate
        double lat = 28.6129 + 0.3 * (28.6315 - 28.6129), lng = 77.2295 + 0.3 * (77.2167 - 77.2295);
        // With these numbers the point is lat 28.6129 + 0.3 × 0.0186 ≈ 28.6185 and lng 77.2295 −
        // 0.3 × 0.0128 ≈ 77.2257.
        tap(pick, lat, lng);
        // The address lookup is asynchronous, so the test idles until the box shows the looked-up
        // name, for up to 5000 ms.
        AppSession.idleUntil(() -> searchBox(pick).equals("India Gate, New Delhi"), 5000);
        assertCentredOn(pick, lat, lng);

        // Typing starts only once the activity's static doPlaceRequest flag is true.
        AppSession.idleUntil(() -> PickPlaceActivity.doPlaceRequest, 2000);
        AutoCompleteTextView box = pick.findViewById(R.id.autocomplete);
        box.performClick();
        box.setText("colaba");
        // Suggestions arrive asynchronously; "colaba" must yield exactly one.
        AppSession.idleUntil(() -> box.getAdapter().getCount() == 1, 5000);
        box.showDropDown();
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The popup's rows are laid out after it is shown, so the test waits for the single row
        // before clicking it.
        AppSession.idleUntil(() -> rows.getChildCount() == 1, 2000);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppSession.idleUntil(() -> searchBox(pick).equals("Colaba, Mumbai, Maharashtra, India"), 2000);
        assertCentredOn(pick, 18.9067, 72.8147);

        // The own-location button uses the device position set at the start of the test.
        pick.findViewById(R.id.self_btn_on_map_pickPlace).performClick();
        AppSession.idleUntil(() -> searchBox(pick).equals("Koramangala, Bengaluru, Karnataka"), 8000);
        assertCentredOn(pick, 12.936, 77.625);

        pick.findViewById(R.id.selectAction).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The picker's result is passed to the menu by hand with the saved request, which runs the
        // menu's result handling.
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // own location already sent the point with the full address (RDUserModel); the menu sends the picked one
        AppSession.idleUntil(() -> "Koramangala, Bengaluru, Karnataka".equals(reporter().get("location")), 5000);
        // The server keeps coordinates as strings.
        assertEquals("12.936", reporter().get("point_lat"));
        assertEquals("77.625", reporter().get("point_long"));
        assertEquals("Koramangala, Bengaluru, Karnataka", ((TextView) menu.findViewById(R.id.menu_location)).getText().toString());
    }

    private Map<String, String> reporter() {
        // The seeded reporter has id "501"; get() throws if that user is absent.
        return server.users().stream().filter(u -> "501".equals(u.get("id"))).findFirst().get();
    }

    @Test
    public void withASliderTheRadiusBarShowsKmAndSelectReturnsTheRadius() {
        // Every extra, the radius included, is passed as a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickPlaceActivity.class).putExtra("hasSlider", true)
                .putExtra("radius", "25").putExtra("point_lat", "19.0596").putExtra("point_long", "72.8295").putExtra("address", "Bandra");
        PickPlaceActivity pick = Robolectric.buildActivity(PickPlaceActivity.class, intent).setup().get();
        assertCentredOn(pick, 19.0596, 72.8295);
        TextView km = pick.findViewById(R.id.rangeSliderValue);
        assertEquals("25 km", km.getText().toString());
        assertEquals(View.VISIBLE, pick.findViewById(R.id.rangeSlider).getVisibility());

        ((SeekBar) pick.findViewById(R.id.rangeSlider)).setProgress(0);
        // A progress of 0 hides the km label rather than showing "0 km".
        assertEquals(View.GONE, km.getVisibility());
        ((SeekBar) pick.findViewById(R.id.rangeSlider)).setProgress(40);
        assertEquals("40 km", km.getText().toString());
        pick.findViewById(R.id.selectAction).performClick();
        Intent result = shadowOf(pick).getResultIntent();
        // The returned radius is the last progress as a string, while the point and address come
        // back as they were given.
        assertEquals("40", result.getStringExtra("radius"));
        assertEquals("19.0596", result.getStringExtra("point_lat"));
        assertEquals("Bandra", result.getStringExtra("address"));
    }

    @Test
    public void aPointWithoutAnAddressShowsTheLookedUpAddressAlsoWhenTheLookupBeatsTheMap() {
        // the address lookup runs at once, so its result is posted before the map's ready call
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickPlaceActivity.class)
                .putExtra("point_lat", "28.6129").putExtra("point_long", "77.2295");
        // setup() creates, starts and resumes the activity; with the lookup run inline, the
        // address is ready before the map, and the box must still show it.
        PickPlaceActivity pick = Robolectric.buildActivity(PickPlaceActivity.class, intent).setup().get();
        assertCentredOn(pick, 28.6129, 77.2295);
        assertEquals("India Gate, New Delhi", searchBox(pick));
    }
}
