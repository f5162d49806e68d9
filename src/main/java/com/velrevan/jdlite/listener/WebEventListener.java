/*
 * Four web-event callbacks, each receiving plain string values, most of them including a country
 * and ISD code.
 */
package com.velrevan.jdlite.listener;

public interface WebEventListener {
    void onTaggingDone(String country, String isdCode);
    void onTagFriend(String name, String mobile);
    void onContactUploadRequested(String country, String isdCode);
    void onUdidReceived(String udid, String country, String isdCode);
}
