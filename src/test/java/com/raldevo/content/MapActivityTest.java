/*
 * Exercises the map location picker with a shadow geocoder and a faked GPS fix. Before each test
 * the location permission is granted and the device placed in Delhi; a test then opens the map and
 * reads the address text or the result intent. The shadow answers reverse lookups only near two
 * fixed points, so the address shown depends on where the camera or a search lands. The tests
 * cover returning a searched place, moving the picked point by dragging, and refusing a result
 * when no place is known.
 */
package com.raldevo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.MapActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapActivityTest.TwoCityGeocoder.class)
public class MapActivityTest {

    /** The host's geocoder knows nothing; this one knows two cities (within about 50 km). */
    @Implements(Geocoder.class)
    public static class TwoCityGeocoder {
        /**
         * Replaces Geocoder.getFromLocation and ignores max: it returns one address for each city
         * within 0.5 degrees of the query on both axes. So (28.7, 77.3) matches Delhi alone, and
         * (0, 0) matches nothing and gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> out = new ArrayList<>();
            String[][] cities = {{"28.6129", "77.2295", "Rajpath", "New Delhi", "Delhi", "110001"},
                    {"18.5195", "73.8553", "Shaniwar Peth", "Pune", "Maharashtra", "411030"}};
            for (String[] c : cities) {
                // A city is skipped when either its latitude or its longitude differs from the
                // query by more than 0.5.
                if (Math.abs(Double.parseDouble(c[0]) - lat) > 0.5 || Math.abs(Double.parseDouble(c[1]) - lng) > 0.5) continue;
                Address a = new Address(Locale.ENGLISH);
                a.setAddressLine(0, c[2]);
                a.setLocality(c[3]);
                a.setAdminArea(c[4]);
                a.setCountryName("India");
                a.setPostalCode(c[5]);
                // The address carries the queried coordinates rather than the city's, so a point
                // dragged away from the centre keeps its own latitude.
                a.setLatitude(lat);
                a.setLongitude(lng);
                out.add(a);
            }
            return out;
        }
    }

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void deviceInDelhi() {
        // Runs before every test, so each one starts with the permission and a Delhi fix;
        // noPlaceNoResult moves the device afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        be(28.6129, 77.2295);
    }

    private static void be(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The provider is enabled as well as given a last known location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static MapActivity open() {
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        TestBackend.waitFor(() -> true);
        return a;
    }

    private static String address(Activity a) {
        return ((TextView) a.findViewById(R.id.addressTV)).getText().toString();
    }

    /** The map opens on the device's place; a searched place is picked and returned. */
    @Test
    public void searchedPlaceIsReturned() {
        MapActivity a = open();
        assertEquals("Rajpath, New Delhi, Delhi, India", address(a));
        AutoCompleteTextView search = a.findViewById(R.id.search_bar);
        search.setText("pune");
        // Typing starts a place search, and the test waits until the suggestion adapter holds
        // exactly one entry.
        TestBackend.waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("Shaniwar Wada, Pune, Maharashtra, India", search.getAdapter().getItem(0).toString());
        // The item listener is called directly with null views and id, so it must work from the
        // position alone.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The address text shows Pune once the picked point has been reverse-geocoded through the
        // shadow.
        TestBackend.waitFor(() -> address(a).contains("Pune"));
        a.findViewById(R.id.ok_btn).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The values come back as strings and match the Pune point. The address is the geocoder's
        // "Shaniwar Peth", not the suggestion text "Shaniwar Wada".
        assertEquals("18.5195", result.getStringExtra("latitude"));
        assertEquals("73.8553", result.getStringExtra("longitude"));
        assertEquals("Shaniwar Peth", result.getStringExtra("address"));
        assertEquals("Pune", result.getStringExtra("city"));
        assertEquals("Maharashtra", result.getStringExtra("state"));
        assertEquals("India", result.getStringExtra("country"));
        assertEquals("411030", result.getStringExtra("pincode"));
    }

    /** Dragging the map moves the picked point; the pin returns the camera's place. */
    @Test
    public void panningMovesThePickedPoint() {
        MapActivity a = open();
        View map = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // A synthetic drag moves the finger 100 pixels down within 60 ms.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        // Idling the main looper runs the pending camera callbacks before the pin is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.setLatLongIV).performClick();
        double lat = Double.parseDouble(shadowOf(a).getResultIntent().getStringExtra("latitude"));
        // The drag raises the latitude but by less than half a degree, so the shadow still answers
        // with New Delhi.
        assertTrue(lat > 28.6129 && lat < 28.6129 + 0.5);
        assertEquals("New Delhi", shadowOf(a).getResultIntent().getStringExtra("city"));
    }

    /** Where nothing is known, OK and back ask for a place and keep the screen. */
    @Test
    public void noPlaceNoResult() {
        // (0, 0) lies outside both cities' boxes, so every lookup returns an empty list.
        be(0, 0);
        MapActivity a = open();
        a.findViewById(R.id.ok_btn).performClick();
        assertEquals("Please select location", ShadowToast.getTextOfLatestToast());
        // Back is refused as well, so the activity is not finishing.
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }
}
