/*
 * Stand-in for the PayU custom browser (not served by any registry here).
 */
package com.payu.custombrowser;

import android.webkit.WebViewClient;

import com.payu.magicretry.MagicRetryFragment;

public class PayUWebViewClient extends WebViewClient {
    public PayUWebViewClient(Bank bank, MagicRetryFragment magicRetryFragment, String merchantKey) {
    }

    public PayUWebViewClient(Bank bank, String merchantKey) {
    }
}
