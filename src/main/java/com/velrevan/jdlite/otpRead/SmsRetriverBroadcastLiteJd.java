/*
 * Receives the SMS Retriever broadcast, pulls the digits out of a delivered message and passes
 * them to the web page in the main activity as a JavaScript call. The listener given to the
 * constructor is cast to the main activity. On a successful status the message is cut to its first
 * six digits and wrapped in a JSON object under the key otp. The resulting script is then posted
 * to the UI thread through LoadScriptRunnable.
 */
package com.velrevan.jdlite.otpRead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.velrevan.jdlite.JdLiteMainActivity;

import app.shared.core.LoadScriptRunnable;
import app.shared.core.listeners.OtpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsRetriverBroadcastLiteJd extends BroadcastReceiver {


    public OtpListener activity;
    public SmsRetriverBroadcastLiteJd() {
    }
    public SmsRetriverBroadcastLiteJd(OtpListener activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status  = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Only SUCCESS is handled; any other status code, such as a timeout, ends the method
            // without doing anything.
            switch(status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Keep the digits of the message (at most six) and hand them to the web page
                    String result = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if (result != null && result.trim().length() > 0) {
                        // Keeps digits only, so "Code 1234." becomes "1234".
                        result = result.replaceAll("[^\\d]", "");
                        // Caps the code at six digits, so a message whose digits are 12345678
                        // yields 123456.
                        if (result != null && result.length() > 6) {
                            result = result.substring(0, 6);
                        }
                        String otp = result.trim();
                        JdLiteMainActivity mainActivity = (JdLiteMainActivity) this.activity;
                        // A message with no digits leaves an empty string here, so no script is
                        // built.
                        if (otp != null && otp.length() > 0) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("otp", otp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Escapes single quotes so the JSON text stays inside the quoted
                            // string argument of pushOtp.
                            String script = "javascript:window.jdlite.pushOtp('"
                                    + object.toString().replace("'", "\\'") + "')";
                            // Skips the script while the activity is finishing, so nothing is
                            // posted to a closing screen.
                            if (!mainActivity.isFinishing()) {
                                mainActivity.runOnUiThread(new LoadScriptRunnable(mainActivity, script));
                            }
                        }
                    }
                    break;
            }
        }
    }
}
