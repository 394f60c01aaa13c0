// Stand-in for Instamojo's Order: the buyer and amount of a payment, with Instamojo's checks.
package com.instamojo.android.models;

import java.io.Serializable;

public class Order implements Serializable {
    private final String accessToken, transactionID, buyerName, buyerEmail, buyerPhone, amount, description;

    public Order(String accessToken, String transactionID, String buyerName, String buyerEmail,
                 String buyerPhone, String amount, String description) {
        this.accessToken = accessToken;
        this.transactionID = transactionID;
        this.buyerName = buyerName;
        this.buyerEmail = buyerEmail;
        this.buyerPhone = buyerPhone;
        this.amount = amount;
        this.description = description;
    }

    public boolean isValid() {
        for (String s : new String[]{accessToken, transactionID, buyerName, buyerPhone, description}) {
            if (s == null || s.trim().isEmpty()) {
                return false;
            }
        }
        return buyerEmail != null && buyerEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                && amount != null && amount.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(amount) >= 9;
    }
}
