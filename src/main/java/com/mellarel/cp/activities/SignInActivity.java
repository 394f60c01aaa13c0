/*
 * Collects an email and a password, checks that both are filled in, and passes them with the
 * device token and the app's version code to the shared login call in SplashActivity. Back always
 * returns to GetStarted.
 */
package com.mellarel.cp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mellarel.cp.R;
import com.mellarel.cp.util.CommonUtil;

public class SignInActivity extends BaseActivity {
    EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.forgotPassword:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.signIn:
                // The email is trimmed both for this check and when it is sent, so spaces alone
                // count as empty. The password is taken exactly as typed.
                if (email.getText().toString().trim().isEmpty()) {
                    CommonUtil.showDialog(this, "Please enter email");
                } else if (password.getText().toString().isEmpty()) {
                    CommonUtil.showDialog(this, "Please enter password");
                } else {
                    JsonObject params = new JsonObject();
                    params.addProperty("email", email.getText().toString().trim());
                    params.addProperty("password", password.getText().toString());
                    params.addProperty("deviceToken", globalData().deviceToken);
                    // The versionCode of the installed package is sent as currentAppVersion.
                    params.addProperty("currentAppVersion", CommonUtil.getVersionInfo(this).versionCode);
                    // The network call and everything done with its answer happen inside
                    // commonAuthentication, under the "login" action.
                    SplashActivity.commonAuthentication(this, "login", params);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Starting GetStarted and then finishing replaces this screen instead of returning to
        // whatever opened it. The back view's click also comes here.
        startActivity(new Intent(this, GetStarted.class));
        finish();
    }
}
