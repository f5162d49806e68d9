/*
 * Stand-in for the PayU custom browser (not served by any registry here): what the browser
 * reports back to the merchant's screen.
 */
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.payu.magicretry.MagicRetryFragment;

public abstract class PayUCustomBrowserCallback {
    public void initializeMagicRetry(Bank bank, WebView view, MagicRetryFragment magicRetryFragment) {
    }

    public void setCBProperties(WebView webview, Bank bank) {
    }

    public void onBackApprove() {
    }

    public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
    }

    public void onBackDismiss() {
    }

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onPaymentTerminate() {
    }

    public void onCBErrorReceived(int code, String errormsg) {
    }
}
