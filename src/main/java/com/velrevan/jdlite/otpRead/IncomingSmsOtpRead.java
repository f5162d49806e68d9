/*
 * Listens for incoming SMS broadcasts and rebuilds each message from its raw PDUs. When the sender
 * address contains one of the tags from JdliteHelper.getBrandTags() and the trimmed body is made
 * only of digits, it passes that body to the LoadListener supplied through the constructor. Each
 * message part is checked on its own, and any exception raised while reading the broadcast stops
 * processing for that broadcast.
 */
package com.velrevan.jdlite.otpRead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.listener.LoadListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The receiver which listens to incoming SMS.
 */
public class IncomingSmsOtpRead extends BroadcastReceiver {

    // Get the object of SmsManager
    final SmsManager smsManager = SmsManager.getDefault();

    private LoadListener otpListener;

    public IncomingSmsOtpRead() {
    }

    /**
     * The listener set here receives each matched numeric body through onLoad.
     */
    public IncomingSmsOtpRead(LoadListener otpRead) {
        otpListener = otpRead;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
        if (bundle != null) {
            try {
                // The "pdus" extra holds one byte array per SMS part, so a long message arrives as
                // several entries and each entry is tested separately.
                final Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null) {
                    for (int i=0; i<pdus.length; i++) {
                        SmsMessage currentMessage = null;
                        // From API 23 the PDU is decoded with the broadcast's "format" extra,
                        // which is "3gpp" or "3gpp2"; older devices use the single-argument
                        // overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String format = bundle.getString("format");

                            currentMessage = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                        } else {
                            currentMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
                        }

                        if (currentMessage != null) {
                            String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                            String message = currentMessage.getDisplayMessageBody();

                            // pass a numeric body on when the sender matches one of the known tags
                            ArrayList<String> brands = JdliteHelper.getBrandTags();
                            for (int brandsize = 0; brandsize < brands.size(); brandsize++) {
                                // Both sides are lowercased with the default locale, so the tag
                                // test is a case-insensitive substring match: sender "AD-BRANDX"
                                // matches tag "brandx". The body must be digits only after
                                // trimming, so " 482913 " is passed on as "482913" but "OTP
                                // 482913" is rejected. The break stops at the first matching tag,
                                // so onLoad fires at most once per message part.
                                if (phoneNumber.toLowerCase(Locale.getDefault()).contains(brands.get(brandsize).toLowerCase(Locale.getDefault())) && message.trim().matches("\\d+")){
                                    otpListener.onLoad(message.trim());
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
