/*
 * Single-method callback reporting a failure along with one text string.
 */
package com.velrevan.jdlite.listener;

public interface FailureListener {
    void onFailure(String voiceText);
}
