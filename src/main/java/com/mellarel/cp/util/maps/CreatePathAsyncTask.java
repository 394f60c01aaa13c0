package com.mellarel.cp.util.maps;

public class CreatePathAsyncTask {
    // base of the geocoding API
    public static String url = System.getProperty("prettyme.geocode", "https://maps.googleapis.com");
}
