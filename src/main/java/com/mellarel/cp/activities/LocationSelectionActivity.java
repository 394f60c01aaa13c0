package com.mellarel.cp.activities;

import android.content.Intent;

import com.mellarel.cp.entities.Address;

// The address search of MapsActivity, returning the place as extras "latitude"/"longitude"
public class LocationSelectionActivity extends MapsActivity {

    @Override
    protected void putResult(Intent data, Address address) {
        data.putExtra("latitude", address.latitude);
        data.putExtra("longitude", address.longitude);
    }
}
