/*
 * Declares the customer app's REST endpoints for Retrofit, which generates the implementation from
 * these annotations. Methods taking a Callback run asynchronously and deliver the parsed result or
 * error to it, while getMetadata returns its result directly and so blocks the calling thread.
 * Most calls pass the session token in the X-AUTH-TOKEN header; verifyOTP and logout send it as an
 * authorization header instead, and the anon paths send none. FormUrlEncoded methods send their
 * Field or FieldMap values as a form body, and Body parameters are serialized through the
 * configured converter.
 */
package com.mellarel.cp.util;

import com.google.gson.JsonObject;
import com.mellarel.cp.entities.Booking;
import com.mellarel.cp.entities.Customer;
import com.mellarel.cp.entities.Metadata;
import com.mellarel.cp.entities.Salon;
import com.mellarel.cp.entities.SalonService;
import com.mellarel.cp.response.ApplyPromoCodeResponse;
import com.mellarel.cp.response.CheckoutResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface WebServices {

    /**
     * Has no Callback, so Retrofit runs it on the caller's thread and returns the parsed Metadata,
     * throwing on failure.
     */
    @GET("/api/customer/metadata")
    Metadata getMetadata(@Header("X-AUTH-TOKEN") String authToken);

    /**
     * All parameters go into the query string of the GET.
     */
    @GET("/api/customer/getNearbySalons")
    void getNearbySalons(@Header("X-AUTH-TOKEN") String authToken,
                         @Query("latitude") double latitude,
                         @Query("longitude") double longitude, @Query("maxDistance") int maxDistance,
                         @Query("serviceLocation") String serviceLocation,
                         Callback<List<Salon>> salonListCallback);

    @POST("/")
    void createPath(Callback<String> s);

    /**
     * Multipart request whose userImage part carries the file's contents and MIME type.
     */
    @Multipart
    @POST("/api/customer/imageUpload")
    void uploadImage(@Header("X-AUTH-TOKEN") String authToken, @Part("userImage") TypedFile file,
                     Callback<String> s);

    /**
     * Every entry of the map is sent as a separate form field, so its keys must match the names
     * the server expects.
     */
    @FormUrlEncoded
    @POST("/api/anon/forgotPassword")
    void forgotPassword(@FieldMap Map<String, Object> fieldsMap, Callback<String> str);

    @FormUrlEncoded
    @POST("/api/anon/generatePasswordResetToken")
    void generatePasswordResetToken(@FieldMap Map<String, Object> fieldsMap, Callback<String> str);

    /**
     * The type argument fills the last path segment, so one method serves several customer
     * endpoints that share the same body and response shape.
     */
    @POST("/api/customer/{type}")
    void authenticate(@Header("X-AUTH-TOKEN") String authToken, @Path("type") String type, @Body JsonObject body,
                      Callback<Customer> customerCallback);

    @FormUrlEncoded
    @POST("/api/customer/updateProfile")
    void updateProfile(@Header("X-AUTH-TOKEN") String authToken, @FieldMap Map<String, Object> fieldsMap,
                       Callback<Customer> customerCallback);

    @POST("/api/customer/createBooking")
    void createBooking(@Header("X-AUTH-TOKEN") String authToken, @Body Booking body,
                      Callback<Booking> bookingResponse);

    /**
     * The amount goes into the URL path, while the booking is serialized as the JSON body.
     */
    @POST("/api/customer/createTransaction/{amount}")
    void createTransaction(@Header("X-AUTH-TOKEN") String authToken, @Path("amount") double amount, @Body Booking body,
                           Callback<JsonObject> jsonResp);

    /**
     * Sends no token header, so it can be used before the customer has a session.
     */
    @POST("/api/customer/fbLogin")
    void connectViaFB(@Body JsonObject fbData, Callback<Customer> custData);

    @GET("/api/customer/getCustomerBookings")
    void getAllBookings(@Header("X-AUTH-TOKEN") String authToken, Callback<JsonObject> jsonResp);

    @GET("/api/customer/getServices")
    void getSalonServices(@Header("X-AUTH-TOKEN") String authToken, Callback<JsonObject> jsonResp);

    /**
     * ServicesAdapter passes the offer group's id as offerId; a successful response alone lets the
     * offer item into the basket.
     */
    @GET("/api/customer/checkOfferAvailed")
    void checkOfferAvailed(@Header("X-AUTH-TOKEN") String authToken, @Query("offerId") String offerId,
                           Callback<JsonObject> jResp);

    @GET("/api/customer/getWalletMoney")
    void getWalletMoney(@Header("X-AUTH-TOKEN") String authToken, Callback<Double> jsonResp);

    @GET("/api/customer/getWalletData")
    void getWalletData(@Header("X-AUTH-TOKEN") String authToken, Callback<JsonObject> jsonObjectCallback);

    /**
     * Amount is sent as an int, so fractional wallet amounts cannot be redeemed through this call.
     */
    @FormUrlEncoded
    @POST("/api/customer/redeemWalletMoney")
    void redeemWalletMoney(@Header("X-AUTH-TOKEN") String authToken, @Field("amount") int amount,
                           @Field("redeemOptionId") String optionId, @Field("redeemOption") String optionName,
                           Callback<JsonObject> jsonObjectCallback);

    @FormUrlEncoded
    @POST("/api/customer/cancelBooking")
    void cancelBooking(@Header("X-AUTH-TOKEN") String authToken, @Field("bookingId") String bookingId,
                       Callback<JsonObject> jsonObjectCallback);

    @FormUrlEncoded
    @POST("/api/customer/changePassword")
    void changePassword(@Header("X-AUTH-TOKEN") String authToken, @Field("currentPassword") String currentPassword
            , @Field("newPassword") String newPassword, Callback<String> stringCallback);

    @FormUrlEncoded
    @POST("/api/customer/applyPromoCode")
    void applyPromoCode(@Header("X-AUTH-TOKEN") String authToken, @Field("promoCodeText") String promoCode,
                        @Field("amount") double amount, Callback<ApplyPromoCodeResponse> responseCallback);

    @FormUrlEncoded
    @POST("/api/customer/checkPaymentStatus")
    void checkPaymentStatus(@Header("X-AUTH-TOKEN") String authToken, @Field("transactionId") String transactionId,
                            @Field("paymentId") String paymentId, @Field("orderId") String orderId,
                            @Field("paymentAccessToken") String paymentAccessToken, Callback<String> stringCallback);

    /**
     * Posts the list of basket subcategories as the JSON body, including the serviceName and
     * serviceId that ServicesAdapter writes onto them.
     */
    @POST("/api/customer/checkout")
    void checkout(@Header("X-AUTH-TOKEN") String authToken, @Body List<SalonService.SubCategory> items,
                  Callback<CheckoutResponse> jsResp);

    @POST("/api/anon/sendOTP")
    void sendOTP(@Body JsonObject body, Callback<String> str);

    /**
     * PUT with a form body; the token goes in the authorization header, not X-AUTH-TOKEN.
     */
    @FormUrlEncoded
    @PUT("/api/customer/verifyOTP")
    void verifyOTP(@Header("authorization") String authToken, @FieldMap Map<String, Object> fieldsMap,
                   Callback<String> stringCallback);

    /**
     * ratingStar is a boxed Integer, so the caller can pass null.
     */
    @FormUrlEncoded
    @POST("/api/customer/rating")
    void rating(@Header("X-AUTH-TOKEN") String authToken, @Field("bookingId") String bookingId,
                @Field("comment") String comment, @Field("ratingStar") Integer ratingStar,
                Callback<JsonObject> str);

    @FormUrlEncoded
    @POST("/api/customer/feedback")
    void sendFeedback(@Header("X-AUTH-TOKEN") String authToken, @Field("feedback") String feedback,
                      Callback<JsonObject> jsonObjectCallback);

    /**
     * Sends no body, only the authorization header.
     */
    @PUT("/api/customer/logout")
    void logout(@Header("authorization") String authToken, Callback<String> str);

}
