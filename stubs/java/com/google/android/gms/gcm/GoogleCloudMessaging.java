// Stand-in for Google Play services' GoogleCloudMessaging: registration gives this app a token of its own.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * The random token lives only in memory, so each new process gets another one.
 */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private String token;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        if (token == null) {
            token = "gcm-" + UUID.randomUUID();
        }
        return token;
    }
}
