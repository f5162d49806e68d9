/*
 * Stand-in for the PayU custom browser (not served by any registry here). A payment gateway is
 * not rebuilt: it never approves by itself. It reads the session's post data and answers
 * failure, unless a test's own call to approveNextPayment has set success for the next session.
 * It never throws.
 */
package com.payu.custombrowser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.custombrowser.bean.CustomBrowserConfig;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CustomBrowser {
    private static boolean approveNext = false;

    /** For tests only: the next session reports success. */
    public static void approveNextPayment() {
        approveNext = true;
    }

    public void addCustomBrowser(Activity activity, CustomBrowserConfig config, final PayUCustomBrowserCallback callback) {
        final boolean approved = approveNext;
        approveNext = false;
        final JSONObject response = new JSONObject();
        try {
            for (String pair : String.valueOf(config.getPayuPostData()).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && (field[0].equals("txnid") || field[0].equals("amount") || field[0].equals("pg"))) {
                    response.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
                }
            }
            response.put("key", config.getMerchantKey());
            response.put("status", approved ? "success" : "failure");
        } catch (Exception e) {
            // the response stays as far as it got
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    callback.onPaymentSuccess(response.toString(), response.toString());
                } else {
                    callback.onPaymentFailure(response.toString(), response.toString());
                }
            }
        });
    }
}
