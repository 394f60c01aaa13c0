/*
 * Serializable salon record with coordinates and a boxed distance that stays null until something
 * sets it.
 */
package com.mellarel.cp.entities;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Salon implements Serializable {
    public String name;
    public String id;
    public double latitude, longitude;
    public Double distanceFromSource;
    public String city;
    public String locality;
}
