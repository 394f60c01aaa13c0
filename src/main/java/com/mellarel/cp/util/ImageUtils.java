/*
 * chooseImage opens a content picker, and the activity must forward its onActivityResult here. The
 * chosen image is decoded and written as JPEG at quality 90 to profile_image.jpg in the cache
 * directory. The Bitmap then goes to the activity, which must implement ImageLoadingListener.
 */
package com.mellarel.cp.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Picks an image, writes it to the temp image file and hands the Bitmap to the activity
public class ImageUtils {
    private static final int PICK_IMAGE_INTENT = 700;
    /**
     * Static, so the most recent constructor call sets it, and getTempImageFile returns null
     * before any instance exists.
     */
    private static File tempImageFile;

    private final Activity activity;

    public interface ImageLoadingListener {
        void onImageLoad(Bitmap bitmap);
    }

    public ImageUtils(Activity activity) {
        this.activity = activity;
        tempImageFile = new File(activity.getCacheDir(), "profile_image.jpg");
    }

    public static File getTempImageFile() {
        return tempImageFile;
    }

    public void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_INTENT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancellations and results without a URI, so an activity can
        // forward every result here.
        if (requestCode != PICK_IMAGE_INTENT || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        try {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                // decodeStream returns null for data it cannot decode. Throwing IOException shows
                // the same toast as a read error.
                throw new IOException("not an image");
            }
            FileOutputStream out = new FileOutputStream(tempImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ((ImageLoadingListener) activity).onImageLoad(bitmap);
        } catch (IOException e) {
            Toast.makeText(activity, "Could not load the image.", Toast.LENGTH_SHORT).show();
        }
    }
}
