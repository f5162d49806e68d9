/*
 * Stand-in for the PayU SDK (not served by any registry here). It builds the gateway's post data
 * for real, as key=value pairs joined by "&" with URL-encoded values, and refuses a payment whose
 * mandatory fields are missing (error code and message instead of data).
 */
package com.payu.india.PostParams;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PostData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PaymentPostParams {
    private final PaymentParams params;
    private final String mode;
    private final StringBuilder data = new StringBuilder();

    public PaymentPostParams(PaymentParams params, String mode) {
        this.params = params;
        this.mode = mode;
    }

    private static boolean missing(String value) {
        return value == null || value.trim().isEmpty();
    }

    private void add(String name, String value) {
        if (value != null) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
    }

    public PostData getPaymentPostParams() {
        String[][] mandatory = {{"key", params.getKey()}, {"txnid", params.getTxnId()}, {"amount", params.getAmount()},
                {"productinfo", params.getProductInfo()}, {"firstname", params.getFirstName()}, {"email", params.getEmail()},
                {"surl", params.getSurl()}, {"furl", params.getFurl()}, {"hash", params.getHash()}};
        for (String[] field : mandatory) {
            if (missing(field[1])) {
                return new PostData(5002, "Mandatory param " + field[0] + " is missing");
            }
        }
        if (mode.equals("NB") && missing(params.getBankCode())) {
            return new PostData(5002, "Mandatory param bankcode is missing");
        }
        if (mode.equals("CC") && missing(params.getCardNumber()) && missing(params.getCardToken())) {
            return new PostData(5002, "Mandatory param ccnum or store_card_token is missing");
        }
        for (String[] field : mandatory) {
            add(field[0], field[1]);
        }
        add("phone", params.getPhone());
        add("udf1", params.getUdf1());
        add("udf2", params.getUdf2());
        add("udf3", params.getUdf3());
        add("udf4", params.getUdf4());
        add("udf5", params.getUdf5());
        add("offer_key", params.getOfferKey());
        add("user_credentials", params.getUserCredentials());
        add("pg", mode);
        if (mode.equals("NB")) {
            add("bankcode", params.getBankCode());
        } else {
            add("bankcode", mode);
            add("ccnum", params.getCardNumber());
            add("store_card_token", params.getCardToken());
            add("ccname", params.getNameOnCard());
            add("ccvv", params.getCvv());
            add("card_merchant_param", params.getCardCvvMerchant());
            add("ccexpmon", params.getExpiryMonth());
            add("ccexpyr", params.getExpiryYear());
            add("store_card", String.valueOf(params.getStoreCard()));
            add("one_click_checkout", String.valueOf(params.getEnableOneClickPayment()));
        }
        return new PostData(0, data.toString());
    }
}
