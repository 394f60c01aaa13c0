/*
 * Picks a salon near a location and returns it to the caller as the "salon" extra. The flow starts
 * with the location permission: once it is granted, the Google API client connects, and
 * onConnected uses the last known position, asks for one fresh fix, or prompts the user to turn on
 * GPS. Each position, including one chosen on LocationSelectionActivity, goes through
 * ReverseGeocodingTask, which shows a place name and then requests nearby salons for that point to
 * fill the list. The current coordinates are kept in latLng and the last fix in myLocation.
 */
package com.mellarel.cp.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.mellarel.cp.R;
import com.mellarel.cp.entities.Address;
import com.mellarel.cp.entities.Salon;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;
import com.mellarel.cp.util.SalonAdapter;
import com.mellarel.cp.util.maps.LocationUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class SalonSelectionActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request codes that tell apart, in onActivityResult, the location picker's result from the
     * return of the enable-GPS prompt.
     */
    private static final int LOCATION_INTENT = 20;
    private static final int LOCATION_ENABLE_INTENT = 10;
    public static final int PERMISSIONS_REQUEST_LOCATION = 99;
    private static final String TAG = "SalonSelectionActivity";

    private ListView lv;
    private SalonAdapter adapter;
    private TextView location;
    private LatLng latLng;
    /**
     * Read from the launching intent and passed unchanged to the nearby-salons request.
     */
    private String serviceLocation;
    protected GoogleApiClient mGoogleApiClient;
    private Location myLocation;
    /**
     * Kept so that onDestroy can cancel any pending updates.
     */
    private LocationListener locationListener;
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_selection);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        serviceLocation = getIntent().getStringExtra("serviceLocation");
        location = (TextView) findViewById(R.id.location);
        lv = (ListView) findViewById(R.id.list_view);
        // A tapped row hides the keyboard if a view has focus, then returns that salon and closes
        // the screen.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View editView = SalonSelectionActivity.this.getCurrentFocus();
                if (editView != null) {
                    InputMethodManager imm = (InputMethodManager)SalonSelectionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                }
                Salon salon = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("salon", salon);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Without permission the client is not connected here; onRequestPermissionsResult connects
        // it after the user grants permission.
        if (LocationUtils.hasLocationPermission(this)) {
            mGoogleApiClient.connect();
        } else {
            LocationUtils.askForLocationPermission(this, PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.changeLocation:
                Intent intent = new Intent(this, LocationSelectionActivity.class);
                startActivityForResult(intent, LOCATION_INTENT);
                break;
        }
    }

    /**
     * Fetches salons around the given point using the stored service location. On success the list
     * gets a new adapter, and on failure any list already shown is emptied.
     */
    private void getNearBySalons(double latitude, double longitude) {
        globalData().getWebServices(this).getNearbySalons(globalData().accessToken,
                latitude,
                longitude,
                0,
                serviceLocation,
                new ResponseResolver<List<Salon>>(this) {
                    @Override
                    public void onSuccess(List<Salon> data, Response response) {
                        setAdapter(data);
                    }

                    @Override
                    public void onFailure(RestError re) {
                        if (adapter != null) {
                            adapter.clear();
                        }
                    }
                });
    }

    private void setAdapter(List<Salon> salons) {
        adapter = new SalonAdapter(this, salons);
        lv.setAdapter(adapter);
    }

    @Override
    public void onConnected(Bundle bundle) {
        moveToCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Uses the last known fix when one exists. Otherwise, if GPS is on it waits for a fresh fix,
     * and if GPS is off it shows the enable prompt, whose return in onActivityResult calls this
     * method again.
     */
    private void moveToCurrentLocation() {
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (myLocation == null) {
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (enabled) {
                startLocationUpdates();
            } else {
                LocationUtils.showEnabledGPSDialog(this, LOCATION_ENABLE_INTENT);
            }
        }
        // This is a separate check because myLocation is still null after starting updates or
        // showing the prompt; in those cases the geocode runs later, from the listener or the
        // repeat call.
        if (myLocation != null) {
            latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            new ReverseGeocodingTask().execute(latLng);
        }
    }

    /**
     * Requests high-accuracy updates at one-minute intervals, but the listener removes itself
     * after the first fix, so only one position is used. Does nothing if the client is not
     * connected.
     */
    protected void startLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationRequest mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(60000)
                    .setFastestInterval(60000);
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            myLocation = location;
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            new ReverseGeocodingTask().execute(latLng);
                        }
                    });
        }
    }

    /**
     * Cancels pending updates and disconnects before teardown, but only while the client is
     * connected.
     */
    @Override
    protected void onDestroy() {
        if (mGoogleApiClient.isConnected()) {
            if (locationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Runs LocationUtils.getLocationInfo on a background thread and builds an Address from it. A
     * null response, a missing or empty "results" array, or a JSON error gives null.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            LatLng latLng = params[0];
            JSONObject response = LocationUtils.getLocationInfo(latLng);
            try {
                Address address = null;
                if (response != null && response.has("results") && response.getJSONArray("results").length() != 0) {
                    String name = getLocalityName(response);
                    address = new Address();
                    address.latitude = latLng.latitude;
                    address.longitude = latLng.longitude;
                    address.formattedName = name;
                    address.isLocationSet = true;
                }
                return address;
            } catch (JSONException e) {
                Log.e(this.getClass().getSimpleName(), "Error: " + e.getMessage());
                return null;
            }
        }

        /**
         * A found address updates the location label and starts the salon search; a null one
         * leaves the list as it is.
         */
        @Override
        protected void onPostExecute(Address addr) {
            if (addr != null) {
                Log.d(TAG, "Setting address : " + addr.formattedName);
                location.setText(addr.formattedName);
                getNearBySalons(addr.latitude, addr.longitude);
            } else {
                Log.d(TAG, "null address");
            }
        }

        /**
         * Scans the address components of the first result: a component whose type is
         * "sublocality" supplies the locality part, and one typed "locality" supplies the area
         * part. The two are joined as "locality, area", so "A" and "B" give "A, B", and an area
         * alone gives "B".
         */
        private String getLocalityName(JSONObject response) throws JSONException {
            String locality = null;
            String area = null;
            boolean localityFound = false;
            boolean cityFound = false;
            JSONArray addrsComponents = response.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
            // The outer loop can stop early when both flags are still set after a component has
            // been checked.
            for (int i = 0; i < addrsComponents.length() && !(localityFound && cityFound); i++) {
                JSONObject obj = addrsComponents.getJSONObject(i);
                JSONArray types = obj.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    localityFound = types.getString(j).equals("sublocality");
                    if (localityFound) {
                        locality = obj.getString("long_name");
                    } else {
                        cityFound = types.getString(j).equals("locality");
                        if (cityFound) {
                            area = obj.getString("long_name");
                        }
                    }
                }
            }
            String res = "";
            if (!TextUtils.isEmpty(locality)) {
                res = locality;
                res += ", ";
            }
            if (!TextUtils.isEmpty(area)) {
                res += area;
            }
            return res;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the GPS prompt re-runs the lookup whatever its result code. A confirmed
        // manual pick is geocoded from its latitude and longitude extras, each defaulting to 0.
        if (requestCode == LOCATION_ENABLE_INTENT) {
            moveToCurrentLocation();
        } else if (requestCode == LOCATION_INTENT) {
            if (resultCode == RESULT_OK) {
                latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                new ReverseGeocodingTask().execute(latLng);
            }
        }
    }

    /**
     * After a grant, checks ACCESS_FINE_LOCATION again and connects the client if it is not
     * already connected, which leads on to onConnected. After a denial for which the system still
     * allows a rationale, it asks for permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        if (!mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                        }
                    }

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LocationUtils.askForLocationPermission(this, PERMISSIONS_REQUEST_LOCATION);
                }
            }

            default:
                break;
        }
    }
}
