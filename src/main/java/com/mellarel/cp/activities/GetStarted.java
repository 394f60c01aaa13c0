/*
 * Entry screen that lets a customer sign in through Facebook or move on to the sign-up or sign-in
 * screens. onCreate initialises the Facebook SDK and registers a login callback. The connect
 * button starts the login, the result reaches the callback through onActivityResult, and the
 * callback passes the Facebook token to connectViaFb. That call sends the token to the server and
 * keeps the auth header from the reply as the session token. It then opens the home screen, or the
 * sign-up screen with the returned customer when no token is held.
 */
package com.mellarel.cp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.mellarel.cp.R;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.util.AppConstants;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;

import java.util.Arrays;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public class GetStarted extends BaseActivity {
	CallbackManager callbackManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the callback manager and the login manager are used.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		// The callback is registered once here, ahead of any login request made from onClick.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(final LoginResult loginResult) {
						loginResult.getAccessToken().getUserId();
						connectViaFb(loginResult.getAccessToken().getToken());
					}

					@Override
					public void onCancel() {
						// Fall back to an existing, still valid token
						if (AccessToken.getCurrentAccessToken() != null) {
							String accessToken = AccessToken.getCurrentAccessToken().getToken();
							if (accessToken != null && !accessToken.isEmpty()) {
								if (!AccessToken.getCurrentAccessToken().isExpired())
								{
									connectViaFb(accessToken);
								}
							}
						}
					}

					@Override
					public void onError(FacebookException exception) {
						// Logging out clears the SDK's session so the next attempt starts fresh.
						// The error text is then shown as a toast.
						LoginManager.getInstance().logOut();
						Toast.makeText(GetStarted.this, exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
		setContentView(R.layout.activity_get_started);
	}
	
	private void connectViaFb(String accessToken)
	{
		JsonObject data = new JsonObject();
		data.addProperty("deviceToken", globalData().deviceToken);
		data.addProperty("fbAccessToken", accessToken);
		// The installed version code goes in the request body along with the device token and the
		// Facebook token.
		data.addProperty("currentAppVersion", CommonUtil.getVersionInfo(this).versionCode);
		
		globalData().getWebServices(this).connectViaFB(data ,new ResponseResolver<Customer>(this) {
			@Override
			public void onSuccess(Customer result, Response response) {
				List<Header> headerList = response.getHeaders();
				
				// Only the first header named by AUTH_HEADER_KEY is taken. It is kept in global
				// data and also saved through CommonUtil.
				for (Header header : headerList)
				{
					if (header.getName()!=null && header.getName().equals(AppConstants.AUTH_HEADER_KEY))
					{
						globalData().accessToken=header.getValue();
						CommonUtil.saveAccessToken(globalData().accessToken, GetStarted.this);
						break;
					}
				}
				// No auth token means the user still has to complete sign-up
				if (globalData().accessToken==null || globalData().accessToken.isEmpty())
				{
					Intent intent = new Intent(GetStarted.this, SignUpActivity.class);
					intent.putExtra("fromFbLogin", true);
					intent.putExtra("customer", result);
					startActivity(intent);
					finish();
				}
				else
				{
					globalData().setCustomer(result);
					Intent intent = new Intent(GetStarted.this, HomeActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}
				
			}
			
			@Override
			public void onFailure(RestError error) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.connectFb:
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
				
				break;
			case R.id.signUp:
			case R.id.signIn:
				// Both buttons share one branch. The view id picks the target screen, and this
				// screen finishes either way.
				Intent intent = new Intent(this,v.getId()==R.id.signUp?SignUpActivity.class:SignInActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the tutorial screen and finishes this one, in place of the default back
		// behaviour.
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result here is what delivers the Facebook login outcome to the callback
		// registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
