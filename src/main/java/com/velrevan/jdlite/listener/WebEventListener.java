package com.velrevan.jdlite.listener;

public interface WebEventListener {
    void onTaggingDone(String data1, String data2);
    void onTagFriend(String data1, String data2);
    void onContactUploadRequested(String data1, String data2);
    void onUdidReceived(String data1, String data2, String data3);
}
