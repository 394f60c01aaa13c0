// Stand-in for the Facebook SDK's AccessToken: only a test's own call sets the current token.
package com.facebook;

import java.util.Date;

/**
 * The current token lives only in a static field, whereas the SDK also saves it on the device and
 * broadcasts each change.
 */
public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Date expirationTime;

    public AccessToken(String token, String userId, Date expirationTime) {
        this.token = token;
        this.userId = userId;
        this.expirationTime = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expirationTime != null && new Date().after(expirationTime);
    }
}
