/*
 * Serializable booking record that Gson fills from JSON and that is passed between screens as an
 * Intent extra. It covers provider, place, times, pricing, status, chosen sub-categories, payment
 * mode and rating, and derives its display date lazily from startTime.
 */
package com.mellarel.cp.entities;

import com.mellarel.cp.util.BookingStatus;
import com.mellarel.cp.util.CommonUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("serial")
public class Booking implements Serializable {
    public String _id;
    public ServiceProvider serviceProvider;
    public String appointmentId;
    public String salonId;
    public double latitude, longitude;
    public String benefitType;
    public String startTime;
    public String endTime;
    public double discount, walletDiscount;
    public String promoCode, transactionId;
    public ServicePreference servicePreference;
    public BookingStatus status;
    public List<SalonService.SubCategory> subCategoriesList;
    public PaymentMode paymentMode;
    public Rating ratingByCustomer;
    /**
     * Transient, so both Java serialization and Gson's defaults skip these; after a round trip
     * they are null, and formattedDateTime is rebuilt on demand.
     */
    public transient Calendar bookingTime;
    public transient String formattedDateTime;
    public String address;

    /**
     * Formats startTime through CommonUtil once and caches the result; a ParseException is printed
     * and the old null or empty value is returned, so the next call tries again.
     */
    public String getFormattedDateTime() {
        if (formattedDateTime == null || formattedDateTime.isEmpty())
            try {
                this.formattedDateTime = CommonUtil.formattedDateTime(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return formattedDateTime;
    }

    public static class Rating implements Serializable {
        public int stars;
        public String comment;
    }

    public enum PaymentMode {
        CASH_AFTER_BOOKING, ONLINE_BEFORE_BOOKING, ONLINE_AFTER_BOOKING
    }

    public enum ServicePreference {
        HOME, SALON
    }
}
