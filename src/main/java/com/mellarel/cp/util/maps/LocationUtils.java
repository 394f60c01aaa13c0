/*
 * Location helpers: a permission check and request, a dialog that leads to location settings, and
 * geocoding. Both getLocationInfo forms build a query; geocode sends it as a GET to the geocoding
 * JSON endpoint. It returns the parsed reply, or null on any failure. The "prettyme.geocode"
 * system property can replace the base URL. Geocoding does network I/O on the calling thread and
 * blocks it until the reply arrives.
 */
package com.mellarel.cp.util.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class LocationUtils {

    public static boolean hasLocationPermission(Context context) {
        // Checks fine location only, although the request below also asks for coarse location.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForLocationPermission(Activity activity, int requestCode) {
        // The answer reaches the activity's onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    public static void showEnabledGPSDialog(final Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage("Location is turned off. Please enable it to find salons near you.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity's onActivityResult gets this request code, but nothing
                        // about what the user changed. Re-checking the location there gives the
                        // answer.
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // reverse geocoding
    public static JSONObject getLocationInfo(LatLng latLng) {
        // Coordinates are added in Java's double form, so 12.5 and 77.25 give "latlng=12.5,77.25".
        return geocode("latlng=" + latLng.latitude + "," + latLng.longitude);
    }

    // forward geocoding
    public static JSONObject getLocationInfo(String address) {
        try {
            // Encoding keeps spaces and commas from breaking the query: "12 Main St, X" becomes
            // "12+Main+St%2C+X".
            return geocode("address=" + URLEncoder.encode(address, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject geocode(String query) {
        HttpURLConnection connection = null;
        try {
            String base = System.getProperty("prettyme.geocode", "https://maps.googleapis.com");
            connection = (HttpURLConnection) new URL(base + "/maps/api/geocode/json?" + query).openConnection();
            // The "\\A" delimiter makes next() return the whole body as one token. An empty body
            // gives "", which makes JSONObject throw and so returns null.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } catch (Exception e) {
            // Network errors, HTTP error statuses (getInputStream throws on those) and bad JSON
            // all give null, so callers can't tell them apart.
            return null;
        } finally {
            if (connection != null) {
                // Runs after success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }
}
