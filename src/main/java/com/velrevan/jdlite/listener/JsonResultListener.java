package com.velrevan.jdlite.listener;

import org.json.JSONObject;

public interface JsonResultListener {
    void onJsonResult(JSONObject details, String data1, String data2, String data3);
    void onScriptEvent(String data1, String data2, String data3);
}
