/*
 * Serializable address record; toString yields formattedName, which starts as an empty string
 * rather than null.
 */
package com.mellarel.cp.entities;

import java.io.Serializable;

public class Address implements Serializable {
    public String formattedName = "", additionalDetails = "";
    public boolean isLocationSet;
    public double latitude, longitude;

    @Override
    public String toString() {
        return formattedName;
    }
}
