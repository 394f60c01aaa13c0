/*
 * Decides where the app starts, and holds the shared login handler that sign-up also uses. Once
 * CommonUtil.registerGCM calls back, a device without a saved access token goes to the tutorial
 * after a short delay, and one with a token logs in with it. commonAuthentication sends the
 * request, and for login types other than loginViaToken it stores the new token from the response
 * header. It then saves the customer and metadata and opens either the rating screen or home. Its
 * ctx must be a BaseActivity, since every callback path casts it.
 */
package com.mellarel.cp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.JsonObject;
import com.mellarel.cp.R;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.util.AppConstants;
import com.mellarel.cp.util.BookingStatus;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.OnDataPassListener;
import com.mellarel.cp.util.ProgressDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		CommonUtil.registerGCM(this, new OnDataPassListener() {

			@Override
			public void onDataPass(Bundle data) {
				if (globalData().accessToken.isEmpty()) {
					// Keeps the splash on screen for 1.5 seconds before the tutorial.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(SplashActivity.this, TutorialActivity.class);
							startActivity(intent);
							finish();
						}
					}, 1500);

				} else {
					JsonObject params = new JsonObject();
					params.addProperty("deviceToken", globalData().deviceToken);
					params.addProperty("currentAppVersion",
							CommonUtil.getVersionInfo(SplashActivity.this).versionCode);
					commonAuthentication(SplashActivity.this, "loginViaToken", params);
				}
			}
		});

	}

	/**
	 * type selects the server call; only loginViaToken sends the saved access token, and the other
	 * types send null and read a fresh token from the reply.
	 */
	public static void commonAuthentication(final Context ctx, final String type, JsonObject params) {
		((BaseActivity) ctx).globalData().getWebServices((Activity) ctx).authenticate(
				type.equals("loginViaToken") ? ((BaseActivity) ctx).globalData().accessToken : null, type, params,
				new Callback<Customer>() {

					@Override
					public void success(Customer object, Response response) {
						ProgressDialog.dismissProgressDialog();
						// For loginViaToken the stored token is already in use, so the header is
						// read only for other types such as signup.
						if (!type.equals("loginViaToken")) {
							List<Header> headers = response.getHeaders();
							for (Header header : headers) {
								// The first header whose name matches the auth key supplies the
								// token, which is kept in memory and saved so a later launch can
								// log in with it.
								if (header.getName() != null && header.getName().equals(AppConstants.AUTH_HEADER_KEY)) {
									((BaseActivity) ctx).globalData().accessToken = header.getValue();
									CommonUtil.saveAccessToken(((BaseActivity) ctx).globalData().accessToken,
											ctx);
									break;
								}
							}
						}

						((BaseActivity) ctx).globalData().setCustomer(object);
						// A completed latest booking with no customer rating leads to RateActivity
						// with that booking; anything else, including no latest booking, leads to
						// home.
						Intent intent;
						// Check if there is a pending booking for rating.
						if (object.latestBooking != null
								&& object.latestBooking.status == BookingStatus.COMPLETED
								&& object.latestBooking.ratingByCustomer == null) {
							// Proceed to rate Activity
							intent = new Intent(ctx, RateActivity.class);
							intent.putExtra("booking", object.latestBooking);
						} else {
							intent = new Intent(ctx, HomeActivity.class);
						}
						CommonUtil.saveMetadata(object.metadata, ctx);
						proceedToNextActivity(ctx, intent);
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressDialog.dismissProgressDialog();
						// A 401 or 403 refusal on loginViaToken clears the stored token, customer
						// and in-memory token and sends the user to GetStarted; for other types it
						// only shows a dialog.
						if (error.getResponse() != null
								&& (error.getResponse().getStatus() == 403 || error.getResponse()
										.getStatus() == 401)) {
							if (type.equalsIgnoreCase("loginViaToken")) {
								CommonUtil.saveAccessToken("", ctx);
								((BaseActivity) ctx).globalData().setCustomer(null);
								((BaseActivity) ctx).globalData().accessToken = "";
								Intent intent = new Intent(ctx, GetStarted.class);
								ctx.startActivity(intent);
								((Activity) ctx).finish();
							} else {
								CommonUtil.showDialog(ctx, "Incorrect credentials.");
							}
						} else {
							// Other failures show the errorMessage field from a JSON body. A body
							// without that field, a body that is not JSON, or no response at all
							// falls back to the default message.
							String errorMessage = "";
							if(error.getResponse() != null && error.getResponse().getBody() != null ){
							TypedByteArray body = (TypedByteArray) error.getResponse().getBody();
							try {
								JSONObject json = new JSONObject(new String(body.getBytes()));
								errorMessage = json.getString("errorMessage");
							} catch (JSONException e) {
								e.printStackTrace();
								errorMessage = AppConstants.MSG_DEFAULT_ERROR;
							}
							} else {
								errorMessage = AppConstants.MSG_DEFAULT_ERROR;
							}
							// An empty errorMessage from the server shows no dialog.
							if (!errorMessage.isEmpty())
								CommonUtil.showDialog(ctx, errorMessage);
						}
					}
				});

	}

	/**
	 * Sets RESULT_OK before finishing. When VerifyOTPActivity is ctx, this is the result that
	 * makes SignUpActivity close itself as well.
	 */
	private static void proceedToNextActivity(Context ctx, Intent intent) {
		ctx.startActivity(intent);
		((BaseActivity) ctx).setResult(RESULT_OK);
		((Activity) ctx).finish();
	}

	@Override
	public void onClick(View v) {

	}
}
