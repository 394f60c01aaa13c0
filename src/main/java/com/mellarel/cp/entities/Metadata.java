/*
 * Server-sent app settings carried on a Customer: version bounds per key, wallet description and
 * discount percentage, referral-code visibility, FAQ and offer text, minimum order value and two
 * update messages. GlobalClass.setCustomer detaches it before saving the customer and reattaches
 * it afterwards, so it is held in memory rather than stored. Each field has a plain getter and
 * setter.
 */
package com.mellarel.cp.entities;

import java.io.Serializable;
import java.util.Map;

public class Metadata implements Serializable {
    /**
     * Keyed by string, each entry holding a latest and a minimum version number; the keys are
     * whatever the incoming data supplies.
     */
    private Map<String, VersionInfo> appVersion;
    private String walletDesc;
    private String faq;
    private String latestOffer;
    /**
     * A whole-number percentage, so a fractional value such as 7.5 cannot be held.
     */
    private int walletDiscountPercentage;
    private boolean showReferralCodeInWallet;
    private int minOrderValue;
    private String obsoleteVersionMessage;
    private String newVersionMessage;

    public Map<String, VersionInfo> getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Map<String, VersionInfo> appVersion) {
        this.appVersion = appVersion;
    }

    public String getWalletDesc() {
        return walletDesc;
    }

    public void setWalletDesc(String walletDesc) {
        this.walletDesc = walletDesc;
    }

    public String getFaq() {
        return faq;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }

    public String getLatestOffer() {
        return latestOffer;
    }

    public void setLatestOffer(String latestOffer) {
        this.latestOffer = latestOffer;
    }

    public int getWalletDiscountPercentage() {
        return walletDiscountPercentage;
    }

    public void setWalletDiscountPercentage(int walletDiscountPercentage) {
        this.walletDiscountPercentage = walletDiscountPercentage;
    }

    public boolean isShowReferralCodeInWallet() {
        return showReferralCodeInWallet;
    }

    public void setShowReferralCodeInWallet(boolean showReferralCodeInWallet) {
        this.showReferralCodeInWallet = showReferralCodeInWallet;
    }

    public int getMinOrderValue() {
        return minOrderValue;
    }

    public void setMinOrderValue(int minOrderValue) {
        this.minOrderValue = minOrderValue;
    }

    public String getObsoleteVersionMessage() {
        return obsoleteVersionMessage;
    }

    public void setObsoleteVersionMessage(String obsoleteVersionMessage) {
        this.obsoleteVersionMessage = obsoleteVersionMessage;
    }

    public String getNewVersionMessage() {
        return newVersionMessage;
    }

    public void setNewVersionMessage(String newVersionMessage) {
        this.newVersionMessage = newVersionMessage;
    }

    /**
     * Version bounds for one map entry; both stay 0 when the incoming data omits them.
     */
    public static class VersionInfo implements Serializable {
        private int latestVersion;
        private int minVersion;

        public int getLatestVersion() {
            return latestVersion;
        }

        public void setLatestVersion(int latestVersion) {
            this.latestVersion = latestVersion;
        }

        public int getMinVersion() {
            return minVersion;
        }

        public void setMinVersion(int minVersion) {
            this.minVersion = minVersion;
        }
    }
}
