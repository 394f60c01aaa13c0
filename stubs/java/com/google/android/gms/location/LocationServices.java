// Stand-in for Google Play services' LocationServices: the fused location is the device
// LocationManager's last known location (GPS, else network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi {
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // Delivers the last known location at once, when there is one.
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            Location location = getLastLocation(client);
            if (location != null) {
                listener.onLocationChanged(location);
            }
        }
    }
}
