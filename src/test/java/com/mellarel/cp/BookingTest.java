/*
 * Exercises browsing, the basket, checkout, address and salon selection end to end against the
 * test backend, and calls that backend directly where a test needs setup or a check. setUp empties
 * the static basket and grants location permission with a fixed last-known GPS fix, so every test
 * starts with nothing chosen and with the same salon distances. The helpers move through screens
 * as a user would. home waits for the five category tabs, tap and add expand a group and press a
 * row's basket button, basket and checkout follow a click to the next screen, and back passes a
 * finished child's result to its parent by hand. newCustomer and call create customers and read
 * stored bookings over HTTP.
 */
package com.mellarel.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.mellarel.cp.activities.*;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.entities.Metadata;
import com.mellarel.cp.entities.SalonService;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.GlobalClass;
import com.mellarel.cp.util.ServicesAdapter;

import java.io.*;
import java.net.*;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends AppTestBase {

    @Before
    public void setUp() {
        // The basket is static and shared by every screen and test. Clearing it keeps earlier
        // additions out of later counts and totals.
        ServicesAdapter.basket.clear();
        // location allowed, near Forum Mall, Koramangala
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location here = new Location("gps");
        here.setLatitude(12.9346);
        here.setLongitude(77.6113);
        // The salon distances expected in the tests below are measured from this point.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location")).setLastKnownLocation("gps", here);
    }

    static HomeActivity home(SplashActivity splash) throws Exception {
        HomeActivity home = next(splash, HomeActivity.class);
        // Five tabs mean the categories have loaded. Tabs 0 to 3 list services, and tab 4 opens
        // another screen.
        waitFor(() -> tabs(home).getChildCount() == 5);
        return home;
    }

    static LinearLayout tabs(HomeActivity home) {
        return (LinearLayout) home.findViewById(R.id.categoriesHeader);
    }

    /** The row of a sub-category (of the group: child -1) on Home, scrolled to. */
    static View row(HomeActivity home, int group, int child) throws Exception {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.servicesList);
        // The packed position is turned into a flat index, which counts group headers and the
        // children of expanded groups. A child of -1 selects the group header itself.
        int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(flat);
        // setSelection scrolls later, on the looper. Until flat is within the visible range,
        // getChildAt(flat - first visible) would point at the wrong row or at none.
        waitFor(() -> flat >= list.getFirstVisiblePosition() && flat <= list.getLastVisiblePosition());
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** Taps the tab, opens the group, taps the sub-category; returns its basket button. */
    static Button tap(HomeActivity home, int tab, int group, int child) throws Exception {
        tabs(home).getChildAt(tab).performClick();
        ((ExpandableListView) home.findViewById(R.id.servicesList)).expandGroup(group);
        // The row is looked up again after the tap, so the button returned belongs to the view now
        // on screen.
        row(home, group, child).performClick();
        return (Button) row(home, group, child).findViewById(R.id.addToBasket);
    }

    static void add(HomeActivity home, int tab, int group, int child) throws Exception {
        tap(home, tab, group, child).performClick();
    }

    /** The texts of these views, joined by spaces. */
    static String text(Object in, int... ids) {
        String texts = "";
        for (int id : ids) {
            // Works on an Activity or on any View. Each text gets a leading space and substring(1)
            // drops the first one, so the name and price ids give "Keratin treatment 3200 INR". At
            // least one id is needed.
            texts += " " + ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText();
        }
        return texts.substring(1);
    }

    static String count(HomeActivity home) {
        // A hidden counter reads as "", which is what an empty basket shows.
        return home.findViewById(R.id.serviceCount).getVisibility() == View.VISIBLE ? text(home, R.id.serviceCount) : "";
    }

    static BasketActivity basket(HomeActivity home) throws Exception {
        click(home, R.id.viewBasket);
        return next(home, BasketActivity.class);
    }

    static CheckoutActivity checkout(BasketActivity basket) throws Exception {
        click(basket, R.id.checkout);
        return next(basket, CheckoutActivity.class);
    }

    /** The finished child's result goes to the activity that started it. */
    static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // Passes the child's start intent, result code and result data to the parent's
        // onActivityResult, as the system does when a child finishes.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks a day 3 days ahead, then 11:01, which the 30-minute steps make 11:30. */
    static void pickDateTime(CheckoutActivity c) throws Exception {
        click(c, R.id.dateTimePicker);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // The day is set three days from now, so it is in the future on whatever date the test
        // runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(11, 1);
        t.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The first 11 characters are the formatted date. The time asserted shows 11:01 moved up
        // to the next half hour.
        assertEquals(CommonUtil.formattedDateTime(day).substring(0, 11) + ", 11:30 AM", text(c, R.id.dateTime));
    }

    /** Types into the address search and picks the first suggestion. */
    static void search(MapsActivity maps, String query) throws Exception {
        AutoCompleteTextView search = (AutoCompleteTextView) maps.findViewById(R.id.search);
        search.setText(query);
        // Suggestions appear only after the input delay and the lookup. performCompletion fires
        // the item-click listener, which sets the result and finishes the screen.
        waitFor(search::isPopupShowing);
        search.setListSelection(0);
        search.performCompletion();
    }

    /** Waits for these salons (name, distance) and picks the first. */
    static void pickSalon(SalonSelectionActivity s, String expected) throws Exception {
        ListView list = (ListView) s.findViewById(R.id.list_view);
        waitFor(() -> {
            String shown = "";
            // Each row adds "name distance; " and the whole string is compared, so the salons must
            // match in both number and order.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                shown += text(list.getAdapter().getView(i, null, list), R.id.salonName, R.id.salonDistance) + "; ";
            }
            return shown.equals(expected);
        });
        // Position 0 is the first salon, the nearest in every expected list here.
        list.performItemClick(null, 0, 0);
    }

    /**
     * Holds the X-AUTH-TOKEN header of the last call's response. newCustomer reads it right after
     * the sign-up call.
     */
    static String authToken;

    /** Calls the backend replacement directly (sign-up, checks). */
    static JsonElement call(String path, String token, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("prettyme.api") + path).openConnection();
        c.setRequestProperty("X-AUTH-TOKEN", token);
        if (body != null) {
            // With output enabled, HttpURLConnection sends a POST. With no body the call stays a
            // GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes());
        }
        // Reading a header sends the request and waits for the response.
        authToken = c.getHeaderField("X-AUTH-TOKEN");
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream()));
    }

    /** Signs up a new customer with the OTP printed; returns her referral code and token. */
    static String[] newCustomer(String referral) throws Exception {
        // Up to nine digits from nanoTime make the e-mail and phone unique in practice, so
        // repeated calls in one run create separate customers.
        String n = Long.toString(System.nanoTime() % 1000000000L);
        // Gson's lenient parsing accepts the single quotes and unquoted keys. A referral code,
        // when given, is added as usedPromoCode.
        JsonObject b = JsonParser.parseString("{name: 'Bina Das', email: 'bina" + n + "@example.com', contact: '+91" + n
                + "', password: 'bina1234'" + (referral == null ? "}" : ", usedPromoCode: " + referral + "}")).getAsJsonObject();
        PrintStream out = System.out;
        OutputStream printed = new ByteArrayOutputStream();
        // Output is captured only around sendOTP and restored in finally, even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            call("/api/anon/sendOTP", null, b);
        } finally {
            System.setOut(out);
        }
        // (?s) lets .* cross line breaks, so the whole capture is replaced by the digits after
        // "OTP for ...: ". Because the leading .* is greedy, the last such line wins.
        b.addProperty("otp", Integer.parseInt(printed.toString().replaceAll("(?s).*OTP for [^:]*: (\\d+).*", "$1")));
        // Element 0 is the new customer's own promoCode, which another customer can use as a
        // referral. Element 1 is her token.
        return new String[]{call("/api/customer/signup", null, b).getAsJsonObject().get("promoCode").getAsString(), authToken};
    }

    @Test
    public void homeShowsTabsGroupsSearchOfferUpdatePromptAndMenu() throws Exception {
        SplashActivity splash = StartTest.start("tok-meera-home");
        // Waits until Splash has started Home but before Home is built, so the raised version is
        // saved in time for Home to read it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // a newer version is out by the time Home opens
        Metadata metadata = CommonUtil.getMetadata(splash);
        // Raises the latest customer version to 2, which is meant to trigger the update prompt
        // checked below.
        metadata.getAppVersion().get("CUSTOMER").setLatestVersion(2);
        CommonUtil.saveMetadata(metadata, splash);
        HomeActivity home = home(splash);
        dialog("Festive offer: Gold facial at 499 INR, only in the Offers tab!");
        // The offer dialog is the latest one, and the update prompt may lie beneath it, so every
        // shown dialog is searched.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && text(d.getWindow().getDecorView(),
                android.R.id.message).equals("A new version of Pretty Me is available. Update now?")));

        // the three group layouts: small and large (bridal) overlay, no overlay (offers)
        for (String tab : new String[]{"0 Haircut 100", "2 Bridal Makeup 200", "3 Festive Facial no overlay"}) {
            // The first character gives the tab index: "2 Bridal Makeup 200" gives 2. The expected
            // string joins that index, the group's name, and either the overlay's height or "no
            // overlay".
            tabs(home).getChildAt(tab.charAt(0) - '0').performClick();
            View group = row(home, 0, -1);
            assertEquals(tab, tab.charAt(0) + " " + text(group, R.id.categoryName) + " "
                    + (group.findViewById(R.id.blurView) == null ? "no overlay" : group.getHeight()));
        }
        // The basket button's parent is the child row itself.
        View child = (View) tap(home, 0, 1, 1).getParent();
        assertEquals("Keratin treatment 3200 INR", text(child, R.id.subCatName, R.id.subCatPrice));

        // search narrows to matching groups and sub-categories, and clears back
        click(home, R.id.search);
        ExpandableListAdapter services = ((ExpandableListView) home.findViewById(R.id.servicesList)).getExpandableListAdapter();
        Callable<String> found = () -> ((SalonService) services.getGroup(0)).serviceName + " "
                + services.getChildrenCount(0) + "/" + services.getGroupCount();
        type(home, R.id.searchText, "dry");
        assertEquals("Haircut 1/1", found.call());
        type(home, R.id.searchText, "colour");
        assertEquals("Hair Colour 2/1", found.call());
        click(home, R.id.crossSearch);
        // Clearing the search brings back all three groups.
        assertEquals(3, services.getGroupCount());
        click(home, R.id.searchBack);

        // the ACTIVITY tab opens the screen it names
        tabs(home).getChildAt(4).performClick();
        // getNextStartedActivity also removes the intent, so it does not show up in a later check.
        assertEquals(WalletActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home, R.id.menu);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
        waitFor(() -> {
            drawer.computeScroll(); // what each drawn frame does: Robolectric draws none
            return drawer.isDrawerOpen(home.findViewById(R.id.recyclerView));
        });
    }

    @Test
    public void basketOnHomeAddsRemovesAndChecksOffers() throws Exception {
        HomeActivity home = home(StartTest.start("tok-meera-home"));
        Button kids = tap(home, 0, 0, 1);
        // isShown is false when the button or any parent is not visible, so "hidden" reports a
        // button that cannot be seen.
        assertEquals("+ Beauty Basket", kids.isShown() ? kids.getText().toString() : "hidden");
        kids.performClick();
        assertEquals("1", count(home));
        add(home, 1, 1, 0); // Skin: Full arms
        assertEquals("2", count(home));
        Button remove = tap(home, 0, 0, 1);
        assertEquals("- Remove", remove.getText().toString());
        remove.performClick();
        // Removing the first item leaves a count of 1, with only Full arms left in the static
        // basket.
        assertEquals("1 Full arms", count(home) + " " + ServicesAdapter.basket.get(0).subCatName);

        // Offers: without a coupon code the server is asked, with one the code first
        add(home, 3, 0, 0);
        // An offer without a code is added only after the server has been asked, hence the wait.
        waitFor(() -> count(home).equals("2"));
        add(home, 3, 1, 0);
        // The second offer asks for a code in a dialog whose input is the first child of the
        // custom panel.
        Dialog code = ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((ViewGroup) code.findViewById(R.id.custom)).getChildAt(0);
        input.setText("SPA20");
        code.findViewById(android.R.id.button1).performClick();
        // A wrong code keeps the dialog open with an error on the field. The right code, here
        // typed in lower case, closes it and adds the offer.
        assertEquals("Incorrect code.", input.getError().toString());
        input.setText("spa30");
        code.findViewById(android.R.id.button1).performClick();
        waitFor(() -> count(home).equals("3") && !code.isShowing());
    }

    @Test
    public void basketScreenThenCheckoutAtHomeWithPromoAndWalletPaysLater() throws Exception {
        // a new customer, referred by another: 100 INR in her wallet
        String token = newCustomer(newCustomer(null)[0])[1];
        HomeActivity home = home(StartTest.start(token));
        add(home, 0, 0, 1); // Kids haircut 250
        add(home, 3, 0, 0); // Gold facial offer 499: not yet availed
        waitFor(() -> count(home).equals("2"));
        BasketActivity basket = basket(home);
        RecyclerView list = (RecyclerView) basket.findViewById(R.id.basketList);
        // The three rows are the two items and the subtotal row.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Festive Facial Gold facial offer 499 INR", text(list.getChildAt(1), R.id.category, R.id.subCatName, R.id.subCatPrice));
        assertEquals("749 INR", text(list.getChildAt(2), R.id.subTotal));
        CheckoutActivity checkout = checkout(basket);
        // 250 + 499 = 749, the tax is 18% of that, 134.82, and the total is 883.82.
        assertEquals("749.0 INR GST (18%) 134.82 INR 883.82 INR", text(checkout, R.id.subTotal, R.id.taxLabel, R.id.tax, R.id.total));
        pickDateTime(checkout);

        click(checkout, R.id.addAddressLabel);
        MapsActivity maps = next(checkout, MapsActivity.class);
        // The chosen place becomes the address once back delivers Maps' result to checkout.
        search(maps, "forum");
        back(maps, checkout);
        type(checkout, R.id.addressDetails, "Flat 4B");
        click(checkout, R.id.pickSalonForHome);
        click(checkout, R.id.checkout);
        // With pickSalonForHome ticked, checkout refuses to go on until a salon is chosen.
        dialog("Please select salon for service at home.");
        click(checkout, R.id.salonLabel);
        SalonSelectionActivity salons = next(checkout, SalonSelectionActivity.class);
        pickSalon(salons, "Pretty Me Koramangala 1.4 km; Pretty Me Indiranagar 5.3 km; ");
        back(salons, checkout);
        assertEquals("Pretty Me Koramangala", text(checkout, R.id.salonName));

        type(checkout, R.id.promoCode, "welcome20");
        click(checkout, R.id.applyPromoCode);
        // 20% of 749 is 149.8. Tax then applies to 599.2, so the total is 599.2 × 1.18 = 707.056,
        // shown as 707.06.
        dialog("Promo code WELCOME20 applied: you save 149.8 INR.");
        assertEquals("Coupon (welcome20) -149.8 INR 707.06 INR", text(checkout, R.id.couponLabel, R.id.discount, R.id.total));
        click(checkout, R.id.useWallet);
        // The wallet's 100 INR comes off the final total: 707.06 − 100 = 607.06.
        assertEquals("-100.0 INR 607.06 INR", text(checkout, R.id.walletDiscountText, R.id.total));
        click(checkout, R.id.useWallet); // unticked again
        assertEquals("707.06 INR", text(checkout, R.id.total));

        click(checkout, R.id.checkout);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // no mode chosen: checkout is pressed again
        click(checkout, R.id.checkout);
        // Item 1 is Pay Later, stored as CASH_AFTER_BOOKING below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Pay Later
        dialog("Your booking has been confirmed.").findViewById(android.R.id.button1).performClick();
        waitFor(checkout::isFinishing);
        back(checkout, basket);
        back(basket, home);
        // After booking, the counter is hidden ("") and the basket is empty ("0"), so the joined
        // text is " 0".
        assertEquals(" 0", count(home) + " " + ServicesAdapter.basket.size());
        // on the server: her booking, no wallet money taken
        JsonObject booking = call("/api/customer/getCustomerBookings", token, null).getAsJsonObject()
                .getAsJsonArray("bookings").get(0).getAsJsonObject();
        String kept = "";
        // Joins the stored fields with "|" so a single assertion checks them all.
        for (String key : "status servicePreference salonId address paymentMode promoCode discount walletDiscount".split(" ")) {
            kept += booking.get(key).getAsString() + "|";
        }
        // The walletDiscount is 0.0 because the wallet was unticked before paying.
        assertEquals("INITIATED|HOME|sal-kor|Forum Mall, Koramangala, Bengaluru, Karnataka, India\nFlat 4B|"
                + "CASH_AFTER_BOOKING|welcome20|149.8|0.0|", kept);
        // substring(13) keeps only the time part of each formatted date-time, so this checks the
        // stored slot against the time picked.
        assertEquals("11:30 AM to 12:00 PM", CommonUtil.formattedDateTime(booking.get("startTime").getAsString()).substring(13)
                + " to " + CommonUtil.formattedDateTime(booking.get("endTime").getAsString()).substring(13));

        add(home, 3, 0, 0);
        // Once booked, the same offer cannot be added again.
        dialog("You have already availed this offer.");
    }

    @Test
    public void salonByCurrentOrChosenLocationThenPayNowIsCancelled() throws Exception {
        HomeActivity home = home(StartTest.start("tok-meera-home"));
        add(home, 0, 1, 0); // Hair spa 900
        CheckoutActivity checkout = checkout(basket(home));
        pickDateTime(checkout);
        click(checkout, R.id.atSalon);
        click(checkout, R.id.salonLabel);
        SalonSelectionActivity salons = next(checkout, SalonSelectionActivity.class);
        pickSalon(salons, "Pretty Me Koramangala 1.4 km; Glow Studio HSR 4.7 km; Pretty Me Indiranagar 5.3 km; ");
        // The location line names the area of the current fix.
        assertEquals("Koramangala, Bengaluru", text(salons, R.id.location));

        click(salons, R.id.changeLocation);
        LocationSelectionActivity place = next(salons, LocationSelectionActivity.class);
        // The place picked replaces the fix, and the salons are listed again around it.
        search(place, "linking");
        back(place, salons);
        pickSalon(salons, "Pretty Me Bandra 0.8 km; Pretty Me Andheri 6.6 km; ");
        assertEquals("Bandra West, Mumbai", text(salons, R.id.location));
        back(salons, checkout);
        assertEquals("Pretty Me Bandra", text(checkout, R.id.salonName));

        click(checkout, R.id.checkout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Pay Now: the stand-in answers unpaid
        // The payment screen finishes unpaid, and back hands that result to checkout.
        back(next(checkout, PaymentDetailsActivity.class), checkout);
        dialog("Payment was cancelled.");
    }

    @Test
    public void mistakesAreShown() throws Exception {
        HomeActivity home = home(StartTest.start("tok-meera-home"));
        click(basket(home), R.id.checkout);
        // Checkout from an empty basket is refused on the basket screen.
        dialog("Your basket is empty.");
        add(home, 0, 0, 1); // 250 INR
        click(basket(home), R.id.checkout);
        // 250 INR is below the 300 INR minimum.
        dialog("Minimum order value is 300 INR.");

        add(home, 0, 0, 2);
        CheckoutActivity checkout = checkout(basket(home));
        click(checkout, R.id.checkout);
        dialog("Please select date & time.");
        pickDateTime(checkout);
        click(checkout, R.id.checkout);
        dialog("Please select an address.");
        click(checkout, R.id.atSalon);
        click(checkout, R.id.checkout);
        dialog("Please select salon.");
        click(checkout, R.id.salonLabel);
        SalonSelectionActivity salons = next(checkout, SalonSelectionActivity.class);
        pickSalon(salons, "Pretty Me Koramangala 1.4 km; Glow Studio HSR 4.7 km; Pretty Me Indiranagar 5.3 km; ");
        back(salons, checkout);
        click(checkout, R.id.atHome); // the salon is no home address
        click(checkout, R.id.checkout);
        dialog("Please select an address.");
        type(checkout, R.id.promoCode, "FLAT100");
        click(checkout, R.id.applyPromoCode);
        dialog("Promo code FLAT100 applied: you save 100.0 INR.");
        type(checkout, R.id.promoCode, "NOPE10");
        click(checkout, R.id.applyPromoCode);
        dialog("Invalid promo code.");
        click(checkout, R.id.useWallet);
        click(checkout, R.id.useWallet);
        // Ticking the wallet twice leaves the total unchanged. The invalid code has removed the
        // FLAT100 discount, so the coupon row is gone and 708.0 is 600 plus 18% tax.
        assertEquals(View.GONE + " 708.0 INR", checkout.findViewById(R.id.couponDiscountParent).getVisibility() + " " + text(checkout, R.id.total));
    }

    @Test
    public void salonScreenWithoutAKnownLocationOrItsPermission() throws Exception {
        ((GlobalClass) RuntimeEnvironment.getApplication()).accessToken = "tok-meera-home";
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        Location here = gps.getLastKnownLocation("gps");
        // With no last-known fix and GPS enabled, the screen has to wait for location updates.
        shadowOf(gps).setLastKnownLocation("gps", null);
        shadowOf(gps).setProviderEnabled("gps", true);
        Intent salonsAt = new Intent(RuntimeEnvironment.getApplication(), SalonSelectionActivity.class).putExtra("serviceLocation", "SALON");
        // leaving the screen before a fix stops the updates
        Robolectric.buildActivity(SalonSelectionActivity.class, salonsAt).setup().pause().stop().destroy();
        // No listeners left means that leaving the screen removed its update request.
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
        // the first fix finds the salons
        SalonSelectionActivity salons = Robolectric.buildActivity(SalonSelectionActivity.class, salonsAt).setup().get();
        // Delivers the saved fix to the listener that this screen registered.
        shadowOf(gps).simulateLocation(here);
        pickSalon(salons, "Pretty Me Koramangala 1.4 km; Glow Studio HSR 4.7 km; Pretty Me Indiranagar 5.3 km; ");
        // a refused permission is not asked for again at once
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        SalonSelectionActivity refused = Robolectric.buildActivity(SalonSelectionActivity.class, salonsAt).setup().get();
        // Records the request made at setup. After the denied result (-1 is PERMISSION_DENIED),
        // the same object must still be the last request, meaning none was made again.
        Object asked = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(SalonSelectionActivity.PERMISSIONS_REQUEST_LOCATION,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{-1});
        assertSame(asked, shadowOf(refused).getLastRequestedPermission());
    }

    @Test
    public void searchOpensAndClosesWhileTheServicesCannotLoad() throws Exception {
        CommonUtil.saveCustomer(new Customer(), RuntimeEnvironment.getApplication());
        // badGateway returns the endpoint it replaced, which finally puts back so that later tests
        // reach the real backend.
        String api = badGateway();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            dialog("An error occurred.Please try again");
            click(home, R.id.search);
            click(home, R.id.searchBack);
            // Closing the search shows the tabs again even though no services loaded.
            assertEquals(View.VISIBLE, tabs(home).getVisibility());
        } finally {
            System.setProperty("prettyme.api", api);
        }
    }
}
