/*
 * Drives the booking checkout screen. It starts from a checkout summary passed in the launching
 * intent, then lets the user pick a date and time, home or salon service, an address and a salon,
 * apply a promo code and opt into wallet money. The amount fields (amountToPay, walletDiscount,
 * couponDiscount, showWalletParent) are shared state that onCreate, the promo-code callback and
 * setAmountsUI all read or write, so setAmountsUI runs after each change to redraw the totals. The
 * checkout click validates the inputs, fills the Booking and asks for a payment mode. "Pay Later"
 * creates the booking directly, while "Pay Now" runs createTransaction, then a payment-library
 * order, the payment screen, a status check and only then createBooking, with each screen's result
 * returning through onActivityResult.
 */
package com.mellarel.cp.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;
import com.instamojo.android.network.Request;
import com.mellarel.cp.R;
import com.mellarel.cp.entities.Address;
import com.mellarel.cp.entities.Booking;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.entities.Salon;
import com.mellarel.cp.response.ApplyPromoCodeResponse;
import com.mellarel.cp.response.CheckoutResponse;
import com.mellarel.cp.util.AppConstants;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.TimePickerIntervalDialog;
import com.mellarel.cp.util.DatePickerFragment;
import com.mellarel.cp.util.DateTimeListener;
import com.mellarel.cp.util.ProgressDialog;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;
import com.mellarel.cp.util.ServicesAdapter;

import java.util.Calendar;

import retrofit.client.Response;

public class CheckoutActivity extends BaseActivity implements DateTimeListener {

    /**
     * dateTime also carries, as its tag, the Calendar holding the chosen date between setDate and
     * the time-picker callback.
     */
    TextView dateTime, address, salonName;
    EditText promoCode, addressDetails;
    CheckBox useWallet, pickSalonForHome;
    /**
     * Salon chosen on the selection screen; it is cleared whenever the service preference changes
     * and is required at checkout for salon service, or for home service with pickSalonForHome
     * checked.
     */
    Salon salon;
    /**
     * Whether the server allows wallet use; when false, setAmountsUI hides the wallet row and
     * zeroes walletDiscount.
     */
    boolean showWalletParent;
    /**
     * Money values in INR taken from server responses; amountToPay does not yet have the wallet
     * discount taken off, which is subtracted only for display and payment when useWallet is
     * checked. netAmount is the figure restored when a promo code is rejected.
     */
    double amountToPay, netAmount, walletDiscount, walletBalance, subTotal, couponDiscount;
    /**
     * Filled piecemeal: the time from the pickers, the location from the address or salon results,
     * most fields in the checkout click, and the transaction id after payment.
     */
    Booking booking = new Booking();
    /**
     * Access token returned by createTransaction, kept so checkPaymentStatus can send it after the
     * payment screen returns.
     */
    String paymentAccessToken;
    RadioGroup servicePreferenceGroup;
    TextView couponLabel, amountToPayTv;
    // holds layouts to hide/show
    ViewGroup addressParent, salonParent;
    ScrollView scrollView;
    RelativeLayout amountToPayParent, couponDiscountParent, walletDiscountParent, taxParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The intent must carry a CheckoutResponse under "checkoutResponse"; its values seed the
        // amount fields that setAmountsUI reads.
        CheckoutResponse checkoutResponse = (CheckoutResponse) getIntent().getSerializableExtra
                ("checkoutResponse");
        walletBalance = checkoutResponse.getWalletBalance();
        walletDiscount = checkoutResponse.getMaxWalletRedemption();
        showWalletParent = checkoutResponse.isCanUseWalletMoney();
        amountToPay = checkoutResponse.getAmountToPay();
        netAmount = checkoutResponse.getNetAmount();
        address = (TextView) findViewById(R.id.address);
        salonName = (TextView) findViewById(R.id.salonName);
        dateTime = (TextView) findViewById(R.id.dateTime);
        promoCode = (EditText) findViewById(R.id.promoCode);
        addressDetails = (EditText) findViewById(R.id.addressDetails);
        // The address-details box stays hidden until an address comes back from the map screen.
        addressDetails.setVisibility(View.GONE);
        useWallet = (CheckBox) findViewById(R.id.useWallet);
        pickSalonForHome = (CheckBox) findViewById(R.id.pickSalonForHome);
        subTotal = checkoutResponse.getSubTotal();
        amountToPayTv = (TextView) findViewById(R.id.total);
        couponLabel = (TextView) findViewById(R.id.couponLabel);
        addressParent = (ViewGroup) findViewById(R.id.addressParent);
        salonParent = (ViewGroup) findViewById(R.id.salonParent);
        servicePreferenceGroup = (RadioGroup) findViewById(R.id.servicePreference);
        // Switching between home and salon shows the matching sections and always clears the
        // chosen salon, so a salon picked for one mode is not carried into the other.
        servicePreferenceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.atHome) {
                    addressParent.setVisibility(View.VISIBLE);
                    // At home, the salon section stays visible only if the user asked for a salon
                    // to serve at home.
                    if (!pickSalonForHome.isChecked()) {
                        salonParent.setVisibility(View.GONE);
                    }
                } else {
                    addressParent.setVisibility(View.GONE);
                    salonParent.setVisibility(View.VISIBLE);
                }
                clearSalon();
            }
        });
        // Toggling wallet use only redraws the displayed total; the booking's wallet discount is
        // read from the checkbox at checkout.
        useWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAmountsUI();
            }
        });
        pickSalonForHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    salonParent.setVisibility(View.VISIBLE);
                    // post defers the scroll until after the newly visible salon section has been
                    // laid out, so the scroll reaches the new bottom.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    salonParent.setVisibility(View.GONE);
                }
            }
        });
        amountToPayParent = (RelativeLayout) findViewById(R.id.amountToPayParent);
        couponDiscountParent = (RelativeLayout) findViewById(R.id.couponDiscountParent);
        walletDiscountParent = (RelativeLayout) findViewById(R.id.walletDiscountParent);
        taxParent = (RelativeLayout) findViewById(R.id.taxParent);
        ((TextView) findViewById(R.id.subTotal)).setText(Double.toString(subTotal) + " INR");
        // The tax row is shown only for a nonzero tax.
        if (checkoutResponse.getTax() != 0) { // tax
            taxParent.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.taxLabel)).setText(checkoutResponse.getTaxLabel());
            ((TextView) findViewById(R.id.tax)).setText(Double.toString(checkoutResponse.getTax()) + " INR");
        }
        if (!TextUtils.isEmpty(checkoutResponse.getWalletUsageMessage())) {
            findViewById(R.id.allowedWalletText).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.allowedWalletText)).setText(checkoutResponse.getWalletUsageMessage());
        }
        setWalletBalance();
        setAmountsUI();
    }

    /**
     * Writes the balance and the maximum redemption, negated as a deduction, into the wallet row;
     * only onCreate calls it, so later promo responses change the fields but not these labels.
     */
    private void setWalletBalance() {
        ((TextView) findViewById(R.id.currBalance)).setText("(Wallet Balance : " +
                walletBalance + " INR)");
        ((TextView) findViewById(R.id.walletDiscount)).setText(-walletDiscount + " INR");
    }

    /**
     * Redraws the wallet, coupon and total rows from the fields. The total shown is amountToPay
     * minus walletDiscount when useWallet is checked, passed through CommonUtil.round; for
     * example, amountToPay 500 and walletDiscount 50 give a total of 450. The coupon label reads
     * the code stored in promoCode's tag, which the promo callback sets before couponDiscount
     * becomes positive.
     */
    private void setAmountsUI() {
        if (showWalletParent) {
            findViewById(R.id.walletParent).setVisibility(View.VISIBLE);
        } else {
            // Without wallet permission the discount is forced to zero, so neither this display
            // nor the booking's wallet discount subtracts it.
            walletDiscount = 0;
            findViewById(R.id.walletParent).setVisibility(View.GONE);
        }
        // Works on a copy, so amountToPay keeps the pre-wallet figure for the next redraw and for
        // chooseMode.
        double amountToPayTemp = amountToPay;
        if (useWallet.isChecked()) {
            ((TextView) findViewById(R.id.walletDiscountText)).setText(-walletDiscount + " INR");
            walletDiscountParent.setVisibility(View.VISIBLE);
            amountToPayTemp = CommonUtil.round(amountToPayTemp - walletDiscount);
        } else {
            walletDiscountParent.setVisibility(View.GONE);
        }
        if (couponDiscount > 0) {
            couponLabel.setText("Coupon (" + promoCode.getTag(R.id.promo_code).toString() + ")");
            couponDiscountParent.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.discount)).setText(Double.toString(-couponDiscount) + " INR");
        } else {
            couponDiscountParent.setVisibility(View.GONE);
        }
        amountToPayTv.setText(amountToPayTemp + " INR");
    }

    /**
     * Routes clicks by view id: back, checkout, promo-code apply, the date picker, and the address
     * and salon selection screens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.checkout:
                // Date and time are checked first; bookingTime is set only once the time picker
                // completes.
                if (booking.bookingTime == null) {
                    CommonUtil.showDialog(this, "Please select date & time.");
                    return;
                }
                Booking.ServicePreference servicePreference;
                // Any selection other than atHome, including no selection, counts as salon
                // service.
                if (servicePreferenceGroup.getCheckedRadioButtonId() == R.id.atHome) {
                    servicePreference = Booking.ServicePreference.HOME;
                } else {
                    servicePreference = Booking.ServicePreference.SALON;
                }
                booking.servicePreference = servicePreference;
                switch (servicePreference) {
                    case HOME:
                        // The address text is filled only by the map screen's result, so empty
                        // text means no address has been chosen yet.
                        if (TextUtils.isEmpty(address.getText())) {
                            CommonUtil.showDialog(this, "Please select an address.");
                            return;
                        }
                        // For home service the salon is optional and is sent only when
                        // pickSalonForHome is checked.
                        if (pickSalonForHome.isChecked()) {
                            if (salon == null) {
                                CommonUtil.showDialog(this, "Please select salon for service at home.");
                                return;
                            } else {
                                booking.salonId = salon.id;
                            }
                        }
                        // Rebuilds the address from the displayed text on each checkout and
                        // appends any trimmed extra details on a new line, so "12 Main St" plus
                        // "Flat 3" becomes "12 Main St\nFlat 3".
                        booking.address = address.getText().toString();
                        if (!addressDetails.getText().toString().trim().isEmpty()) {
                            booking.address = booking.address + "\n" + addressDetails.getText().toString().trim();
                        }
                        break;
                    case SALON:
                        // For salon service the latitude, longitude and address were already
                        // copied from the salon when it was picked in onActivityResult.
                        if (salon == null) {
                            CommonUtil.showDialog(this, "Please select salon.");
                            return;
                        } else {
                            booking.salonId = salon.id;
                        }
                        break;
                }
                // ServicesAdapter.basket is a static list; the booking refers to that same list
                // object.
                booking.subCategoriesList = ServicesAdapter.basket;
                booking.startTime = CommonUtil.dateToISOString(booking.bookingTime);
                // Cloned so that adding the duration does not move bookingTime itself. The end
                // time allows 15 minutes per basket entry, so three services starting at 10:00 end
                // at 10:45.
                Calendar endTime = (Calendar) booking.bookingTime.clone();
                endTime.add(Calendar.MINUTE, booking.subCategoriesList.size() * 15);
                booking.endTime = CommonUtil.dateToISOString(endTime);
                // The tags hold the last accepted promo code and benefit type; they are null if no
                // code has been applied or the last one was rejected with a 400.
                booking.promoCode = (String) promoCode.getTag(R.id.promo_code);
                booking.benefitType = (String) promoCode.getTag(R.id.benefit_type);
                booking.discount = couponDiscount;
                // The wallet discount is sent only when the checkbox is checked.
                booking.walletDiscount = useWallet.isChecked() ? walletDiscount : 0;
                chooseMode();
                break;
            case R.id.applyPromoCode:
                // Sends the typed code and subTotal; on success the server's figures replace the
                // local amounts and wallet values.
                globalData().getWebServices(this).applyPromoCode(globalData().accessToken,
                        promoCode.getText().toString(), subTotal, new ResponseResolver<ApplyPromoCodeResponse>
                                (this) {
                            @Override
                            public void onSuccess(ApplyPromoCodeResponse applyPromoCodeResponse, Response
                                    response) {
                                // show coupon message if any
                                if (!TextUtils.isEmpty(applyPromoCodeResponse.getCouponMessage())) {
                                    CommonUtil.showDialog(CheckoutActivity.this, "Success",
                                            applyPromoCodeResponse.getCouponMessage());
                                }
                                // store promo code & benefit type details
                                promoCode.setTag(R.id.promo_code, promoCode.getText().toString());
                                String benefitType = applyPromoCodeResponse.getBenefitType();
                                promoCode.setTag(R.id.benefit_type, benefitType);
                                couponDiscount = applyPromoCodeResponse.getCouponDiscount();
                                // set wallet discount
                                walletDiscount = applyPromoCodeResponse.getMaxWalletRedemption();
                                walletBalance = applyPromoCodeResponse.getWalletBalance();
                                showWalletParent = applyPromoCodeResponse.isCanUseWalletMoney();
                                // set the amount to pay
                                amountToPay = applyPromoCodeResponse.getAmountToPay();
                                setAmountsUI();
                            }

                            @Override
                            public void onFailure(RestError error) {
                                // Only a 400 response resets the coupon; other failures leave the
                                // previous coupon state in place.
                                if (error != null && error.statusCode == 400) {
                                    promoCode.setTag(R.id.promo_code, null);
                                    promoCode.setTag(R.id.benefit_type, null);
                                    // no code, no coupon: back to the amount without it
                                    couponDiscount = 0;
                                    amountToPay = netAmount;
                                    setAmountsUI();
                                }
                            }
                        });
                break;
            case R.id.dateTimePicker:
                // Opens the date picker seeded with any earlier booking time; the chosen date
                // arrives through setDate.
                DialogFragment newFragment = DatePickerFragment.getInstance(booking.bookingTime);
                newFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.addAddressLabel:
                Intent addressIntent = new Intent(this, MapsActivity.class);
                // The extra tells the map screen that the location is for service at home.
                addressIntent.putExtra("serviceLocation", "HOME");
                startActivityForResult(addressIntent, AppConstants.ADDRESS_INTENT);
                break;
            case R.id.salonLabel:
                Intent salonIntent = new Intent(this, SalonSelectionActivity.class);
                // The salon screen gets "SALON" only when atSalon is checked, otherwise "HOME".
                if (servicePreferenceGroup.getCheckedRadioButtonId() == R.id.atSalon)
                    salonIntent.putExtra("serviceLocation", "SALON");
                else
                    salonIntent.putExtra("serviceLocation", "HOME");
                startActivityForResult(salonIntent, AppConstants.SALON_INTENT);
                break;
        }
    }

    /**
     * Submits the filled booking and is shared by the pay-later path and the confirmed-payment
     * path. A non-null reply shows a confirmation dialog whose button finishes the activity with
     * RESULT_OK.
     */
    private void createBooking() {
        globalData().getWebServices(this).createBooking(globalData().accessToken, booking, new
                ResponseResolver<Booking>(this) {
                    @Override
                    public void onSuccess(Booking booking, Response response) {
                        // A null body is reported to the user as an error.
                        if (booking != null) {
                            CommonUtil.showDialog(CheckoutActivity.this, null,
                                    "Your booking has been confirmed.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }, null, false, false);
                        } else {
                            CommonUtil.showDialog(CheckoutActivity.this, "Some error occurred.");
                        }
                    }

                    @Override
                    public void onFailure(RestError error) {

                    }
                }
        );
    }

    /**
     * Handles three child screens: request code 9 is the payment screen started by
     * startPreCreatedUI, ADDRESS_INTENT is the map screen and SALON_INTENT is the salon list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        salonParent.requestFocus();
        if (requestCode == 9 && data != null) {
            String orderID = data.getStringExtra("orderId");
            String transactionID = data.getStringExtra("transactionID");
            String paymentID = data.getStringExtra("paymentID");

            // All three ids must be present before the status is checked; if any is missing, the
            // payment is treated as cancelled.
            if (orderID != null && transactionID != null && paymentID != null) {
                checkPaymentStatus(transactionID, paymentID, orderID);
            } else {
                CommonUtil.showDialog(this, "Payment was cancelled.");
            }
        } else if (requestCode == AppConstants.ADDRESS_INTENT && resultCode == RESULT_OK) {
            // set address
            Address address = (Address) data.getSerializableExtra("address");
            // set lat & long
            booking.latitude = address.latitude;
            booking.longitude = address.longitude;
            // set address
            booking.address = address.formattedName;
            // set address text
            this.address.setText(address.formattedName);
            // Once an address exists, the details field and the optional salon-for-home choice
            // appear.
            addressDetails.setVisibility(View.VISIBLE);
            findViewById(R.id.pickSalonForHomeParent).setVisibility(View.VISIBLE);
            scrollView.fullScroll(View.FOCUS_DOWN);
        } else if (requestCode == AppConstants.SALON_INTENT && resultCode == RESULT_OK) {
            // set salon
            Salon salon = (Salon) data.getSerializableExtra("salon");
            salonName.setText(salon.name);
            this.salon = salon;
            // set lat & long if salon is selected
            if (servicePreferenceGroup.getCheckedRadioButtonId() == R.id.atSalon) {
                booking.latitude = salon.latitude;
                booking.longitude = salon.longitude;
                booking.address = salon.name;
            }
        }
    }

    /**
     * Forgets the chosen salon and blanks its label; called on every service-preference change.
     */
    private void clearSalon() {
        salon = null;
        salonName.setText("");
    }

    /**
     * Asks the server to confirm the payment using the ids from the payment screen and the token
     * saved by initiateTransaction. Only on success does it record transactionID on the booking
     * and create the booking.
     */
    private void checkPaymentStatus(final String transactionID, String paymentID, String
            orderID) {
        globalData().getWebServices(this).checkPaymentStatus(globalData().accessToken, transactionID,
                paymentID, orderID, paymentAccessToken, new ResponseResolver<String>(this) {
                    @Override
                    public void onSuccess(String res, Response response) {
                        Toast.makeText(CheckoutActivity.this, "Payment successful", Toast
                                .LENGTH_SHORT).show();
                        // set booking variables and create it
                        booking.transactionId = transactionID;
                        createBooking();
                    }

                    @Override
                    public void onFailure(RestError error) {

                    }
                }
        );
    }

    /**
     * Callback from the date picker. The month is taken as 1-based and shifted to Calendar's
     * 0-based months, so 3 becomes Calendar.MARCH (2). The date is parked in dateTime's tag, and a
     * time picker opens at the previous booking time, or at the current time if none has been set.
     */
    @Override
    public void setDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        // The tag carries the date across to the time callback, which reads the same Calendar
        // back.
        dateTime.setTag(calendar);
        int initialHour;
        if (booking.bookingTime == null) {
            initialHour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            initialHour = booking.bookingTime.get(Calendar.HOUR_OF_DAY);
        }
        int initialMinute = booking.bookingTime == null ? calendar.get(Calendar.MINUTE) : booking.bookingTime.get(Calendar.MINUTE);
        TimePickerIntervalDialog timePickerDialog = new TimePickerIntervalDialog(this, new
                TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The Calendar from the tag becomes bookingTime, so date and time are
                        // joined only when a time is chosen.
                        Calendar calendar = (Calendar) dateTime.getTag();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        booking.bookingTime = calendar;
                        dateTime.setVisibility(View.VISIBLE);
                        dateTime.setText(CommonUtil.formattedDateTime(calendar));
                    }
                }, initialHour, initialMinute, false
        );
        timePickerDialog.show();
    }


    /**
     * Left empty; time selection is handled by the dialog listener created in setDate.
     */
    @Override
    public void setTime(int hourOfDay, int minute) {

    }

    /**
     * Back always finishes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Opens the payment library's payment screen for the order with request code 9, which
     * onActivityResult matches.
     */
    private void startPreCreatedUI(Order order) {
        //Using Pre created UI
        Intent intent = new Intent(getBaseContext(), PaymentDetailsActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, 9);
    }

    /**
     * Offers the two modes. Choosing "Pay Now" (index 0) goes online only if the payable amount,
     * after the wallet discount when it is allowed and checked, exceeds 10. Any other case,
     * including Pay Now at 10 or below, books as cash after booking; for example, amountToPay 60
     * with a wallet discount of 55 leaves 5, so Pay Now falls back to cash.
     */
    private void chooseMode() {
        final CharSequence[] modes = {"Pay Now", "Pay Later"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Mode");
        builder.setItems(modes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This local copy shadows the field, so subtracting the wallet discount leaves the
                // stored amount unchanged.
                double amountToPay = CheckoutActivity.this.amountToPay;
                if (showWalletParent && useWallet.isChecked()) {
                    amountToPay = CommonUtil.round(amountToPay - walletDiscount);
                }
                if (which == 0 && amountToPay > 10) {
                    booking.paymentMode = Booking.PaymentMode.ONLINE_BEFORE_BOOKING;
                    initiateTransaction(amountToPay);
                } else {
                    booking.paymentMode = Booking.PaymentMode.CASH_AFTER_BOOKING;
                    createBooking();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the payment library's Order from the customer's name, email and contact, with the
     * amount as text, and checks it locally before any request. The callback's work is posted with
     * runOnUiThread because it touches dialogs and starts an activity.
     */
    private void createOrder(String accessToken, String transactionID, double amountToPay) {
        Customer customer = globalData().getCustomer();
        Order order = new Order(accessToken, transactionID, customer.name, customer.email,
                customer.contact, Double.toString(amountToPay), "Payment");
        if (!order.isValid()) {
            CommonUtil.showDialog(this, "Some error occurred. Please try again.");
            return;
        }
        Request request = new Request(order, new OrderRequestCallBack() {
            @Override
            public void onFinish(final Order order, final Exception error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.dismissProgressDialog();
                        if (error != null) {
                            if (error instanceof Errors.ConnectionError) {
                                CommonUtil.showDialog(CheckoutActivity.this, "No internet connection");
                            } else if (error instanceof Errors.ServerError) {
                                CommonUtil.showDialog(CheckoutActivity.this, "Server Error. Try again");
                            } else if (error instanceof Errors.AuthenticationError) {
                                CommonUtil.showDialog(CheckoutActivity.this, "Access token is invalid " +
                                        "or expired. Please Update the token!!");
                            } else if (error instanceof Errors.ValidationError) {
                                //Cast object to validation to pinpoint the issue
                                Errors.ValidationError validationError = (Errors.ValidationError) error;
                                // Only the first failing field, checked in the order transaction
                                // id, email, amount, is reported.
                                if (!validationError.isValidTransactionID()) {
                                    CommonUtil.showDialog(CheckoutActivity.this, "Transaction ID is not Unique");
                                } else if (!validationError.isValidEmail()) {
                                    CommonUtil.showDialog(CheckoutActivity.this, "Buyer's Email is invalid/empty");
                                } else if (!validationError.isValidAmount()) {
                                    CommonUtil.showDialog(CheckoutActivity.this, "Amount is either less than Rs.9 or has more than two decimal places");
                                }
                            } else {
                                CommonUtil.showDialog(CheckoutActivity.this, error.getMessage());
                            }
                        } else {
                            startPreCreatedUI(order);
                        }

                    }
                });
            }
        });
        // The progress dialog is shown before the request runs and dismissed in the callback
        // whether or not an error occurred.
        ProgressDialog.showOn(this);
        request.execute();
    }

    /**
     * Creates a server-side transaction for the amount and the booking. The reply supplies the
     * payment access token, kept in paymentAccessToken for the later status check, and the
     * transaction id "_id" used to build the order.
     */
    private void initiateTransaction(final double amountToPay) {
        globalData().getWebServices(this).createTransaction(globalData().accessToken, amountToPay,
                booking, new ResponseResolver<JsonObject>(this) {
                    @Override
                    public void onSuccess(JsonObject jsonObject, Response response) {
                        // Both keys must be in the reply; JsonObject.get returns null for a
                        // missing key.
                        paymentAccessToken = jsonObject.get("accessToken").getAsString();
                        String transactionID = jsonObject.get("_id").getAsString();
                        createOrder(paymentAccessToken, transactionID, amountToPay);
                    }

                    @Override
                    public void onFailure(RestError error) {

                    }
                }
        );
    }
}
