/*
 * Failure details handed to ResponseResolver.onFailure, including the HTTP status, which stays 0
 * without a response.
 */
package com.mellarel.cp.util;

public class RestError {
    public String responseType;
    public int statusCode;
    public String message;
    public String error;
}
