/*
 * Callbacks for a string response with JSON parameters, or for JSON details alone.
 */
package com.velrevan.jdlite.listener;

import org.json.JSONObject;

public interface PayloadListener {
    void onPayload(String response, JSONObject params);
    void onDetails(JSONObject params);
}
