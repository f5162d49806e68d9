/*
 * Callbacks carrying a JSON response or a script event, each with a tag, country and ISD code.
 */
package com.velrevan.jdlite.listener;

import org.json.JSONObject;

public interface JsonResultListener {
    void onJsonResult(JSONObject response, String tag, String country, String isdCode);
    void onScriptEvent(String tag, String country, String isdCode);
}
