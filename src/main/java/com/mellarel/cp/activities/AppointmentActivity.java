/*
 * Shows the customer's bookings in a vertical list and can cancel one after the user confirms.
 * onCreate sets up the list and then calls getBookings. getBookings fetches every booking with the
 * stored access token, parses the "bookings" array of the JSON reply and installs a new adapter.
 * cancelBooking takes a booking id and asks for confirmation first. After a cancel succeeds, it
 * calls getBookings again, so the list shows the server's current state.
 */
package com.mellarel.cp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mellarel.cp.R;
import com.mellarel.cp.adapters.AppointmentAdapter;
import com.mellarel.cp.entities.Booking;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;

import java.util.List;

import retrofit.client.Response;

public class AppointmentActivity extends BaseActivity {
    /**
     * Must be set in onCreate before getBookings runs, because the success callback installs the
     * adapter on it.
     */
    RecyclerView bookingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        bookingsList = (RecyclerView) findViewById(R.id.bookingsList);
        bookingsList.setLayoutManager(new LinearLayoutManager(this));
        getBookings();
    }

    private void getBookings() {
        globalData().getWebServices(this).getAllBookings(globalData().accessToken,
                new ResponseResolver<JsonObject>(this) {
                    @Override
                    public void onSuccess(JsonObject result, Response response) {
                        // The anonymous TypeToken keeps the element type Booking for Gson. A plain
                        // List.class would lose that type.
                        List<Booking> bookings = new Gson().fromJson(result.get("bookings"),
                                new TypeToken<List<Booking>>() {
                                }.getType());
                        // Each refresh installs a new adapter over the whole list instead of
                        // updating rows in place.
                        bookingsList.setAdapter(new AppointmentAdapter(AppointmentActivity.this, bookings));
                    }

                    @Override
                    public void onFailure(RestError error) {

                    }
                });
    }

    /**
     * Nothing is sent until the user taps Yes. The "No" button has a null listener, so it only
     * closes the dialog.
     */
    public void cancelBooking(final String bookingId) {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to cancel this booking?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        globalData().getWebServices(AppointmentActivity.this).cancelBooking(
                                globalData().accessToken, bookingId,
                                new ResponseResolver<JsonObject>(AppointmentActivity.this) {
                                    @Override
                                    public void onSuccess(JsonObject result, Response response) {
                                        // Reloads the whole list from the server rather than
                                        // removing the cancelled row locally.
                                        getBookings();
                                    }

                                    @Override
                                    public void onFailure(RestError error) {

                                    }
                                });
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
