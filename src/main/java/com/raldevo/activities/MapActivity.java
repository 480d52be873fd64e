/*
 * Lets the user pick a location on a Google map and hands it back to the caller as an activity
 * result. The map starts at the device location from GpsTracker. Every camera move
 * reverse-geocodes the new center into the address fields, and picking a place from the search box
 * moves the camera, which runs the same lookup. The camera listener, the buttons and back handling
 * all share those fields, and returnResult packs them into the result intent. The map is requested
 * only once fine location permission is granted, either at start or in onRequestPermissionsResult.
 */
package com.raldevo.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevo.R;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.GpsTracker;
import com.raldevo.adapters.PlacesAutoCompleteAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Box from latitude 9, longitude 68 to latitude 36, longitude 98, passed to the autocomplete
     * adapter.
     */
    private static final LatLngBounds INDIA_BOUNDS = new LatLngBounds(new LatLng(9, 68),
            new LatLng(36, 98));
    double latitude, longitude;
    TextView addressTextView;
    TextView setLatLongView;
    TextView  okButton;
    List<Address> addresses;
    GpsTracker locationTracker;
    LatLng cameraTarget;
    /**
     * Filled by the last successful reverse geocode and set to null when a lookup fails. The state
     * field also serves as the check that a location has been chosen.
     */
    String address, city,state, country, postalCode;
    protected GoogleApiClient googleApiClient;
    SupportMapFragment mapFragment;
    private TextView   toolbarTitle;
    private GoogleMap map;
    private Intent resultIntent;
    private PlacesAutoCompleteAdapter placesAdapter;
    private Place selectedPlace;
    private Toolbar toolbar;

    /**
     * Callback invoked with the details of a place selected from the
     * autocomplete suggestions.
     */
    private ResultCallback<PlaceBuffer> placeDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        // Runs after a suggestion is tapped and its place details arrive. On a failed status the
        // buffer is released and the map is left as it is.
        @Override
        public void onResult(PlaceBuffer placeBuffer) {
            if (!placeBuffer.getStatus().isSuccess()) {
                placeBuffer.release();
                return;
            }

            Place place = placeBuffer.get(0);
            // freeze keeps a copy of the place that stays usable after the buffer is released
            // below.
            selectedPlace = place.freeze();

            map.clear();
            // Moving the camera fires the camera change listener set in onMapReady. The address
            // fields therefore come from reverse-geocoding the new center, not from the place
            // itself. Zoom 16 matches the starting zoom.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude,
                    place.getLatLng().longitude), 16.0f));
            placeBuffer.release();
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Turns the tapped suggestion's place id into a details request, whose reply
                    // goes to placeDetailsCallback.
                    final String placeId = String.valueOf(placesAdapter.getPrediction(position).placeId);
                    Places.GeoDataApi.getPlaceById(googleApiClient, placeId)
                            .setResultCallback(placeDetailsCallback);
                }
            };
    /**
     * Builds the GoogleApiClient with the Places API and a location API.
     */
    protected synchronized void buildGoogleApiClient() {
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and routes
        // connection failures to onConnectionFailed. addConnectionCallbacks makes onConnected hand
        // the client to the autocomplete adapter.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addConnectionCallbacks(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        initViews();
        setupClickListener();
        adjustMyLocationButton();
        // Below API 23 permissions are granted at install, so the map is loaded at once. Otherwise
        // loading waits on checkLocationPermission, and if that starts a request, the map is
        // loaded from onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT < 23) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        } else {
            if (checkLocationPermission(this)) {
                mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
        }
    }

    private void setupClickListener() {
        setLatLongView.setOnClickListener(this);
    }

    /**
     * Returns true only when the map can load now: below Android M, or when fine location is
     * already granted. Otherwise it starts a permission request with request code 0 and returns
     * false. When the system suggests a rationale, a toast explains it first. The context must be
     * an Activity because of the casts.
     */
    public boolean checkLocationPermission(final Context context) {
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        if (currentAPIVersion < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(context, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    return false;
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                }
                return false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 matches the request made in checkLocationPermission. The map is loaded only if
        // the first result is a grant, so a denial leaves the screen without a map.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
        }
    }

    private void initViews() {
        addressTextView = (TextView) findViewById(R.id.addressTV);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle=(TextView)findViewById(R.id.toolbarTV);
        toolbarTitle.setText("Location");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Builds the client at most once per instance.
        if (googleApiClient == null)
            buildGoogleApiClient();
        setLatLongView = (TextView) findViewById(R.id.setLatLongIV);
        resultIntent = new Intent();

        AutoCompleteTextView mAutocompleteView = (AutoCompleteTextView)
                findViewById(R.id.search_bar);
        // The third argument is null; the adapter receives its API client later, in onConnected.
        placesAdapter = new PlacesAutoCompleteAdapter(this, INDIA_BOUNDS,null);
        mAutocompleteView.setOnItemClickListener(onItemClickListener);
        mAutocompleteView.setAdapter(placesAdapter);
        okButton = (TextView)findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null state means no reverse geocode has succeeded yet, so the user is asked to
                // pick a location instead of the screen returning.
                if(state == null){
                    AppUtils.showMessage(MapActivity.this, "Please select location");
                }else{
                    returnResult();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        locationTracker = new GpsTracker();
        // Starts the camera at the tracker's location with zoom 16. The same position seeds
        // latitude and longitude below until the first camera change replaces them.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationTracker.getLocation(MapActivity.this).latitude, locationTracker.getLocation(MapActivity.this).longitude), 16));
        map.setMyLocationEnabled(true);
        latitude = locationTracker.getLocation(MapActivity.this).latitude;
        longitude = locationTracker.getLocation(MapActivity.this).longitude;
        cameraTarget = map.getCameraPosition().target;
        // Each camera move records the new center and reverse-geocodes it into at most one
        // address. On success the fields and the visible address line are updated.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                longitude = cameraPosition.target.longitude;
                latitude = cameraPosition.target.latitude;
                Geocoder geocoder;
                try {
                    geocoder = new Geocoder(MapActivity.this, Locale.getDefault());
                    // Any error from an empty result list or a failed lookup ends up in the catch.
                    // The catch then clears the address fields, so no old address is paired with
                    // the new coordinates.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    address = addresses.get(0).getAddressLine(0);
                    city = addresses.get(0).getLocality();
                    state = addresses.get(0).getAdminArea();
                    country = addresses.get(0).getCountryName();
                    postalCode = addresses.get(0).getPostalCode();
                    // The coordinates are replaced by those of the geocoded address, so the result
                    // carries the address's point rather than the exact camera center.
                    latitude= addresses.get(0).getLatitude();
                    longitude = addresses.get(0).getLongitude();

                    addressTextView.setText(address + ", " + city + ", " + state +", " + country);
                } catch (Exception e) {
                    e.printStackTrace();
                    address = null;
                    city = null;
                    state = null;
                    country = null;
                    postalCode = null;
                    addressTextView.setText("");
                }
            }
        });
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
    }

    /**
     * Coordinates are sent as strings built by concatenating with an empty string, and the postal
     * code goes under the key pincode. Any text field can be null if no lookup has succeeded. The
     * result is OK and the activity then finishes.
     */
    private void returnResult() {
        resultIntent.putExtra("latitude", latitude+"");
        resultIntent.putExtra("longitude", longitude+"");
        resultIntent.putExtra("address", address);

        resultIntent.putExtra("city", city);
        resultIntent.putExtra("state", state);
        resultIntent.putExtra("country", country);
        resultIntent.putExtra("pincode", postalCode);

        setResult(RESULT_OK, resultIntent);
        finish();


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Unlike the OK button and back, this path returns a result without checking that a
            // location was chosen.
            case R.id.setLatLongIV:
                returnResult();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the chosen location as the result rather than cancelling; with no location
        // chosen, the screen stays open and shows a message. The toolbar navigation icon also ends
        // up here.
        if (state == null) {
            AppUtils.showMessage(MapActivity.this, "Please select location");
        }else {
            returnResult();
        }
    }

    private void adjustMyLocationButton() {

        SupportMapFragment mapFrag = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        View mapView = mapFrag.getView();

        // the "my location" button inside the map view's internal layout
        View btnMyLoc = ((ViewGroup) ((ViewGroup) ((ViewGroup) mapView).getChildAt(0)).getChildAt(2)).getChildAt(0);

        // Keeps the button's own size and moves it to the left edge, centered vertically. Left and
        // bottom margins are a fifth of its width, so a width of 100 pixels gives margins of 20.
        int top = btnMyLoc.getLayoutParams().height;
        int side = btnMyLoc.getLayoutParams().width;

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(side, top);
        relativeParams.setMargins(side / 5, 0, 0, side / 5);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        btnMyLoc.setLayoutParams(relativeParams);

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Once connected, the autocomplete adapter gets the client; on suspension or failure it is
        // set back to null.
        placesAdapter.setGoogleApiClient(googleApiClient);

    }

    @Override
    public void onConnectionSuspended(int i) {
        placesAdapter.setGoogleApiClient(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Could not connect to Google API Client: Error "
                + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
        placesAdapter.setGoogleApiClient(null);
    }

    @Override
    protected void onDestroy() {
        // The tracker is created only in onMapReady, so it is null if the map was never loaded.
        if (locationTracker != null) {
            locationTracker.stop();
        }
        super.onDestroy();
    }
}
