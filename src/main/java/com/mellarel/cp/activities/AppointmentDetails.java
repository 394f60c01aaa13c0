/*
 * Shows one booking, read from the Serializable "booking" extra of the starting intent, together
 * with its services. The status turns underscores into spaces, so a value "A_B" shows as "A B".
 * When no service provider is set, the stylist line reads "Not assigned yet". The services reuse
 * BasketAdapter with the booking's own discount.
 */
package com.mellarel.cp.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellarel.cp.R;
import com.mellarel.cp.adapters.BasketAdapter;
import com.mellarel.cp.entities.Booking;

public class AppointmentDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);
        // Precondition: the starting intent must carry a Booking under "booking", because every
        // line below reads its fields.
        Booking booking = (Booking) getIntent().getSerializableExtra("booking");
        ((TextView) findViewById(R.id.appointmentId)).setText(booking.appointmentId);
        ((TextView) findViewById(R.id.dateTime)).setText(booking.getFormattedDateTime());
        ((TextView) findViewById(R.id.status)).setText(booking.status.getValue().replace('_', ' '));
        ((TextView) findViewById(R.id.stylistName)).setText(booking.serviceProvider == null
                ? "Not assigned yet" : booking.serviceProvider.name);
        ((TextView) findViewById(R.id.address)).setText(booking.address);
        RecyclerView services = (RecyclerView) findViewById(R.id.servicesList);
        services.setLayoutManager(new LinearLayoutManager(this));
        // Uses the same item and footer layouts as the basket screen, but passes the booking's
        // discount where the basket screen passes 0.
        services.setAdapter(new BasketAdapter(booking.subCategoriesList, booking.discount, R.layout.basket_item,
                R.layout.basket_footer));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
