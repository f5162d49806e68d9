/*
 * Stand-in for the PayU SDK (not served by any registry here): the hashes a payment carries.
 */
package com.payu.india.Model;

public class PayuHashes {
    private String paymentHash;
    private String paymentRelatedDetailsForMobileSdkHash;
    private String vasForMobileSdkHash;
    private String merchantIbiboCodesHash;
    private String storedCardsHash;
    private String saveCardHash;
    private String deleteCardHash;
    private String editCardHash;
    private String checkOfferStatusHash;

    public String getPaymentHash() {
        return paymentHash;
    }

    public void setPaymentHash(String hash) {
        paymentHash = hash;
    }

    public void setPaymentRelatedDetailsForMobileSdkHash(String hash) {
        paymentRelatedDetailsForMobileSdkHash = hash;
    }

    public void setVasForMobileSdkHash(String hash) {
        vasForMobileSdkHash = hash;
    }

    public void setMerchantIbiboCodesHash(String hash) {
        merchantIbiboCodesHash = hash;
    }

    public void setStoredCardsHash(String hash) {
        storedCardsHash = hash;
    }

    public void setSaveCardHash(String hash) {
        saveCardHash = hash;
    }

    public void setDeleteCardHash(String hash) {
        deleteCardHash = hash;
    }

    public void setEditCardHash(String hash) {
        editCardHash = hash;
    }

    public void setCheckOfferStatusHash(String hash) {
        checkOfferStatusHash = hash;
    }
}
