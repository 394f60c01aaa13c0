/*
 * Drives the booking screens in Robolectric against the app's web services. The first test creates
 * its own booking through the Retrofit client, opens the bookings list from the home menu, and
 * checks each card's status, stylist row and cancel button. It then opens the details and dial
 * intents and cancels that booking. Other tests rate a completed booking, reached either at
 * start-up or through a broadcast push, and check which screen each push type's notification
 * opens. The static helpers card, text, status, filled and push read the views and notifications
 * the tests assert on.
 */
package com.mellarel.cp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellarel.cp.activities.*;
import com.mellarel.cp.adapters.AppointmentAdapter;
import com.mellarel.cp.entities.Booking;
import com.mellarel.cp.entities.SalonService;
import com.mellarel.cp.util.GlobalClass;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BookingsTest extends AppTestBase {

    /** The card of the list showing this appointment id, scrolled into view (null: not listed). */
    static View card(Activity a, String appointmentId) {
        // Rows are matched through the adapter's bookings list rather than through child views,
        // because a RecyclerView only holds view holders for rows that are laid out.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.bookingsList);
        // A list whose adapter is not set yet counts as empty, so the method returns null and a
        // caller polling for a non-null card just sees it as not listed yet.
        List<Booking> bookings = list.getAdapter() == null ? List.of() : ((AppointmentAdapter) list.getAdapter()).bookings;
        for (int i = 0; i < bookings.size(); i++) {
            if (!appointmentId.equals(bookings.get(i).appointmentId)) continue;
            // Scrolling and then idling the main looper for 100 ms lets the list lay out that row,
            // so findViewHolderForAdapterPosition below finds a holder for it.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(i).itemView;
        }
        return null;
    }

    /**
     * Reads the text of the TextView with this id inside v; if v has no such view, the cast and
     * call throw and the test fails.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String status(View card) {
        // When the ongingParent group is visible, its first child holds the status text, such as
        // Cancelled or Completed; when it is hidden, the card reads as open.
        View parent = card.findViewById(R.id.ongingParent);
        return parent.getVisibility() == View.VISIBLE ? ((TextView) ((ViewGroup) parent).getChildAt(0)).getText().toString() : "open";
    }

    @Test
    public void myBookingsListCancelDetailsAndCall() throws Exception {
        // a booking of meera's that only this test cancels (bk4 stays open for others)
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        // The booking asks for a home visit paid in cash after booking, with one sub-category of
        // the haircut service.
        Booking mine = new Booking();
        mine.startTime = "2031-07-01T10:00:00.000Z";
        mine.address = "100 Feet Road, Indiranagar, Bengaluru";
        mine.servicePreference = Booking.ServicePreference.HOME;
        mine.paymentMode = Booking.PaymentMode.CASH_AFTER_BOOKING;
        SalonService.SubCategory cut = new SalonService.SubCategory();
        cut.serviceId = "svc-haircut";
        cut.subCatName = "Blow dry";
        mine.subCategoriesList = Collections.singletonList(cut);
        // A one-element array lets the anonymous callback hand the created booking, and so its
        // appointmentId, back to the test; a RetrofitError is rethrown from failure.
        final Booking[] made = new Booking[1];
        app.getWebServices(null).createBooking("tok-meera-home", mine, new Callback<Booking>() {
            public void success(Booking b, Response r) { made[0] = b; }
            public void failure(RetrofitError e) { throw e; }
        });
        // createBooking reports through the callback, so the test polls until success has stored
        // the booking before reading made[0].
        waitFor(() -> made[0] != null);

        final HomeActivity home = next(StartTest.start("tok-meera-home"), HomeActivity.class);
        final AppointmentActivity list = menu(home, "MY BOOKINGS", AppointmentActivity.class);
        // The list fills from the server, so the test polls for the new booking's card before
        // reading any of the seeded cards.
        waitFor(() -> card(list, made[0].appointmentId) != null);

        // Seeded bookings: the cancelled card hides its stylist row, the completed one hides its
        // cancel button, and the open one shows the cancel button with its status group hidden.
        View cancelled = card(list, "PM10003");
        assertEquals(View.GONE, cancelled.findViewById(R.id.stylistLayout).getVisibility());
        assertEquals("Cancelled", status(cancelled));
        View done = card(list, "PM10002");
        assertEquals("Completed", status(done));
        assertEquals(View.GONE, done.findViewById(R.id.cancel).getVisibility());
        View open = card(list, "PM10004");
        assertTrue(text(open, R.id.dateTime).contains("15 Jun 2031"));
        assertEquals("Divya Menon", text(open, R.id.stylistName));
        assertEquals("open", status(open));
        assertEquals(View.VISIBLE, open.findViewById(R.id.cancel).getVisibility());

        // details: services and totals with the promo discount
        open.findViewById(R.id.viewDetails).performClick();
        // Clicking View details opens the details screen for that appointment.
        AppointmentDetails details = next(list, AppointmentDetails.class);
        assertEquals("PM10004", text(details, R.id.appointmentId));
        assertEquals("Divya Menon", text(details, R.id.stylistName));
        RecyclerView services = (RecyclerView) details.findViewById(R.id.servicesList);
        // Three rows are shown: the first two are service rows and the third is the footer
        // carrying the totals.
        assertEquals(3, services.getChildCount());
        assertEquals("Hair spa", text(services.getChildAt(0), R.id.subCatName));
        View footer = services.getChildAt(2);
        // The footer subtracts the promo discount from the subtotal, 1250 - 100 = 1150.0. Discount
        // and total print as doubles, while the subtotal prints as a whole number.
        assertEquals("-100.0 INR", text(footer, R.id.discount));
        assertEquals("1250 INR", text(footer, R.id.subTotal));
        assertEquals("1150.0 INR", text(footer, R.id.total));

        // call the stylist
        card(list, "PM10004").findViewById(R.id.call).performClick();
        // The call button starts an ACTION_DIAL intent for the stylist's number, which only opens
        // the dialer.
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919822222222", dial.getData().toString());

        // cancel my booking: asked, cancelled on the server, list shown again
        card(list, made[0].appointmentId).findViewById(R.id.cancel).performClick();
        ((AlertDialog) dialog("Are you sure you want to cancel this booking?"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog cancels on the server and the list is shown again, so the test
        // polls until this booking's card is back and reads Cancelled. The card is looked up
        // afresh on each poll.
        waitFor(() -> card(list, made[0].appointmentId) != null
                && "Cancelled".equals(status(card(list, made[0].appointmentId))));
        // The seeded open booking must still read open, so the cancel touched only this test's
        // booking.
        assertEquals("open", status(card(list, "PM10004")));
    }

    @Test
    public void rateTheCompletedBookingAtStart() throws Exception {
        // Starting with this token leads to the rating screen for the customer's completed
        // booking.
        final RateActivity rate = next(StartTest.start("tok-asha-rate"), RateActivity.class);
        assertEquals("Priya Sharma", text(rate, R.id.stylistName));
        assertEquals("2", text(rate, R.id.totalServices));
        click(rate, R.id.star4);
        assertArrayEquals(new boolean[]{true, true, true, true, false}, filled(rate));
        click(rate, R.id.star2);
        assertArrayEquals(new boolean[]{true, false, false, false, false}, filled(rate));
        // The rating that is sent is the last tap, star3, which the server later returns as 3
        // stars.
        click(rate, R.id.star3);
        type(rate, R.id.commentText, "Neat work");
        click(rate, R.id.submitButton);
        // the server keeps the rating: Splash logs in again and goes Home
        next(next(rate, SplashActivity.class), HomeActivity.class);
        // The stored rating is read back from latestBooking on the customer loaded at the new
        // login.
        Booking latest = ((GlobalClass) rate.getApplication()).getCustomer().latestBooking;
        assertEquals(3, latest.ratingByCustomer.stars);
        assertEquals("Neat work", latest.ratingByCustomer.comment);
    }

    /**
     * Each star keeps its filled state as a Boolean tag under R.id.is_filled; a star without that
     * tag makes the cast fail.
     */
    static boolean[] filled(Activity a) {
        int[] ids = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        boolean[] f = new boolean[5];
        for (int i = 0; i < 5; i++) f[i] = (Boolean) a.findViewById(ids[i]).getTag(R.id.is_filled);
        return f;
    }

    static Intent push(String type, String data) {
        Context app = RuntimeEnvironment.getApplication();
        // Sends a broadcast shaped like a C2DM receive intent carrying the type, a message of
        // "Hello " plus the type, and the JSON data, so the app's receiver posts a notification.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.mellarel.cp")
                .putExtra("notificationType", type).putExtra("message", "Hello " + type).putExtra("data", data));
        // Idling the main looper delivers the broadcast before the notification manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification at index 0, so the check assumes it is the one this push posted.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hello " + type, shadowOf(n).getContentText().toString());
        // The saved intent behind the content PendingIntent shows which activity the notification
        // would open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Minimal completed-booking JSON used as the push payload, with a provider name and one empty
     * sub-category entry.
     */
    static final String BOOKING = "{\"_id\":\"bk1\",\"appointmentId\":\"PM10001\",\"startTime\":\"2024-03-02T11:00:00.000Z\","
            + "\"status\":\"COMPLETED\",\"serviceProvider\":{\"name\":\"Priya Sharma\"},\"subCategoriesList\":[{}]}";

    @Test
    public void pushNotificationsOpenRateWalletOrSplash() throws Exception {
        // A completed-booking push opens the rating screen with the parsed booking as a
        // Serializable extra; a loyalty push opens the wallet, and an accepted booking goes to the
        // splash screen.
        Intent rate = push("BOOKING_COMPLETED", BOOKING);
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("PM10001", ((Booking) rate.getSerializableExtra("booking")).appointmentId);
        assertEquals(WalletActivity.class.getName(), push("LOYALTY_CLUB", "{}").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), push("BOOKING_ACCEPTED", BOOKING).getComponent().getClassName());
    }

    @Test
    public void submittingWithoutStarsAsksForARating() throws Exception {
        // The rating screen is built from the push's content intent, the way tapping the
        // notification would start it.
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, push("BOOKING_COMPLETED", BOOKING)).setup().get();
        click(rate, R.id.submitButton);
        dialog("Please select a rating.");
        // With no star chosen, the screen only shows the dialog and starts no activity.
        assertNull(shadowOf(rate).getNextStartedActivity());
    }
}
