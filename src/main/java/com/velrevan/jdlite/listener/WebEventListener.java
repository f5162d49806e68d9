package com.velrevan.jdlite.listener;

public interface WebEventListener {
    void onSuccess(String data1, String data2);
    void onWarning(String data1, String data2);
    void onError(String data1, String data2);
    void onEvent(String data1, String data2, String data3);
}
