/*
 * Lets the user search for a place by typing and hands the chosen one back to the caller. When the
 * delayed text view reports finished input, a GeocodingTask looks the text up off the main thread,
 * turns each result into an Address, and back on the main thread installs the list as the view's
 * suggestions. Tapping a suggestion passes that Address to putResult, sets RESULT_OK and finishes.
 * A subclass changes only what putResult writes into the result intent.
 */
package com.mellarel.cp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mellarel.cp.R;
import com.mellarel.cp.entities.Address;
import com.mellarel.cp.util.maps.DelayAutoCompleteTextView;
import com.mellarel.cp.util.maps.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Address search by forward geocoding; returns the picked place as extra "address"
public class MapsActivity extends BaseActivity {
    DelayAutoCompleteTextView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        search = (DelayAutoCompleteTextView) findViewById(R.id.search);
        search.setOnInputCompleteListener(new DelayAutoCompleteTextView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String s) {
                // No task is started once the screen is finishing, since its result would only
                // fill a view that is going away.
                if (!isFinishing()) {
                    new GeocodingTask().execute(s);
                }
            }
        });
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The item comes from the adapter that onPostExecute installed last, so position
                // indexes the most recent geocoding results.
                putResult(data, (Address) search.getAdapter().getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Stores the whole Address under "address". Overriding this is how a subclass returns other
     * extras from the same click.
     */
    protected void putResult(Intent data, Address address) {
        data.putExtra("address", address);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    private class GeocodingTask extends AsyncTask<String, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(String... params) {
            List<Address> addresses = new ArrayList<Address>();
            JSONObject response = LocationUtils.getLocationInfo(params[0]);
            try {
                // A null response or a missing "results" array makes the loop run zero times, so
                // the task returns an empty list instead of failing.
                JSONArray results = response == null ? null : response.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    Address address = new Address();
                    address.formattedName = result.getString("formatted_address");
                    address.latitude = location.getDouble("lat");
                    address.longitude = location.getDouble("lng");
                    address.isLocationSet = true;
                    addresses.add(address);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // The lookup can finish after the screen has started closing; in that case the view is
            // left alone.
            if (isFinishing()) {
                return;
            }
            search.setAdapter(new ArrayAdapter<Address>(MapsActivity.this,
                    android.R.layout.simple_dropdown_item_1line, addresses));
            // An empty result still replaces the old suggestions, but it opens no drop-down.
            if (!addresses.isEmpty()) {
                search.showDropDown();
            }
        }
    }
}
