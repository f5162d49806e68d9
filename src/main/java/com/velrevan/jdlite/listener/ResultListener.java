/*
 * Two-string result callback; showPermissionDeniedDialog passes two empty strings on cancel.
 */
package com.velrevan.jdlite.listener;

public interface ResultListener {
    void onResult(String latitude, String longitude);
}
