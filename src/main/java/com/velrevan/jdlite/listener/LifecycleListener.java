/*
 * Start and finish callbacks, each receiving a JSON object of parameters.
 */
package com.velrevan.jdlite.listener;

import org.json.JSONObject;

public interface LifecycleListener {
    void onStart(JSONObject params);
    void onFinish(JSONObject params);
}
