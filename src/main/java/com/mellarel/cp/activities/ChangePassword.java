/*
 * Changes the password in two steps. First the three fields are checked locally. Then the current
 * and new passwords are sent with the stored access token. Only the first failing check is shown.
 * On success, a dialog the user must confirm appears, and its OK closes the screen.
 */
package com.mellarel.cp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mellarel.cp.R;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;

import retrofit.client.Response;

public class ChangePassword extends BaseActivity {
    /**
     * Bound in onCreate. onClick reads their text again on each tap.
     */
    EditText currentPassword, newPassword, retypePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        currentPassword = (EditText) findViewById(R.id.currentPassword);
        newPassword = (EditText) findViewById(R.id.newPassword);
        retypePassword = (EditText) findViewById(R.id.retypePassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.changePassword:
                // An empty string means no error. Each check runs only when the earlier ones
                // passed, so an empty current password hides a mismatch.
                String error = "";
                if (currentPassword.getText().toString().isEmpty())
                    error = "Please enter current password";
                else if (newPassword.getText().toString().isEmpty())
                    error = "Please enter new password";
                else if (!newPassword.getText().toString().equals(retypePassword.getText().toString()))
                    error = "Passwords do not match";
                // Returns before any network call when a check failed.
                if (!error.isEmpty()) {
                    CommonUtil.showDialog(this, error);
                    return;
                }
                globalData().getWebServices(this).changePassword(globalData().accessToken,
                        currentPassword.getText().toString(), newPassword.getText().toString(),
                        new ResponseResolver<String>(this) {
                            @Override
                            public void onSuccess(String result, Response response) {
                                // The two false flags make the dialog neither cancelable nor
                                // closed by an outside touch. The user must tap OK, which
                                // dismisses the dialog and then finishes the activity.
                                CommonUtil.showDialog(ChangePassword.this, "Success",
                                        "Password changed successfully.", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }, null, false, false);
                            }

                            @Override
                            public void onFailure(RestError error) {

                            }
                        });
                break;
        }
    }
}
