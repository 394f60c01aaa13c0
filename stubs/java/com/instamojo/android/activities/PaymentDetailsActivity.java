// Stand-in for Instamojo's payment screen: no payment can be made here, so it returns at once, cancelled,
// with an empty result (no orderId, transactionID or paymentID), as Instamojo's screen does when left.
package com.instamojo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentDetailsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
