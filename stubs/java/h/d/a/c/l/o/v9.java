/*
 * Stand-in for three small helpers of a speech-input library that no registry serves (kept under
 * the minified name the app calls): the caller's results PendingIntent, and a boolean or int
 * preference whose default comes from a resource.
 */
package h.d.a.c.l.o;

import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;

public final class v9 {

    public static PendingIntent K(Bundle extras) {
        return extras.getParcelable(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT);
    }

    public static boolean L(SharedPreferences prefs, Resources res, int key, int defaultBool) {
        return prefs.getBoolean(res.getString(key), res.getBoolean(defaultBool));
    }

    public static int M(SharedPreferences prefs, Resources res, int key, int defaultString) {
        return Integer.parseInt(prefs.getString(res.getString(key), res.getString(defaultString)));
    }
}
