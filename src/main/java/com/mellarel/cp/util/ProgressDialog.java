/*
 * Keeps a single app-wide, non-cancelable "Please wait..." dialog in static fields. showOn first
 * closes any earlier dialog. Dismissing skips the call for a destroyed owner activity but always
 * clears both fields.
 */
package com.mellarel.cp.util;

import android.app.Activity;

public class ProgressDialog {

    private static android.app.ProgressDialog dialog;
    private static Activity owner;

    public static void showOn(Activity activity) {
        dismissProgressDialog();
        owner = activity;
        dialog = new android.app.ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing() && !owner.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }
}
