/*
 * Sends free-text feedback. A click with a non-empty field posts the text with the user's access
 * token and closes the screen after a thank-you toast, while an empty field only shows a prompt.
 */
package com.mellarel.cp.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mellarel.cp.R;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;

import retrofit.client.Response;

public class FeedbackActivity extends BaseActivity {

    EditText feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedback = (EditText) findViewById(R.id.feedback);
    }

    /**
     * The handler does not look at the view id, so every click routed here takes this path.
     */
    @Override
    public void onClick(View view) {
        // Only an empty string is rejected; text made only of spaces is still sent.
        if (TextUtils.isEmpty(feedback.getText().toString())) {
            CommonUtil.showDialog(this, "Please enter feedback.");
        } else {
            globalData().getWebServices(this).sendFeedback(globalData().accessToken,
                    feedback.getText().toString(), new ResponseResolver<JsonObject>(this) {
                        @Override
                        public void onSuccess(JsonObject jsonObject, Response response) {
                            Toast.makeText(FeedbackActivity.this, "Thank you for your feedback.", Toast
                                    .LENGTH_LONG).show();
                            // The screen closes only on success, so a failed send leaves the typed
                            // text in place for another try.
                            finish();
                        }

                        @Override
                        public void onFailure(RestError error) {

                        }
                    }
            );
        }
    }
}
