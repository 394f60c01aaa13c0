/*
 * Shows the customer's referral code and shares an invitation text containing it through the
 * system share chooser.
 */
package com.mellarel.cp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellarel.cp.R;

public class TellYourFriends extends BaseActivity {
    /**
     * Set once in onCreate and reused in the share text, so the screen and the message carry the
     * same code.
     */
    String promoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tell_your_friends);
        // getCustomer must return a customer here; its promoCode fills both the view and the share
        // text.
        promoCode = globalData().getCustomer().promoCode;
        ((TextView) findViewById(R.id.referralCode)).setText(promoCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Book beauty services at home with Pretty Me. Sign up with my "
                        + "referral code " + promoCode
                        + ": https://play.google.com/store/apps/details?id=com.mellarel.cp");
                // createChooser shows the app picker every time instead of using a remembered
                // default app.
                startActivity(Intent.createChooser(intent, "Share via"));
                break;
        }
    }
}
