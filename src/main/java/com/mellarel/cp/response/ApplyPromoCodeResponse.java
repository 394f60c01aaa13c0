/*
 * Result of applying a promo code: coupon discount, wallet balance and redemption cap, amount
 * still to pay, whether wallet money may be used, the benefit type and a coupon message. Every
 * field is private with a plain getter and setter. Unlike CheckoutResponse the class is not
 * Serializable, so it cannot be put into an Intent extra as it is.
 */
package com.mellarel.cp.response;

public class ApplyPromoCodeResponse {

    private double couponDiscount;
    private double walletBalance;
    private double amountToPay;
    private double maxWalletRedemption;
    /**
     * Exposed as isCanUseWalletMoney, a getter name formed directly from the field name.
     */
    private boolean canUseWalletMoney;
    private String benefitType;
    private String couponMessage;

    public double getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(double couponDiscount) {
        this.couponDiscount = couponDiscount;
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

    public boolean isCanUseWalletMoney() {
        return canUseWalletMoney;
    }

    public void setCanUseWalletMoney(boolean canUseWalletMoney) {
        this.canUseWalletMoney = canUseWalletMoney;
    }

    public String getBenefitType() {
        return benefitType;
    }

    public void setBenefitType(String benefitType) {
        this.benefitType = benefitType;
    }

    public String getCouponMessage() {
        return couponMessage;
    }

    public void setCouponMessage(String couponMessage) {
        this.couponMessage = couponMessage;
    }

    public double getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(double amountToPay) {
        this.amountToPay = amountToPay;
    }
}
