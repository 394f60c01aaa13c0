/*
 * Application object that starts crash reporting, the payment SDK and the default font, and holds
 * session state: access token, current customer and most recent activity. It builds the REST
 * client lazily, showing a progress dialog per request. It reloads the customer from storage on
 * demand and sends the user to the splash screen when no session is saved.
 */
package com.mellarel.cp.util;

import android.app.Activity;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.instamojo.android.Instamojo;
import com.mellarel.cp.activities.SplashActivity;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.entities.Metadata;
import com.mellarel.cp.util.maps.CreatePathAsyncTask;

import io.fabric.sdk.android.Fabric;

import retrofit.RestAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GlobalClass extends MultiDexApplication {

    public String deviceToken = "";
    public String accessToken = "";

    /**
     * Static so getCustomer can redirect from whichever activity recorded itself here; while it is
     * null, no redirect happens.
     */
    public static Activity latestActivity;
    private Customer customer;
    public boolean askForUpdate = true;

    public WebServices webServices;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Instamojo.initialize(this);

        accessToken = CommonUtil.getAccessToken(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(AppConstants.DEFAULT_FONT)
                .build());
    }

    /**
     * Creates the REST interface once, from the prettyme.api system property or a default
     * endpoint, then reuses it. A non-null activity gets a progress dialog that ResponseResolver
     * dismisses on success or failure.
     */
    public WebServices getWebServices(Activity ctx) {
        if (webServices == null) {
            RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(System.getProperty("prettyme.api", "https://api.beautybooking.example")).build();
            webServices = restAdapter.create(WebServices.class);
        }

        if (ctx != null) {
            ProgressDialog.showOn(ctx);
        }
        return webServices;
    }

    /**
     * Builds a fresh adapter on every call, pointed at CreatePathAsyncTask.url and using
     * StringConverter instead of the default converter.
     */
    public static WebServices getCreatePathApiService() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(CreatePathAsyncTask.url).setConverter(new StringConverter()).build();
        return restAdapter.create(WebServices.class);
    }

    /**
     * Loads the saved token and customer only when none is cached. If either is missing it starts
     * SplashActivity and finishes latestActivity, yet still returns the customer, which may be
     * null.
     */
    public Customer getCustomer() {
        if (customer == null) {
            accessToken = CommonUtil.getAccessToken(this);

            customer = CommonUtil.getCustomer(this);

            if (customer == null || accessToken == null) {
                if (latestActivity != null) {
                    Intent intent = new Intent(latestActivity, SplashActivity.class);
                    latestActivity.startActivity(intent);
                    latestActivity.finish();
                }
            }
        }
        return this.customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        // Null clears only the cached customer; nothing is written to storage.
        if (customer == null) {
            return;
        }
        // Metadata is kept in memory only, not persisted with the customer
        Metadata metadata = this.customer.metadata;
        this.customer.metadata = null;
        CommonUtil.saveCustomer(this.customer, this);
        // Reattached after saving, so the in-memory customer keeps its metadata.
        this.customer.metadata = metadata;

    }
}
