/*
 * Stand-in for three small helpers of a speech-input library that no registry serves: the
 * caller's results PendingIntent, and a boolean or int preference whose default comes from a
 * resource.
 */
package org.speech.android.utils;

import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;

public final class SpeechUtils {

    public static PendingIntent getPendingIntent(Bundle extras) {
        return extras.getParcelable(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT);
    }

    public static boolean getPrefBoolean(SharedPreferences prefs, Resources res, int key, int defaultBool) {
        return prefs.getBoolean(res.getString(key), res.getBoolean(defaultBool));
    }

    public static int getPrefInt(SharedPreferences prefs, Resources res, int key, int defaultString) {
        return Integer.parseInt(prefs.getString(res.getString(key), res.getString(defaultString)));
    }
}
