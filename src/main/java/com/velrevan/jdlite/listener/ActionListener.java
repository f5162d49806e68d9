/*
 * Argument-free callback; showSettingsDialog invokes it when the user taps cancel.
 */
package com.velrevan.jdlite.listener;

public interface ActionListener {
    abstract void onAction();
}
