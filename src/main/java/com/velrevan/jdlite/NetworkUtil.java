package com.velrevan.jdlite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone's active network is connected.
 */
public final class NetworkUtil {
    private static NetworkUtil instance;

    public static synchronized void init() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
    }

    public static NetworkUtil getInstance() {
        init();
        return instance;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }
}
