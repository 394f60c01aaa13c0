/*
 * Retrofit callback base that closes the progress dialog on every result and turns failures into a
 * RestError. Success goes straight to onSuccess. Failure derives a message from the error kind,
 * its cause or the server's JSON body, signs the user out on 401 or 403, may show a dialog, then
 * calls onFailure.
 */
package com.mellarel.cp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mellarel.cp.activities.BaseActivity;
import com.mellarel.cp.activities.GetStarted;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public abstract class ResponseResolver<T> implements Callback<T> {

    Context ctx;
    /**
     * When false, HTTP and other non-network failures skip the dialog; network failures still show
     * one.
     */
    boolean showFailureDialog = true;

    public ResponseResolver(Context ctx) {
        this.ctx = ctx;
    }

    public ResponseResolver(Context ctx, boolean showFailureDialog) {
        this.ctx = ctx;
        this.showFailureDialog = showFailureDialog;
    }

    @Override
    public void success(T t, Response response) {
        ProgressDialog.dismissProgressDialog();
        onSuccess(t, response);
    }

    @Override
    public void failure(RetrofitError error) {
        ProgressDialog.dismissProgressDialog();

        RestError restError = new RestError();
        String errorMessage = AppConstants.MSG_DEFAULT_ERROR;

        // Without a response, as with network failures, statusCode stays 0.
        if (error.getResponse() != null) {
            restError.statusCode = error.getResponse().getStatus();
        }

        switch (error.getKind()) {
            case NETWORK:
                errorMessage = resolveNetworkError(error.getCause());
                break;
            case HTTP:
                // Reads the error body as bytes and takes its errorMessage field; a non-byte-array
                // body, invalid JSON or a missing field falls back to the default message.
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    try {
                        TypedByteArray byteArray = (TypedByteArray) error.getResponse().getBody();
                        String responseStr = new String(byteArray.getBytes());
                        JSONObject jsonObject = new JSONObject(responseStr);
                        errorMessage = jsonObject.getString("errorMessage");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = AppConstants.MSG_DEFAULT_ERROR;
                    }
                }

                // Check for auth failure
                if (restError.statusCode == 403 || restError.statusCode == 401) {
                    showFailureDialog = false;
                    CommonUtil.saveAccessToken("", ctx);
                    ((BaseActivity)ctx).globalData().setCustomer(null);
                    ((BaseActivity)ctx).globalData().accessToken = "";
                    Intent intent = new Intent(ctx, GetStarted.class);
                    ctx.startActivity(intent);
                    ((Activity)ctx).finish();
                }
                break;
            default:
                errorMessage = AppConstants.MSG_DEFAULT_ERROR;
        }

        // Network failures show a dialog even when showFailureDialog is false; a 401 or 403 is
        // always an HTTP failure, so its dialog is suppressed.
        if (showFailureDialog || error.getKind() == RetrofitError.Kind.NETWORK) {
            CommonUtil.showDialog(ctx, errorMessage);
        }

        if (restError == null)
            restError = new RestError();
        // onFailure receives the resolved message, plus the status code when a response existed.
        restError.message = errorMessage;

        onFailure(restError);
    }

    /**
     * Checks the cause against each type in order and returns the first match's message; any other
     * cause, including null, gives the generic connectivity message.
     */
    private String resolveNetworkError(Throwable cause) {
        String errorMessage = AppConstants.UNEXPECTED_ERROR_OCCURRED;
        if (cause instanceof UnknownHostException) {
            errorMessage = AppConstants.NO_INTERNET_MESSAGE;
        } else if (cause instanceof SocketTimeoutException) {
            errorMessage = AppConstants.REMOTE_SERVER_FAILED_MESSAGE;
        } else if (cause instanceof ConnectTimeoutException) {
            errorMessage = AppConstants.CONNECTION_TIME_OUT_MESSAGE;
        } else if (cause instanceof SSLHandshakeException) {
            errorMessage = AppConstants.SSL_HANDSHAKE_FAILED;
        } else if (cause instanceof ConnectException) {
            errorMessage = AppConstants.CONNECTION_REFUSED;
        }
        return errorMessage;
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RestError error);
}
