/*
 * Single-method callback that receives one string value.
 */
package com.velrevan.jdlite.listener;

public interface LoadListener {

    void onLoad(String otp);
}
