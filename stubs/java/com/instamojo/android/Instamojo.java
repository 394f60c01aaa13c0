// Stand-in for the Instamojo payment SDK's entry point: nothing to set up, payments are answered by the stand-in screen.
package com.instamojo.android;

import android.content.Context;

public final class Instamojo {
    public static void initialize(Context context) {
    }
}
