/*
 * Checkout totals: subtotal, tax and its label, net amount, wallet balance and redemption cap,
 * amount to pay, whether wallet money may be used and a message about wallet usage. Being
 * Serializable, it can travel in an Intent extra or Bundle; fields are private and reached through
 * plain getters and setters.
 */
package com.mellarel.cp.response;

import java.io.Serializable;

public class CheckoutResponse implements Serializable {

    /**
     * Money values are doubles, so sums can carry binary rounding: 0.1 + 0.2 evaluates to
     * 0.30000000000000004 and needs rounding before display.
     */
    private double subTotal;
    private double walletBalance;
    private double amountToPay;
    private double maxWalletRedemption;
    private String walletUsageMessage;
    private boolean canUseWalletMoney;
    private double tax;
    private double netAmount;
    /**
     * Text naming the tax, kept apart from the tax amount.
     */
    private String taxLabel;

    public boolean isCanUseWalletMoney() {
        return canUseWalletMoney;
    }

    public void setCanUseWalletMoney(boolean canUseWalletMoney) {
        this.canUseWalletMoney = canUseWalletMoney;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(double walletBalance) {
        this.walletBalance = walletBalance;
    }

    public double getMaxWalletRedemption() {
        return maxWalletRedemption;
    }

    public void setMaxWalletRedemption(double maxWalletRedemption) {
        this.maxWalletRedemption = maxWalletRedemption;
    }

    public String getWalletUsageMessage() {
        return walletUsageMessage;
    }

    public void setWalletUsageMessage(String walletUsageMessage) {
        this.walletUsageMessage = walletUsageMessage;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public void setTaxLabel(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    public double getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(double amountToPay) {
        this.amountToPay = amountToPay;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(double netAmount) {
        this.netAmount = netAmount;
    }
}
