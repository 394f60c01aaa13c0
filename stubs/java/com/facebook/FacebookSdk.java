// Stand-in for the Facebook SDK's FacebookSdk: nothing to initialise, there is no Facebook app on the device.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
