/*
 * Serializable redeemable option holding just an id, a title and a description.
 */
package com.mellarel.cp.entities;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RedeemOption implements Serializable {
    public String _id, title, desc;
}
