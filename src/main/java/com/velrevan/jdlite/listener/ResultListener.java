package com.velrevan.jdlite.listener;

public interface ResultListener {
    void onResult(String data1, String data2);
}
