/*
 * Fills one row per salon with its name, locality and distance, inflating a row only when there is
 * no recycled view. The distance shows one decimal plus " km", so 2.36 becomes "2.4 km". A null
 * distance shows empty text. Locale.US keeps a decimal point on every device.
 */
package com.mellarel.cp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellarel.cp.R;
import com.mellarel.cp.entities.Salon;

import java.util.List;
import java.util.Locale;

public class SalonAdapter extends ArrayAdapter<Salon> {

    public SalonAdapter(Context context, List<Salon> salons) {
        super(context, R.layout.salon_item, salons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, because the list attaches rows
            // itself. Recycled rows keep their old text, so every field is set on each call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.salon_item, parent, false);
        }
        Salon salon = getItem(position);
        ((TextView) convertView.findViewById(R.id.salonName)).setText(salon.name);
        ((TextView) convertView.findViewById(R.id.salonLocality)).setText(salon.locality);
        ((TextView) convertView.findViewById(R.id.salonDistance)).setText(salon.distanceFromSource == null ? ""
                : String.format(Locale.US, "%.1f km", salon.distanceFromSource));
        return convertView;
    }
}
