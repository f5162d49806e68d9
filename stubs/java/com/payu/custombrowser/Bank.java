/*
 * Stand-in for the PayU custom browser (not served by any registry here): the bank page session
 * the clients are bound to.
 */
package com.payu.custombrowser;

import java.util.Map;

public class Bank {
    private Map<String, String> magicRetry;

    public void setMagicRetry(Map<String, String> magicRetry) {
        this.magicRetry = magicRetry;
    }
}
