/*
 * Shows and edits the signed-in customer's profile, taking every starting value from the customer
 * held in globalData(). onCreate fills the fields, loads the picture from the cached bitmap or
 * over the network, sizes a spacer view and sets up the collapsing toolbar. Tapping a date field
 * opens a picker that writes a display string and a server-format tag, and the update button sends
 * only the changed name and the picked dates. Tapping the picture starts ImageUtils, whose result
 * comes back through onActivityResult and then onImageLoad, which uploads the image.
 */
package com.mellarel.cp.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellarel.cp.R;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.util.CommonUtil;
import com.mellarel.cp.util.ImageUtils;
import com.mellarel.cp.util.ResponseResolver;
import com.mellarel.cp.util.RestError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Registers as ImageUtils' listener so a chosen picture is handed back through onImageLoad.
 */
public class ProfileActivity extends BaseActivity implements ImageUtils.ImageLoadingListener {
    EditText name;
    EditText contact;
    EditText email;
    EditText dob;
    EditText anniversary;
    ImageView userImage;
    /**
     * Created on the first picture tap or activity result, whichever comes first, and dropped in
     * onDestroy.
     */
    ImageUtils imageUtil;
    /**
     * Holds the Picasso target in a field so the anonymous object stays reachable until the
     * download finishes.
     */
    Target profileTarget;

    /**
     * Server date format, used to parse the customer's stored dates and to write the date fields'
     * tags.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display date format; a stored "1990-03-15" is shown as "15-Mar-90".
     */
    SimpleDateFormat dateFormatUser = new SimpleDateFormat("dd-MMM-yy");
    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Order matters here: the image view must be filled before dynamicToolbarColor runs, because
     * that method reads whatever bitmap the view holds at that moment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        name = (EditText) findViewById(R.id.name);
        contact = (EditText) findViewById(R.id.contact);
        email = (EditText) findViewById(R.id.email);
        dob = (EditText) findViewById(R.id.dob);
        anniversary = (EditText) findViewById(R.id.anniversary);

        name.setText(globalData().getCustomer().name);
        contact.setText(globalData().getCustomer().contact);
        email.setText(globalData().getCustomer().email);
        // An empty date leaves the field blank, and so does a value that fails to parse, which is
        // only logged.
        if(!TextUtils.isEmpty(globalData().getCustomer().dateOfBirth)) {
            try {
                dob.setText(dateFormatUser.format(dateFormat.parse(globalData().getCustomer().dateOfBirth)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(globalData().getCustomer().anniversary)) {
            try {
                anniversary.setText(dateFormatUser.format(dateFormat.parse(globalData().getCustomer().anniversary)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        userImage = (ImageView) findViewById(R.id.profilePic);
        String path = globalData().getCustomer().userImageUrl;
        // A bitmap already cached on the customer skips the download; otherwise a non-empty URL is
        // fetched and the result is cached on the customer for later use.
        if (globalData().getCustomer().userImageBitmap != null) {
            userImage.setImageBitmap(globalData().getCustomer().userImageBitmap);
        } else if (path != null && !path.isEmpty()) {
            Picasso.with(this).load(path).placeholder(R.drawable.my_profile_cover).into(profileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    globalData().getCustomer().userImageBitmap = bitmap;
                    userImage.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps one ImageUtils per activity, so the same instance that launched the
                // chooser also handles its result.
                if (imageUtil == null) {
                    imageUtil = new ImageUtils(ProfileActivity.this);
                }
                imageUtil.chooseImage();
            }
        });

        // Falls back to 56dp when the theme defines no action bar size.
        final TypedValue tv = new TypedValue();
        int actionBarHeight;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        else
            actionBarHeight = (int) CommonUtil.dipToPixels(this, 56);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        View view = findViewById(R.id.dummyView);
        // Makes the spacer fill the screen height left below a 410dp block and the action bar; on
        // a 1920 px screen at density 3 with a 168 px bar that is 1920 - 1230 - 168 = 522 px.
        view.getLayoutParams().height = displayMetrics.heightPixels - (int) CommonUtil.dipToPixels(this, 410) - actionBarHeight;
        view.requestLayout();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(globalData().getCustomer().name);
        dynamicToolbarColor();
        toolbarTextAppearance();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The toolbar's up arrow closes the screen, and every other item goes to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Tints the collapsed toolbar and the status bar with the muted colour of the profile picture,
     * falling back to the primary colours when the palette finds none. The palette is built
     * asynchronously and applied in its callback. If the view has no drawable, the scrims are left
     * unchanged.
     */
    private void dynamicToolbarColor() {

        BitmapDrawable drawable = (BitmapDrawable) userImage.getDrawable();
        if (drawable != null) {
            Palette.from(drawable.getBitmap()).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {

                    collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(getResources().getColor(R.color.colorPrimary)));
                    collapsingToolbarLayout.setStatusBarScrimColor(palette.getMutedColor(getResources().getColor(R.color.colorPrimaryDark)));
                }
            });
        }
    }

    private void toolbarTextAppearance() {
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }


    /**
     * Handles the clicks this screen receives, choosing the action by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.changePassword:
                Intent intent = new Intent(this, ChangePassword.class);
                startActivity(intent);
                break;
            // The birth-date picker opens on 1 January 1990, and the anniversary picker on 1
            // January of the current year.
            case R.id.dob:
                pickDate((EditText) view, 1990);
                break;

            case R.id.anniversary:
                pickDate((EditText) view, Calendar.getInstance().get(Calendar.YEAR));
                break;
            case R.id.update:
                // An empty name stops the update and shows a dialog instead.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    CommonUtil.showDialog(this, "Please enter name");
                } else {
                    // Builds a partial update: the name only if it differs from the stored one,
                    // and each date only if the picker set its tag in yyyy-MM-dd form, so
                    // untouched fields are never sent.
                    Map<String, Object> params = new HashMap<>();
                    if(!globalData().getCustomer().name.equals(name.getText().toString())) {
                        params.put("name", name.getText().toString());
                    }
                    if(dob.getTag() != null) {
                        params.put("dateOfBirth", dob.getTag().toString());
                    }
                    if(anniversary.getTag() != null) {
                        params.put("anniversary", anniversary.getTag().toString());
                    }

                    // When nothing has changed, no request is made.
                    if(params.size() == 0) {
                        CommonUtil.showDialog(this, "Nothing to update.");
                    } else {
                        globalData().getWebServices(this).updateProfile(globalData().accessToken, params, new ResponseResolver<Customer>(this){
                            @Override
                            public void onSuccess(Customer data, Response response) {
                                CommonUtil.showDialog(ProfileActivity.this, "Success", "Profile updated successfully");
                                // The customer returned by the server replaces the stored one, so
                                // later screens see the new values; nothing happens here on
                                // failure.
                                globalData().setCustomer(data);
                            }

                            @Override
                            public void onFailure(RestError re) {

                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called once a picture has been chosen. It uploads the temporary image file as multipart form
     * data, and only after the server accepts it does it show the bitmap and cache it on the
     * customer.
     */
    @Override
    public void onImageLoad(final Bitmap bitmap) {
        TypedFile typedImage = new TypedFile("multipart/form-data", ImageUtils.getTempImageFile());
        globalData().getWebServices(this).uploadImage(globalData().accessToken, typedImage, new ResponseResolver<String>(ProfileActivity.this) {
            @Override
            public void onSuccess(String data, Response response) {
                globalData().getCustomer().userImageBitmap = bitmap;
                userImage.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(RestError re) {
            }
        });
    }

    /**
     * Forwards the chooser's result to ImageUtils, creating an instance first when none exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageUtil == null) {
            imageUtil = new ImageUtils(this);
        }
        imageUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageUtil = null;
    }

    /**
     * Shows a date picker that opens on 1 January of the given year (month index 0). When a date
     * is picked, the field shows it as dd-MMM-yy and its tag gets the yyyy-MM-dd form that the
     * update button sends; picking 15 March 1990 gives "15-Mar-90" and the tag "1990-03-15".
     */
    private void pickDate(final EditText editText, int selectedYear) {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date part is formatted, so the current time of day left in the Calendar
                // has no effect.
                Calendar date = Calendar.getInstance();
                date.set(year, monthOfYear, dayOfMonth);
                editText.setText(dateFormatUser.format(date.getTime()));
                editText.setTag(dateFormat.format(date.getTime()));
            }
        }, selectedYear, 0, 1);
        dialog.show();
    }
}
