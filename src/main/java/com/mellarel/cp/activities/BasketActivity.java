/*
 * Shows the shared ServicesAdapter.basket and runs checkout. On a checkout tap, the checks run in
 * order: the basket must not be empty, and its cost must reach the minimum from stored metadata.
 * Then the basket is sent to the server and CheckoutActivity opens with the reply. When that
 * screen returns RESULT_OK, this screen passes RESULT_OK up and finishes.
 */
package com.mellarel.cp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellarel.cp.R;
import com.mellarel.cp.adapters.BasketAdapter;
import com.mellarel.cp.entities.Metadata;
import com.mellarel.cp.response.CheckoutResponse;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;
import com.mellarel.cp.util.ServicesAdapter;

import retrofit.client.Response;

public class BasketActivity extends BaseActivity {
    /**
     * Request code that matches the CheckoutActivity result in onActivityResult.
     */
    private static final int CHECKOUT_INTENT = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        RecyclerView basketList = (RecyclerView) findViewById(R.id.basketList);
        basketList.setLayoutManager(new LinearLayoutManager(this));
        // Shows the live static basket with a zero discount.
        basketList.setAdapter(new BasketAdapter(ServicesAdapter.basket, 0, R.layout.basket_item,
                R.layout.basket_footer));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.checkout:
                Metadata metadata = CommonUtil.getMetadata(this);
                // With no stored metadata the minimum is 0, so any non-empty basket passes. With a
                // minimum of 500 and a cost of 450, the user sees "Minimum order value is 500
                // INR."
                int minOrderValue = metadata == null ? 0 : metadata.getMinOrderValue();
                // This check comes first, so an empty basket gets its own message even when the
                // minimum is 0.
                if (ServicesAdapter.basket.isEmpty()) {
                    CommonUtil.showDialog(this, "Your basket is empty.");
                } else if (BasketAdapter.calculateCost(ServicesAdapter.basket) < minOrderValue) {
                    CommonUtil.showDialog(this, "Minimum order value is " + minOrderValue + " INR.");
                } else {
                    globalData().getWebServices(this).checkout(globalData().accessToken, ServicesAdapter.basket,
                            new ResponseResolver<CheckoutResponse>(this) {
                                @Override
                                public void onSuccess(CheckoutResponse checkoutResponse, Response response) {
                                    Intent intent = new Intent(BasketActivity.this, CheckoutActivity.class);
                                    // putExtra accepts CheckoutResponse only because it is
                                    // Serializable or Parcelable.
                                    intent.putExtra("checkoutResponse", checkoutResponse);
                                    startActivityForResult(intent, CHECKOUT_INTENT);
                                }

                                @Override
                                public void onFailure(RestError error) {

                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A booking was made: Home clears its basket
        if (requestCode == CHECKOUT_INTENT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
