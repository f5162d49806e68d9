/*
 * Stand-in for the PayU custom browser (not served by any registry here).
 */
package com.payu.custombrowser;

import android.webkit.WebChromeClient;

public class PayUWebChromeClient extends WebChromeClient {
    public PayUWebChromeClient(Bank bank) {
    }
}
