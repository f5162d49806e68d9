package com.velrevan.jdlite.networkcall;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.listener.JsonResultListener;

import org.json.JSONObject;

/**
 * GETs JSON through the application's Volley queue. Volley answers on the main thread: the JSON
 * goes to onJsonResult, a failure to onScriptEvent, each with the tag and the two values passed in.
 */
public final class NetworkCaller {
    private static NetworkCaller instance;

    /**
     * Holds no per-call state, so one shared instance serves every request.
     */
    public static synchronized NetworkCaller getInstance() {
        if (instance == null) {
            instance = new NetworkCaller();
        }
        return instance;
    }

    public void request(Context context, String url, final JsonResultListener listener, final String tag, final String country, final String isdCode) {
        // A null JSON body makes this a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onJsonResult(response, tag, country, isdCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError is dropped; callers only get back the tag and the two values
                // they passed, which is how they tell failed calls apart.
                listener.onScriptEvent(tag, country, isdCode);
            }
        });
        request.setRetryPolicy(JdliteApplication.shortTimeoutPolicy);
        // The tag goes with the request into the application's queue, so requests can be grouped
        // by it there.
        JdliteApplication.getInstance().addToRequestQueue(request, tag);
    }
}
