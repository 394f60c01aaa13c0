/*
 * Static helpers for stored session data, dialogs, dates, rounding, the soft keyboard and unit
 * conversion. The access token, customer and metadata share one private SharedPreferences file.
 * The token is stored as plain text. The customer and metadata are stored as Gson JSON and read
 * back into their classes. Dates are written and parsed as ISO UTC text with milliseconds, and
 * formatted for display in the device's zone. The preferences file is the only state.
 */
package com.mellarel.cp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.entities.Metadata;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtil {

    /**
     * Every key below is stored in this one preferences file.
     */
    private static final String PREFS = "PrettyMe";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_CUSTOMER = "customer";
    private static final String KEY_METADATA = "metadata";
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy, hh:mm a";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(String key, Object value, Context ctx) {
        // Passing null to putString removes the key, so a later load returns null. apply updates
        // memory at once and writes to disk in the background.
        prefs(ctx).edit().putString(key, value == null ? null : new Gson().toJson(value)).apply();
    }

    private static <T> T load(String key, Class<T> type, Context ctx) {
        String json = prefs(ctx).getString(key, null);
        // A missing key gives null rather than an empty object, so callers check for null, as
        // getMetadata's callers do.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveAccessToken(String accessToken, Context ctx) {
        prefs(ctx).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public static String getAccessToken(Context ctx) {
        // Unlike the stored objects, a missing token comes back as an empty string rather than
        // null.
        return prefs(ctx).getString(KEY_ACCESS_TOKEN, "");
    }

    public static void saveCustomer(Customer customer, Context ctx) {
        save(KEY_CUSTOMER, customer, ctx);
    }

    public static Customer getCustomer(Context ctx) {
        return load(KEY_CUSTOMER, Customer.class, ctx);
    }

    public static void saveMetadata(Metadata metadata, Context ctx) {
        save(KEY_METADATA, metadata, ctx);
    }

    public static Metadata getMetadata(Context ctx) {
        return load(KEY_METADATA, Metadata.class, ctx);
    }

    // Registers with GCM off the main thread; the listener runs on the UI thread, also when registration fails.
    public static void registerGCM(final Activity activity, final OnDataPassListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle data = new Bundle();
                try {
                    String token = GoogleCloudMessaging.getInstance(activity).register(AppConstants.SENDER_ID);
                    ((GlobalClass) activity.getApplication()).deviceToken = token;
                    data.putString("deviceToken", token);
                } catch (IOException e) {
                    Log.e("CommonUtil", "GCM registration failed", e);
                    data.putString("error", e.getMessage());
                }
                // The Bundle is complete before it is posted. It holds "deviceToken" on success or
                // "error" on an IOException.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataPass(data);
                    }
                });
            }
        }).start();
    }

    public static PackageInfo getVersionInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty PackageInfo instead of null, with fields at defaults such as a null
            // versionName and versionCode 0.
            return new PackageInfo();
        }
    }

    /**
     * The overloads all reach the full version. This one has no title, can be cancelled by Back
     * and by an outside touch, and shows only OK.
     */
    public static void showDialog(Context ctx, String message) {
        showDialog(ctx, null, message);
    }

    public static void showDialog(Context ctx, String title, String message) {
        showDialog(ctx, title, message, true, true);
    }

    public static void showDialog(Context ctx, String title, String message, boolean cancelable,
                                  boolean cancelOnTouchOutside) {
        showDialog(ctx, title, message, null, null, cancelable, cancelOnTouchOutside);
    }

    // A negative ("Cancel") button is shown only with its listener.
    public static void showDialog(Context ctx, String title, String message,
                                  DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative,
                                  boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("OK", positive);
        if (negative != null) {
            builder.setNegativeButton("Cancel", negative);
        }
        AlertDialog dialog = builder.create();
        // Set on the built dialog, because AlertDialog.Builder has no setting for an outside
        // touch.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    private static SimpleDateFormat isoFormat() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        // UTC matches the literal 'Z' in the pattern, so the written and parsed times are
        // absolute.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String dateToISOString(Calendar calendar) {
        return isoFormat().format(calendar.getTime());
    }

    public static String formattedDateTime(Calendar calendar) {
        // Uses the device's default time zone, so a UTC time from the server is shown in local
        // time. Locale.US keeps month names and AM/PM in English.
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(calendar.getTime());
    }

    // Milliseconds are optional in the ISO string.
    public static String formattedDateTime(String isoDate) throws ParseException {
        if (isoDate == null) {
            // A null input is reported as ParseException, so callers handle a single exception
            // type.
            throw new ParseException("No date", 0);
        }
        Calendar calendar = Calendar.getInstance();
        // Adds ".000" before a final Z that directly follows the seconds, so "…T10:20:30Z" becomes
        // "…T10:20:30.000Z". A string such as "…:30.123Z" does not match, because no colon comes
        // just before "123Z". Any other form throws ParseException.
        calendar.setTime(isoFormat().parse(isoDate.replaceFirst("(:\\d\\d)Z$", "$1.000Z")));
        return formattedDateTime(calendar);
    }

    public static double round(double value) {
        // Going through Double.toString rounds the printed value rather than the binary one. For
        // example, new BigDecimal(2.675) is just below 2.675 and would give 2.67, while "2.675"
        // rounds HALF_UP to 2.68.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static int getIdFromName(String name, Class<?> idClass) {
        try {
            // Reads a public static int field by reflection, so the target is null. For example,
            // "back" with R.id.class gives R.id.back. Any failure, such as no field or a wrong
            // type, returns View.NO_ID.
            return idClass.getField(name).getInt(null);
        } catch (Exception e) {
            Log.e("CommonUtil", "No id " + name, e);
            return View.NO_ID;
        }
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still names the window to hide
            // the keyboard from.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float dipToPixels(Context ctx, float dip) {
        // On a screen with density 2.0, 16 dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context ctx, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
        return Math.round(dipToPixels(ctx, dp));
    }
}
