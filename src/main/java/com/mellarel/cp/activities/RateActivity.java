/*
 * Lets the user rate a booking with one to five stars and a comment. onCreate shows the booking
 * passed in the "booking" extra and tags each star view with its number and a filled flag. Star
 * taps update finalRating and the star images, and the submit button sends the rating. What
 * happens after a successful submit or a back press depends on whether this screen is its task's
 * root.
 */
package com.mellarel.cp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellarel.cp.R;
import com.mellarel.cp.entities.Booking;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;
import com.squareup.picasso.Picasso;

import retrofit.client.Response;

public class RateActivity extends BaseActivity {
    Booking booking;
    EditText comments;
    int finalRating;
    /**
     * Stars are stored at indexes 1 to MAX_RATING so that an index equals the star's number; index
     * 0 stays unused.
     */
    int MAX_RATING = 5;
    ImageView[] stars = new ImageView[MAX_RATING+1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // Expects a serialized Booking under "booking" in the launching intent.
        booking = (Booking) getIntent().getSerializableExtra("booking");
        ((TextView) findViewById(R.id.dateTime)).setText(booking.getFormattedDateTime());
        ((TextView) findViewById(R.id.totalServices)).setText(Integer.toString(booking.subCategoriesList.size()));
        Picasso.with(this).load(booking.serviceProvider.userImageUrl).placeholder(R.drawable.profile_pic).into((ImageView) findViewById(R.id.stylistImage));
        ((TextView) findViewById(R.id.stylistName)).setText(booking.serviceProvider.name);

        // Looks up the views named star1 to star5 by resource name and marks each one empty.
        for(int i=1; i<=MAX_RATING; i++) {
            stars[i] = (ImageView) findViewById(CommonUtil.getIdFromName("star" + i, R.id.class));
            stars[i].setTag(R.id.star_num, i);
            stars[i].setTag(R.id.is_filled, false);
        }

        comments = (EditText) findViewById(R.id.commentText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.submitButton:
                // A rating of zero means no star is selected, so nothing is sent.
                if(finalRating == 0) {
                    CommonUtil.showDialog(this, "Please select a rating.");
                } else {
                    globalData().getWebServices(this).rating(globalData().accessToken,
                            booking._id,
                            comments.getText().toString(),
                            finalRating,
                            new ResponseResolver<JsonObject>(this) {
                                @Override
                                public void onSuccess(JsonObject data, Response response) {
                                    // When this screen is the task's root there is no caller to
                                    // return to, so the splash screen is started instead;
                                    // otherwise the rating goes back to the caller as an extra
                                    // with RESULT_OK.
                                    if(isTaskRoot()) {
                                        Intent intent = new Intent(RateActivity.this, SplashActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("rating", finalRating);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                }

                                @Override
                                public void onFailure(RestError re) {
                                    //errors are ignored here
                                }
                            });
                }
                break;
            default:
                // Any other tapped view is treated as a star and read through its tags. Tapping a
                // filled star n keeps stars 1 to n-1 and blanks the rest, so with four filled,
                // tapping star 3 gives a rating of 2. Tapping an empty star n fills stars 1 to n
                // and the loop ends with i at n+1, so the rating is n.
                if((Boolean) v.getTag(R.id.is_filled)) {
                    //to remove all rating > this rating
                    finalRating = (Integer) v.getTag(R.id.star_num) - 1;
                    for(int j = finalRating+1; j<= MAX_RATING; j++) {
                        stars[j].setImageResource(R.drawable.rating_star_blank);
                        stars[j].setTag(R.id.is_filled, false);
                    }
                } else {
                    //to fill in the empty stars
                    int i;
                    for(i=1; i<=(Integer)v.getTag(R.id.star_num); i++) {
                        stars[i].setImageResource(R.drawable.rating_star_fill);
                        stars[i].setTag(R.id.is_filled, true);
                    }
                    finalRating = i - 1;
                }
        }
    }

    /**
     * Back leaves with RESULT_CANCELED only when this screen is not the task's root; as the root,
     * the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if(!isTaskRoot()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
