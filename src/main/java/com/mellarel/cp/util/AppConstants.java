/*
 * Shared constants: app modes, user-facing error texts, request codes, an intent key, the default
 * font path and auth header settings.
 */
package com.mellarel.cp.util;

public interface AppConstants {
    int MODE_TEST_APP = 1;
    int MODE_CUSTOMER = 2;

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * ResponseResolver shows some of these texts for specific network failure causes and as its
     * fallback message.
     */
    String CONNECTION_TIME_OUT_MESSAGE = "Connection timed out";
    String REMOTE_SERVER_FAILED_MESSAGE = "Remote server failed to respond";
    String PARSING_ERROR_MESSAGE = "An error was procured while parsing";
    String RUNTIME_ERROR_MESSAGE = "An unexpected error occurred";
    String NO_INTERNET_MESSAGE = "Please check internet connectivity.";
    String MSG_DEFAULT_ERROR = "An error occurred.Please try again";
    String UNEXPECTED_ERROR_OCCURRED = "Internet connectivity issue";
    String CONNECTION_REFUSED = "Connection was refused from server";
    String NO_HTTP_RESPONSE_MESSAGE = "Remote server could not respond";
    String SSL_HANDSHAKE_FAILED = "SSL handshake failed";
    /**
     * Together with 100, 200 and 300 below, each request code is a distinct integer, so results
     * can be told apart.
     */
    int PICK_CONTACTS_INTENT = 400;
    int SALON_INTENT =500;
    String KEY_ACTION = "action";
    String MSG_FIELD_MISSING = "Please input all fields";

    String DEFAULT_FONT = "fonts/Aleo-Regular.otf";
    String AUTH_HEADER_KEY = "X-AUTH-TOKEN";
    /**
     * The trailing space separates this prefix from whatever token is appended to it.
     */
    String TOKEN_PREFIX = "bearer ";

    String MSG_FLUSH_PREVIOUS = "You will be logged out of all other devices.Proceed ?";

    int VERIFY_OTP_INTENT = 100;
    int ADDRESS_INTENT = 200;
    int ADD_ADDRESS_INTENT =300;

}
