/*
 * Booking states, each paired with the lowercase text getValue returns; CANCELED pairs with
 * "cancelled", spelled differently from the constant.
 */
package com.mellarel.cp.util;

public enum BookingStatus {

    INITIATED("initiated"), ACCEPTED("accepted"), COMPLETED("completed"), REJECTED("rejected"), CANCELED("cancelled"), ON_THE_WAY("on_the_way"),
    REACHED("reached");

    String value;

    BookingStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
