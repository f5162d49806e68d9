/*
 * Stand-in for the PayU SDK (not served by any registry here). It hashes for real: SHA-512, in
 * hex, of the fields joined by "|", either key|command|var1|salt for a web-service command, or
 * key|txnid|amount|productinfo|firstname|email|udf1..udf5|||||salt for the payment itself.
 */
package com.payu.india.Extras;

import com.payu.india.Model.PostData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PayUChecksum {
    private String key, command, var1, salt, amount, txnid, email, productinfo, firstname;
    private String udf1, udf2, udf3, udf4, udf5;

    public void setKey(String key) {
        this.key = key;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setVar1(String var1) {
        this.var1 = var1;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProductinfo(String productinfo) {
        this.productinfo = productinfo;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    private static boolean missing(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public PostData getHash() {
        if (missing(key) || missing(salt)) {
            return new PostData(5002, "key and salt are mandatory for a hash");
        }
        String text;
        if (command != null) {
            text = key + "|" + command + "|" + orEmpty(var1) + "|" + salt;
        } else {
            if (missing(txnid) || missing(amount)) {
                return new PostData(5002, "txnid and amount are mandatory for the payment hash");
            }
            text = key + "|" + txnid + "|" + amount + "|" + orEmpty(productinfo) + "|" + orEmpty(firstname) + "|" + orEmpty(email)
                    + "|" + orEmpty(udf1) + "|" + orEmpty(udf2) + "|" + orEmpty(udf3) + "|" + orEmpty(udf4) + "|" + orEmpty(udf5)
                    + "||||||" + salt;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return new PostData(0, hex.toString());
        } catch (Exception e) {
            return new PostData(5001, e.getMessage());
        }
    }
}
