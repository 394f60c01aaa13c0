// Stand-in for Fabric (io.fabric.sdk.android): crash reporting is not available here, so it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
