/*
 * Serializable service-provider profile; name and contact start as empty strings, the other fields
 * as null.
 */
package com.mellarel.cp.entities;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ServiceProvider implements Serializable {
    public String name = "";
    public String contact = "";
    public String email, password, deviceToken;
    public String promoCode;
    public String userImageUrl;
}
