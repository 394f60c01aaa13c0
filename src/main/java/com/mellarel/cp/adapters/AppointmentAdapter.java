/*
 * Shows bookings as cards in a RecyclerView, one card per Booking in the shared list. Binding
 * fills the appointment id, the formatted date-time, the service provider block and a status label
 * chosen from the booking's status, then slides the card in if it sits further down than any card
 * animated before. Click listeners are attached once per holder and read the booking at the
 * holder's current adapter position when clicked, to open the details screen, open the phone
 * dialer, or ask the hosting AppointmentActivity to cancel.
 */
package com.mellarel.cp.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.cp.R;
import com.mellarel.cp.activities.AppointmentActivity;
import com.mellarel.cp.activities.AppointmentDetails;
import com.mellarel.cp.entities.Booking;
import com.mellarel.cp.util.BookingStatus;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder> {

    /**
     * Read at bind time and by click handlers through getAdapterPosition, so its order must match
     * what the RecyclerView was last notified of.
     */
    public List<Booking> bookings;
    public Context ctx;
    /**
     * Highest position animated so far; because it starts at 0, the first card is never animated.
     */
    int mPreviousPosition = 0;

    public AppointmentAdapter(final Context ctx, List<Booking> bookings) {
        this.ctx = ctx;
        this.bookings = bookings;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.appointment_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView stylistName;
        TextView appointmentId;
        TextView dateTime;
        TextView viewDetails;
        Button call;
        ViewGroup onGoingParent;
        LinearLayout container;
        RelativeLayout stylistParent;
        Button directions;
        ImageView stylistImage;
        TextView cancel;

        ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            stylistName = (TextView) itemView.findViewById(R.id.stylistName);
            stylistImage = (ImageView) itemView.findViewById(R.id.stylistImage);
            appointmentId = (TextView) itemView.findViewById(R.id.appointmentId);
            dateTime = (TextView) itemView.findViewById(R.id.dateTime);
            stylistParent = (RelativeLayout) itemView.findViewById(R.id.stylistLayout);
            viewDetails = (TextView) itemView.findViewById(R.id.viewDetails);
            call = (Button) itemView.findViewById(R.id.call);
            cancel = (TextView) itemView.findViewById(R.id.cancel);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            onGoingParent = (ViewGroup) itemView.findViewById(R.id.ongingParent);
            directions = (Button) itemView.findViewById(R.id.direction);

            // Defining view details on click listener
            viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, AppointmentDetails.class);
                    // The whole Booking goes into the "booking" extra, which requires Booking to
                    // be Serializable or Parcelable.
                    intent.putExtra("booking", bookings.get(getAdapterPosition()));
                    ctx.startActivity(intent);
                }
            });

            // Defining call click listener
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the provider's contact number filled
                    // in from the tel: URI; no call is placed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bookings.get(getAdapterPosition()).serviceProvider.contact));
                    ctx.startActivity(intent);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Booking booking = bookings.get(getAdapterPosition());
                    // Repeats the status test that hides the cancel button at bind time, so a
                    // canceled or completed booking is never passed on; the cast requires the
                    // adapter's context to be an AppointmentActivity.
                    if(booking.status != BookingStatus.CANCELED && booking.status != BookingStatus.COMPLETED)
                        ((AppointmentActivity)ctx).cancelBooking(bookings.get(getAdapterPosition())._id);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        Booking booking = bookings.get(i);
        holder.appointmentId.setText(booking.appointmentId);
        holder.dateTime.setText(booking.getFormattedDateTime());

        // Each booking-dependent visibility is set in both branches, because a recycled holder
        // keeps whatever visibility its previous booking left.
        if (booking.serviceProvider != null) {
            holder.stylistParent.setVisibility(View.VISIBLE);
            holder.stylistName.setText(booking.serviceProvider.name);
            // The placeholder is the image already in the view, so a recycled card shows its old
            // picture until the load ends; a failed load falls back to profile_pic.
            Picasso.with(ctx).load(booking.serviceProvider.userImageUrl).placeholder(holder.stylistImage.getDrawable())
                    .error(R.drawable.profile_pic).into(holder.stylistImage);
        } else {
            holder.stylistParent.setVisibility(View.GONE);
        }

        if (booking.status == BookingStatus.CANCELED || booking.status == BookingStatus.COMPLETED) {
            holder.cancel.setVisibility(View.GONE);

            // Relies on the first child of the ongoing block in appointment_item being the status
            // TextView.
            TextView status = (TextView) holder.onGoingParent.getChildAt(0);
            if (booking.status == BookingStatus.CANCELED) {
                status.setText("Cancelled");
                status.setTextColor(ctx.getResources().getColor(R.color.red));
            } else {
                status.setText("Completed");
                status.setTextColor(ctx.getResources().getColor(R.color.green_primary));
            }
            holder.onGoingParent.setVisibility(View.VISIBLE);
        } else {
            holder.cancel.setVisibility(View.VISIBLE);
            holder.onGoingParent.setVisibility(View.GONE);
        }

        setAnimation(holder.container, i);
    }

    /**
     * Animates only positions beyond mPreviousPosition: first binds of 0, 1, 2, 3 animate 1, 2 and
     * 3 and leave it at 3, and rebinding 1 after scrolling back does not animate, since the value
     * never decreases.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > mPreviousPosition) {
            Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            mPreviousPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a slide-in still running when the card leaves the screen, so the recycled
        // container starts its next binding without it.
        holder.container.clearAnimation();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return bookings == null ? 0 : bookings.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
