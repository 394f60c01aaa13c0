/*
 * Serializable customer profile that GlobalClass saves through CommonUtil; the image bitmap is
 * transient, and name, contact and usedPromoCode start as empty strings.
 */
package com.mellarel.cp.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Customer implements Serializable {
    public String promoCode;
    public String email, password, deviceToken;
    public String name = "", dateOfBirth, anniversary;
    public String contact = "";
    public String fbId;
    public double walletAmount;
    public Booking latestBooking;
    public transient Bitmap userImageBitmap;
    public String userImageUrl;
    public String usedPromoCode = "";
    public Metadata metadata;
}
