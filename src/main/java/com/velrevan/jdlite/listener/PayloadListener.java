package com.velrevan.jdlite.listener;

import org.json.JSONObject;

public interface PayloadListener {
    void onPayload(String data1, JSONObject data2);
    void onDetails(JSONObject data);
}
